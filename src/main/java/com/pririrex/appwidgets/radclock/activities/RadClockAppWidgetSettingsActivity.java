/*
 * Configuration screen for one widget instance, identified by the id from the base class. onCreate
 * fills the base class's intent builder with the layout, the settings fragment, the widget id and
 * a theme, then calls super.onCreate and wires both buttons to one shared listener. OK commits the
 * fragment's settings for that id, finishes with an OK result and requests a widget update. Cancel
 * finishes with a cancelled result.
 */
package com.pririrex.appwidgets.radclock.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pririrex.appwidgets.radclock.R;
import com.pririrex.appwidgets.radclock.fragments.RadClockAppWidgetSettingsFragment;
import com.pririrex.appwidgets.radclock.appwidgets.RadClockAppWidgetProvider;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.libs.commons.appwidgets.AppWidgetUtils;
import com.pririrex.libs.commons.utils.CommonSettings;

/**
 * The activity for configuring an App Widget.
 */
public class RadClockAppWidgetSettingsActivity extends BaseActivityAppWidgetSettings {

    /** Fired after clicking one of the buttons. */
    private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view id other than the two buttons is ignored.
            final int id = v.getId();
            if (id == R.id.rc_36a5d950__button__ok) {
                final int appWidgetId = getAppWidgetId();
                final Context context = RadClockAppWidgetSettingsActivity.this;
                // Settings are stored before the update requested below, so the update runs after
                // the commit.
                RadClockAppWidgetSettingsFragment.commitSettings(RadClockAppWidgetSettingsActivity.this, appWidgetId);
                finishWithResultOk();
                // Runs after finishing; finish only schedules the activity's end, so the captured
                // activity context is still usable here.
                AppWidgetUtils.updateAppWidget(context, RadClockAppWidgetProvider.class, appWidgetId);
            } else if (id == R.id.rc_36a5d950__button__cancel) {
                finishWithResultCancelled();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An app theme of 1 picks the dark style; any other value picks the light one.
        final int appTheme = CommonSettings.getAppTheme(this);

        final Bundle args = new Bundle();
        // The fragment receives the widget id through its arguments under EXTRA_APP_WIDGET_ID.
        args.putInt(RadClockAppWidgetSettingsFragment.EXTRA_APP_WIDGET_ID, getAppWidgetId());

        // App theme 1 is the dark theme
        assignIntentBuilder()
                .setUseToolbarAsActionBar()
                .setLayoutId(R.layout.rc_36a5d950__activity__rad_clock_app_widget_settings)
                .setFragment(RadClockAppWidgetSettingsFragment.class, R.id.rc_36a5d950__fragment__rad_clock_app_widget_settings, args)
                .setTheme(appTheme == 1 ? R.style.Rc_36a5d950_Theme_AppWidgetsSettings_Dark
                                        : R.style.Rc_36a5d950_Theme_AppWidgetsSettings_Light);

        // The builder is filled first, and findViewById below runs only after this call.
        super.onCreate(savedInstanceState);

        // One listener serves both buttons and tells them apart by id.
        for (int id : new int[] {R.id.rc_36a5d950__button__cancel, R.id.rc_36a5d950__button__ok})
            findViewById(id).setOnClickListener(mButtonsOnClickListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only forwards to the base implementation.
        super.onConfigurationChanged(newConfig);
    }

}
