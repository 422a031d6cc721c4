/*
 * Drives the Rad Clock settings activity for one widget id, checking what OK commits and what
 * cancel leaves alone. open builds the activity from the settings intent and runs it to a visible
 * state. Edits go through spinners, switches, the colour picker and the shortcut toolbar's menu,
 * whose activity picker is a dialog fragment found by its class-name tag. After OK the stored
 * values and the placed widget's view are checked; after cancel the stored shortcut, the result
 * and the absence of any started service are checked.
 */
package com.pririrex.appwidgets.radclock.activities;

import static com.pririrex.HomeScreen.app;
import static com.pririrex.HomeScreen.findAll;
import static com.pririrex.HomeScreen.idle;
import static com.pririrex.HomeScreen.installApp;
import static com.pririrex.HomeScreen.pickColor;
import static com.pririrex.HomeScreen.place;
import static com.pririrex.HomeScreen.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toolbar;

import com.pririrex.appwidgets.radclock.R;
import com.pririrex.appwidgets.radclock.appwidgets.RadClockAppWidgetProvider;
import com.pririrex.appwidgets.radclock.providers.AppWidgetSettings;
import com.pririrex.libs.commons.fragments.FragmentActivityPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen of a Rad Clock widget.
 */
@RunWith(RobolectricTestRunner.class)
public class RadClockAppWidgetSettingsActivityTest {

    /**
     * This widget id goes into the opening intent and is used for every stored-value check.
     */
    private static final int ID = 9;

    private static RadClockAppWidgetSettingsActivity open() {
        // IntentBuilder takes the activity class as well as the id; setup runs the activity to a
        // visible state so its views can be found.
        return Robolectric.buildActivity(RadClockAppWidgetSettingsActivity.class,
                RadClockAppWidgetSettingsActivity.IntentBuilder.newAppWidgetSettings(app(),
                        RadClockAppWidgetSettingsActivity.class, ID).build()).setup().get();
    }

    @Test
    public void okCommitsEveryEditAndRedrawsTheWidget() throws Exception {
        // The app is installed before the screen opens, so the picker lists Notes at the position
        // clicked below.
        final ComponentName notes = installApp("Notes");
        place(RadClockAppWidgetProvider.class, R.xml.rc_36a5d950__app_widget_info, ID);
        final RadClockAppWidgetSettingsActivity activity = open();

        final Spinner dayFonts = activity.findViewById(R.id.rc_36a5d950__spinner__day_fonts);
        // Exactly two day fonts are offered, and their order fixes what the stored indices 0 and 1
        // mean below.
        assertEquals(2, dayFonts.getCount());
        assertEquals("DejaVu Sans ExtraLight", dayFonts.getItemAtPosition(0).toString());
        assertEquals("Sans Bold", dayFonts.getItemAtPosition(1).toString());
        // The day and time fonts get different indices, so swapped fields would fail the checks.
        dayFonts.setSelection(0);
        ((Spinner) activity.findViewById(R.id.rc_36a5d950__spinner__time_fonts)).setSelection(1);
        ((CompoundButton) activity.findViewById(R.id.rc_36a5d950__switch__use_24_hour_format)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.rc_36a5d950__switch__app_widget_button_settings))
                .setChecked(false);
        activity.findViewById(R.id.rc_36a5d950__image__border_color).performClick();
        pickColor(activity, 0xFF00FF00);

        final Toolbar shortcut = activity.findViewById(R.id.rc_36a5d950__toolbar__shortcut);
        // With no shortcut stored, the toolbar title shows the date-and-time default.
        assertEquals("Date & time", shortcut.getTitle().toString());
        shortcut.getMenu().performIdentifierAction(R.id.rc_36a5d950__action__pick_activity, 0);
        // The picker fragment is shown only after pending main-thread work runs, so idle comes
        // before the lookup.
        idle();
        final AlertDialog picker = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(FragmentActivityPicker.class.getName())).getDialog();
        // The first ListView in the dialog's window holds the app list; clicking position 0 picks
        // Notes.
        final ListView activities = findAll(picker.getWindow().getDecorView(), ListView.class).get(0);
        activities.performItemClick(null, 0, 0);
        idle();
        assertEquals("Notes", shortcut.getTitle().toString());

        activity.findViewById(R.id.rc_36a5d950__button__ok).performClick();
        // The commit and the redraw finish only after the click's pending work, so idle comes
        // before the checks.
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Defaults of -1 show that the indices were really stored, since 0 and 1 are both valid.
        assertEquals(0, AppWidgetSettings.getDayFontIndex(app(), ID, -1));
        assertEquals(1, AppWidgetSettings.getTimeFontIndex(app(), ID, -1));
        assertTrue(AppWidgetSettings.isTime24HourFormat(app(), ID));
        assertFalse(AppWidgetSettings.getShowSettingsButton(app(), ID));
        assertEquals(0xFF00FF00, AppWidgetSettings.getBorderColor(app(), ID, 0));
        assertEquals(notes, AppWidgetSettings.getAppShortcut(app(), ID));
        // The redrawn widget hides its settings button because that switch was turned off.
        assertEquals(View.GONE, widgetView(ID).findViewById(R.id.rc_36a5d950__image_settings).getVisibility());
    }

    @Test
    public void missingShortcutShowsAppNotFoundUntilResetAndCancelSavesNothing() {
        // This component is never installed, so the screen cannot resolve a name for it.
        final ComponentName gone = new ComponentName("com.example.gone", "com.example.gone.Main");
        AppWidgetSettings.setAppShortcut(app(), ID, gone);
        final RadClockAppWidgetSettingsActivity activity = open();
        final Toolbar shortcut = activity.findViewById(R.id.rc_36a5d950__toolbar__shortcut);
        assertEquals("App not found", shortcut.getTitle().toString());
        // While a shortcut is set, the date-and-time action is offered to reset it; after the
        // reset the title goes back to the default and the action is hidden.
        assertTrue(shortcut.getMenu().findItem(R.id.rc_36a5d950__action__date_time).isVisible());

        shortcut.getMenu().performIdentifierAction(R.id.rc_36a5d950__action__date_time, 0);
        assertEquals("Date & time", shortcut.getTitle().toString());
        assertFalse(shortcut.getMenu().findItem(R.id.rc_36a5d950__action__date_time).isVisible());

        // Cancel keeps the stored shortcut despite the reset on screen, and starts no service.
        activity.findViewById(R.id.rc_36a5d950__button__cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(gone, AppWidgetSettings.getAppShortcut(app(), ID));
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
