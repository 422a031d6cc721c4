/*
 * Writes each theme value into the shared preferences, builds both settings activities and reads
 * the resolved isLightTheme attribute. Value 1 must give a dark theme and 0 a light one.
 */
package com.pririrex;

import static com.pririrex.HomeScreen.app;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.pririrex.appwidgets.lightning_bolt_battery.activities.AppWidgetSettingsActivity;
import com.pririrex.appwidgets.radclock.activities.RadClockAppWidgetSettingsActivity;
import com.pririrex.libs.commons.utils.CommonSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Both settings screens follow the app theme setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppThemeTest {

    private static boolean isLight(Class<? extends Activity> screen) {
        // setup drives the activity through create, start and resume, so its onCreate has already
        // applied the theme.
        final Activity activity = Robolectric.buildActivity(screen).setup().get();
        final TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        // A non-zero value means the theme is light.
        return value.data != 0;
    }

    @Test
    public void themeOneIsDarkAndAnyOtherLight() {
        // Runs dark first and then light, so a screen stuck on either theme fails one of the
        // rounds.
        for (int theme : new int[] {1, 0}) {
            // commit writes synchronously, so the value is in place before the activities are
            // built.
            app().getSharedPreferences(CommonSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(CommonSettings.KEY_APP_THEME, theme).commit();
            assertEquals(theme != 1, isLight(AppWidgetSettingsActivity.class));
            assertEquals(theme != 1, isLight(RadClockAppWidgetSettingsActivity.class));
        }
    }
}
