/*
 * Activity that hosts the per-widget settings fragment together with OK and Cancel buttons.
 * onCreate fills in the base class's intent builder with a layout, the fragment (given the widget
 * ID) and a theme picked from the app theme setting, and only then calls super.onCreate; after
 * that call the buttons are looked up and wired. OK commits the fragment's staged settings,
 * finishes with a success result and asks the widget provider to redraw that widget. Cancel
 * finishes with a cancelled result and commits nothing. The nested IntentBuilder makes configure
 * intents whose data URI carries the widget ID.
 */
package com.pririrex.appwidgets.lightning_bolt_battery.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pririrex.appwidgets.lightning_bolt_battery.LightningBoltBattery;
import com.pririrex.appwidgets.lightning_bolt_battery.R;
import com.pririrex.appwidgets.lightning_bolt_battery.fragments.AppWidgetSettingsFragment;
import com.pririrex.appwidgets.lightning_bolt_battery.receivers.LightningBoltBatteryAppWidgetProvider;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.libs.commons.appwidgets.AppWidgetUtils;
import com.pririrex.libs.commons.utils.CommonSettings;

/**
 * Settings for app widget.
 */
public class AppWidgetSettingsActivity extends BaseActivityAppWidgetSettings {

    /**
     * Used as a path segment of DUMMY_URI, so the URI names this activity.
     */
    private static final String CLASSNAME = AppWidgetSettingsActivity.class.getName();
    private final View.OnClickListener buttonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // The settings are committed before the update request below, so the stored values are
            // already written when the widget redraw is asked for.
            if (id == R.id.lbb_49b929ad__button__ok) {
                final int appWidgetId = getAppWidgetId();
                AppWidgetSettingsFragment.commitSettings(AppWidgetSettingsActivity.this, appWidgetId);
                finishWithResultOk();

                AppWidgetUtils.updateAppWidget(getContext(), LightningBoltBatteryAppWidgetProvider.class,
                        appWidgetId);
            } else if (id == R.id.lbb_49b929ad__button__cancel) finishWithResultCancelled();
        }/* onClick() */
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // app widget settings should respect application setting
        final int theme = CommonSettings.getAppTheme(this);
        // The fragment reads this ID to know which widget's stored values to show and edit.
        final Bundle settingsFragArgs = new Bundle();
        settingsFragArgs.putInt(AppWidgetSettingsFragment.EXTRA_APP_WIDGET_ID, getAppWidgetId());
        // This runs before super.onCreate. The buttons found below exist only after super.onCreate
        // has run with this configuration. A theme value of 1 picks the dark style, and any other
        // value picks the light one.
        assignIntentBuilder()
                .setUseToolbarAsActionBar()
                .setLayoutId(R.layout.lbb_49b929ad__activity__app_widget_settings)
                .setFragment(AppWidgetSettingsFragment.class, R.id.lbb_49b929ad__fragment__app_widget_settings,
                        settingsFragArgs)
                .setTheme(theme == 1
                        ? R.style.Lbb_49b929ad__Theme_AppWidgetsSettings_Dark
                        : R.style.Lbb_49b929ad__Theme_AppWidgetsSettings_Light);
        super.onCreate(savedInstanceState);

        // Both buttons share one listener, which branches on the view ID.
        for (int id : new int[]{R.id.lbb_49b929ad__button__cancel, R.id.lbb_49b929ad__button__ok})
            findViewById(id).setOnClickListener(buttonsOnClickListener);
    }/* onCreate() */

    public static class IntentBuilder extends BaseActivityAppWidgetSettings.IntentBuilder {
        /**
         * The base URI is the library code name as authority, followed by path segments for the
         * UUID and then this class name. It has no scheme.
         */
        private static final Uri DUMMY_URI = new Uri.Builder()
                .authority(LightningBoltBattery.LIB_CODE_NAME)
                .appendPath(LightningBoltBattery.UUID)
                .appendPath(CLASSNAME)
                .build();

        /**
         * Creates an intent builder for updating the passed in app widget.
         *
         * @param context     context.
         * @param appWidgetId the app widget ID.
         * @see AppWidgetManager#ACTION_APPWIDGET_CONFIGURE
         */
        public static AppWidgetSettingsActivity.IntentBuilder newAppWidgetUpdater(final Context context,
                                                                                  final int appWidgetId) {
            // Builds an anonymous subclass whose build() adds the configure action, the widget ID
            // extra and a per-widget data URI to what the base builder produces.
            return new AppWidgetSettingsActivity.IntentBuilder(context) {
                @Override
                public Intent build() {
                    // Intent.filterEquals ignores extras, so the widget ID is also appended to the
                    // data URI to keep intents for different widgets distinct. For widget ID 5 the
                    // path ends in /android.appwidget.action.APPWIDGET_CONFIGURE/5.
                    return super.build()
                            .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                            .setData(DUMMY_URI.buildUpon()
                                    .appendPath(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                                    .appendPath(Integer.toString(appWidgetId))
                                    .build());
                }/* build() */
            };
        }/* newAppWidgetUpdater() */

        ////////////////////////////////////////
        ////////// PRIVATE SECTION /////////////
        ////////////////////////////////////////

        private IntentBuilder(Context context) {
            // This constructor is private, so instances come only from newAppWidgetUpdater.
            super(context, AppWidgetSettingsActivity.class);
        }/* Constructor */
    }/* IntentBuilder */
}
