/*
 * Stand-in for the outside library bratania.android.simpleprovider, which can't be had: only the
 * members this app calls, written from their callers.
 */
package bratania.android.simpleprovider.simplesettings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import bratania.android.simpleprovider.SimpleContract;

/**
 * A key/value store on SQLite, one row per key. Subclasses name the database file and are
 * registered in the manifest; {@link SimpleSettings} reads and writes them through the
 * ContentResolver.
 */
public abstract class SimpleSettingsProvider extends ContentProvider {

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    private static final String TABLE = SimpleSettings.class.getSimpleName();

    private SQLiteOpenHelper helper;

    /**
     * @return the name of the database file
     */
    protected abstract String getDatabaseFileName();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                        + COLUMN_VALUE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts the row, or replaces the row of the same key.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long rowId = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Reads and writes the values of a {@link SimpleSettingsProvider}. Values are kept as text.
     */
    public static final class SimpleSettings {

        private SimpleSettings() {}

        /**
         * @return the value of the key, or {@code null} when the key has no row
         */
        public static String getValue(Context context, Class<? extends SimpleSettingsProvider> cls,
                                      String key) {
            try (Cursor cursor = context.getContentResolver().query(uri(context, cls),
                    new String[] {COLUMN_VALUE}, COLUMN_KEY + " = ?", new String[] {key}, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        public static int getInt(Context context, Class<? extends SimpleSettingsProvider> cls,
                                 String key, int defValue) {
            final String value = getValue(context, cls, key);
            return value == null ? defValue : Integer.parseInt(value);
        }

        public static long getLong(Context context, Class<? extends SimpleSettingsProvider> cls,
                                   String key, long defValue) {
            final String value = getValue(context, cls, key);
            return value == null ? defValue : Long.parseLong(value);
        }

        public static boolean getBoolean(Context context, Class<? extends SimpleSettingsProvider> cls,
                                         String key, boolean defValue) {
            final String value = getValue(context, cls, key);
            return value == null ? defValue : Boolean.parseBoolean(value);
        }

        /**
         * Stores an int, long, boolean or String value under the key.
         */
        public static void setValue(Context context, Class<? extends SimpleSettingsProvider> cls,
                                    String key, Object value) {
            final ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, String.valueOf(value));
            context.getContentResolver().insert(uri(context, cls), values);
        }

        public static void deleteKey(Context context, Class<? extends SimpleSettingsProvider> cls,
                                     String key) {
            context.getContentResolver().delete(uri(context, cls), COLUMN_KEY + " = ?",
                    new String[] {key});
        }

        private static Uri uri(Context context, Class<? extends SimpleSettingsProvider> cls) {
            return SimpleContract.getContentUri(context, cls, SimpleSettings.class);
        }
    }
}
