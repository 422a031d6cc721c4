/*
 * Stand-in for the outside library bratania.android.simpleprovider, which can't be had: only the
 * members this app calls, written from their callers.
 */
package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Content Uris of the providers that the manifest registers.
 */
public final class SimpleContract {

    private SimpleContract() {}

    /**
     * Gets the Uri of one table of a provider: {@code content://<authority>/<table class name>}.
     * The authority is the one the manifest gives the provider class.
     *
     * @param context       the context
     * @param providerClass the provider class, as registered in the manifest
     * @param tableClass    the class that names the table
     * @return the content Uri of the table
     */
    public static Uri getContentUri(Context context, Class<? extends ContentProvider> providerClass,
                                    Class<?> tableClass) {
        final String authority;
        try {
            authority = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, providerClass), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(providerClass.getName() + " is not in the manifest", e);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(tableClass.getSimpleName()).build();
    }
}
