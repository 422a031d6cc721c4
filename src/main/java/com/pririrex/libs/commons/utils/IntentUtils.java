package com.pririrex.libs.commons.utils;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Intent helpers.
 */
public final class IntentUtils {

    private IntentUtils() {}

    /**
     * @return the PendingIntent flags with {@link PendingIntent#FLAG_IMMUTABLE} added, where the
     * platform has it
     */
    public static int withImmutable(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
