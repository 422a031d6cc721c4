/*
 * Stand-in for the outside library bratania.android.simpleprovider, which can't be had: only the
 * members this app calls, written from their callers.
 */
package bratania.android.simpleprovider.utils;

import android.content.ContentProviderOperation;
import android.net.Uri;

/**
 * Builders of {@link ContentProviderOperation}s.
 */
public final class CPOBuilder {

    private CPOBuilder() {}

    public static ContentProviderOperation.Builder newDelete(Uri uri) {
        return ContentProviderOperation.newDelete(uri);
    }

    /**
     * @param selection the selection, passed on as it is
     */
    public static ContentProviderOperation.Builder newDelete(Uri uri, String selection) {
        return newDelete(uri).withSelection(selection, null);
    }
}
