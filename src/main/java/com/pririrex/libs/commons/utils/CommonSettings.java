package com.pririrex.libs.commons.utils;

import android.content.Context;

/**
 * Settings of the whole app.
 */
public final class CommonSettings {

    private CommonSettings() {}

    public static final String PREFERENCES_NAME = "nw_commons__settings";

    /**
     * The app theme: 1 is dark, any other value light.
     */
    public static final String KEY_APP_THEME = "app_theme";

    public static int getAppTheme(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(KEY_APP_THEME, 0);
    }
}
