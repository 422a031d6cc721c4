/*
 * Stand-in for the outside library bratania.android.simpleprovider, which can't be had: only the
 * members this app calls, written from their callers.
 */
package bratania.android.simpleprovider.utils;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {}

    /**
     * Joins the values with a space.
     */
    public static String join(Object... values) {
        return joinWith(' ', values);
    }

    /**
     * Joins the values with the separator, for example {@code joinWith('.', 7, "day")} gives
     * {@code "7.day"}.
     */
    public static String joinWith(char separator, Object... values) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
