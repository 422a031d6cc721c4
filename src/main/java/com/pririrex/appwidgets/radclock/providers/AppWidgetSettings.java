/*
 * Stores per-widget display options and one shared timestamp as key/value rows in this provider's
 * settings database, through static SimpleSettings calls. Each per-widget key is the widget id
 * joined to a setting name with '.', for example "7.time.font_index". As a result, all of one
 * widget's rows share the prefix "7.", which is what deleteSettingsAsync matches. Getters return a
 * caller or fixed default when no value is stored, and the app shortcut is kept as a flattened
 * ComponentName string.
 */
package com.pririrex.appwidgets.radclock.providers;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pririrex.appwidgets.radclock.RadClock;
import com.pririrex.libs.commons.services.CPOExecutor;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;
import bratania.android.simpleprovider.utils.CPOBuilder;
import bratania.android.simpleprovider.utils.Strings;

/**
 * Settings for Rad-Clock W app widget's implementation.
 *
 */
public class AppWidgetSettings extends SimpleSettingsProvider {

    /**
     * Setting names are only suffixes: every use puts a widget id or GLOBAL in front of them.
     */
    public static final String KEY_TIME_FONT_INDEX = "time.font_index";
    public static final String KEY_TIME_TEXT_COLOR = "time.text_color";
    public static final String KEY_TIME_24_HOUR_FORMAT = "time.24_hour_format";

    public static final String KEY_DAY_FONT_INDEX = "day.font_index";
    public static final String KEY_DAY_TEXT_COLOR = "day.text_color";

    public static final String KEY_BORDER_COLOR = "border.color";

    public static final String KEY_SHOW_SETTINGS_BUTTON = "show_settings_button";

    public static final String KEY_APP_SHORTCUT = "app_shortcut";

    public static final String KEY_LAST_UPDATED_BY_SERVICE = "last_updated_by_service";

    /**
     * Alpha value for app widget settings icon button.
     */
    public static final int IC_APP_WIDGET_SETTINGS_ALPHA = 85;

    /**
     * Joins the prefix to the setting name and also ends the prefix in the LIKE pattern of
     * deleteSettingsAsync. Changing it changes both together, and rows saved under the old
     * separator are no longer found.
     */
    private static final char KEY_SEPARATOR = '.';

    /**
     * Prefix for values that belong to no widget. It cannot match a numeric pattern such as "7.%",
     * so per-widget deletion leaves these rows.
     */
    private static final String GLOBAL = "global";

    /**
     * The possible class of this settings. We use it for finding correct database.
     */
    private static final Class<? extends SimpleSettingsProvider> CLASS = AppWidgetSettings.class;

    /**
     * Joins the library code name, the UUID and a fixed file name with '.'. Changing any part
     * makes the provider open a different file from the one holding saved settings.
     */
    @Override
    protected String getDatabaseFileName() {
        return Strings.joinWith(KEY_SEPARATOR,
                RadClock.LIB_CODE_NAME
                , RadClock.UUID
                , "app-widget-settings.sqlite");
    }

    /**
     * Returns defValue when nothing is stored. The index is not range-checked here; the widget
     * renderer falls back to its theme font when the index is out of range.
     */
    public static int getTimeFontIndex(final Context context, final int appWidgetId,
                                       final int defValue) {
        return SimpleSettings.getInt(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_TIME_FONT_INDEX), defValue);
    }

    public static void setTimeFontIndex(final Context context, final int appWidgetId,
                                        final int fontIndex) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_TIME_FONT_INDEX), fontIndex);
    }

    public static int getTimeTextColor(final Context context, final int appWidgetId,
                                       final int defValue) {
        return SimpleSettings.getInt(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_TIME_TEXT_COLOR), defValue);
    }

    public static void setTimeTextColor(final Context context, final int appWidgetId,
                                        final int textColor) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_TIME_TEXT_COLOR), textColor);
    }

    /**
     * Defaults to false, so a widget with no stored choice shows 12-hour time.
     */
    public static boolean isTime24HourFormat(final Context context, final int appWidgetId) {
        return SimpleSettings.getBoolean(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_TIME_24_HOUR_FORMAT), false);
    }

    public static void setTime24HourFormat(final Context context, final int appWidgetId,
                                           final boolean time24HourFormat) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_TIME_24_HOUR_FORMAT), time24HourFormat);
    }

    public static int getDayFontIndex(final Context context, final int appWidgetId,
                                      final int defValue) {
        return SimpleSettings.getInt(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_DAY_FONT_INDEX), defValue);
    }

    public static void setDayFontIndex(final Context context, final int appWidgetId,
                                       final int fontIndex) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_DAY_FONT_INDEX), fontIndex);
    }

    public static int getDayTextColor(final Context context, final int appWidgetId,
                                      final int defValue) {
        return SimpleSettings.getInt(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_DAY_TEXT_COLOR), defValue);
    }

    public static void setDayTextColor(final Context context, final int appWidgetId,
                                       final int textColor) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_DAY_TEXT_COLOR), textColor);
    }

    public static int getBorderColor(final Context context, final int appWidgetId,
                                     final int defValue) {
        return SimpleSettings.getInt(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_BORDER_COLOR), defValue);
    }

    public static void setBorderColor(final Context context, final int appWidgetId,
                                      final int borderColor) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_BORDER_COLOR), borderColor);
    }

    /**
     * Defaults to true, so the settings button shows until it is turned off.
     */
    public static boolean getShowSettingsButton(final Context context, final int appWidgetId) {
        return SimpleSettings.getBoolean(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_SHOW_SETTINGS_BUTTON), true);
    }

    public static void setShowSettingsButton(final Context context, final int appWidgetId,
                                             final boolean show) {
        SimpleSettings.setValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_SHOW_SETTINGS_BUTTON), show);
    }

    /**
     * A missing or empty value yields null. Otherwise the "package/class" string is parsed back,
     * and unflattenFromString also returns null for a string without '/'.
     */
    public static ComponentName getAppShortcut(final Context context, final int appWidgetId) {
        final String value = SimpleSettings.getValue(context, CLASS,
                Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_APP_SHORTCUT));
        return TextUtils.isEmpty(value) ? null : ComponentName.unflattenFromString(value);
    }

    public static void setAppShortcut(final Context context, final int appWidgetId,
                                      final ComponentName cn) {
        final String key = Strings.joinWith(KEY_SEPARATOR, appWidgetId, KEY_APP_SHORTCUT);
        // Null removes the row rather than storing an empty string, so getAppShortcut then returns
        // null.
        if (cn == null) {
            SimpleSettings.deleteKey(context, CLASS, key);
        } else {
            SimpleSettings.setValue(context, CLASS, key, cn.flattenToString());
        }
    }

    /**
     * Deletes all rows of one widget with a LIKE match on its "id." prefix. For widget 7 the
     * pattern is '7.%', which does not match "17.time.font_index" because the match is anchored at
     * the first character. The delete is built as a content-provider operation and scheduled
     * through CPOExecutor instead of being executed directly here.
     */
    public static void deleteSettingsAsync(final Context context,
                                           final int appWidgetId) {
        // The authority comes from the same URI as the delete, so the batch goes to the provider
        // that owns these rows.
        final Uri contentUri = SimpleContract.getContentUri(context, CLASS, SimpleSettings.class);
        final String authority = contentUri.getAuthority();
        new CPOExecutor.Builder(context)
                .authority(authority)
                .addOperation(CPOBuilder.newDelete(contentUri, Strings.join("key", "LIKE",
                        "'" + appWidgetId + KEY_SEPARATOR + "%'")).build())
                .schedule();
    }

    /**
     * Returns 0 when no time has been stored; one value is shared by all widgets.
     */
    public static long getLastUpdatedByService(final Context context) {
        return SimpleSettings.getLong(context, CLASS, Strings.joinWith(KEY_SEPARATOR, GLOBAL, KEY_LAST_UPDATED_BY_SERVICE), 0);
    }

    public static void setLastUpdatedByService(final Context context, final long ms) {
        SimpleSettings.setValue(context, CLASS, Strings.joinWith(KEY_SEPARATOR, GLOBAL, KEY_LAST_UPDATED_BY_SERVICE), ms);
    }

}
