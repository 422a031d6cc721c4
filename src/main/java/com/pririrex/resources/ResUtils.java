package com.pririrex.resources;

import android.content.Context;
import android.util.TypedValue;

/**
 * Resource helpers.
 */
public final class ResUtils {

    private ResUtils() {}

    /**
     * @return the resource id that the context's theme gives the attribute, or 0
     */
    public static int resolveAttribute(Context context, int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }
}
