/*
 * Drives the Lightning Bolt Battery settings activity through its switches, colour row and
 * buttons. It checks what the activity stores, the result it returns, and whether it redraws the
 * widget. open builds the activity from the widget-updater intent for the fixed id and runs it to
 * a visible state. The home-screen helpers place the widget, complete the colour choice and run
 * any services that were started. OK stores the edits and starts a redraw, cancel stores nothing
 * and starts no service, and the outline and stripe switches are never both off.
 */
package com.pririrex.appwidgets.lightning_bolt_battery.activities;

import static com.pririrex.HomeScreen.app;
import static com.pririrex.HomeScreen.pickColor;
import static com.pririrex.HomeScreen.place;
import static com.pririrex.HomeScreen.runStartedServices;
import static com.pririrex.HomeScreen.setBatteryLevel;
import static com.pririrex.HomeScreen.widgetBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.CompoundButton;

import com.pririrex.appwidgets.lightning_bolt_battery.R;
import com.pririrex.appwidgets.lightning_bolt_battery.receivers.LightningBoltBatteryAppWidgetProvider;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.AppWidgetsSettings;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen of a Lightning Bolt Battery widget.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetSettingsActivityTest {

    /**
     * This widget id goes into the opening intent and is used for every stored-value and result
     * check.
     */
    private static final int ID = 5;

    /**
     * The intent from IntentBuilder carries the widget id, which the activity returns in its
     * result intent.
     */
    private static AppWidgetSettingsActivity open() {
        return Robolectric.buildActivity(AppWidgetSettingsActivity.class,
                AppWidgetSettingsActivity.IntentBuilder.newAppWidgetUpdater(app(), ID).build()).setup().get();
    }

    /**
     * findViewById infers its return type here, so an id that is not a CompoundButton would fail
     * with a ClassCastException at the call.
     */
    private static CompoundButton view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void okSavesTheEditsAndRedrawsTheWidget() throws Exception {
        // A placed widget at level 0 gives the redraw an image whose pixels can be checked below.
        setBatteryLevel(0);
        place(LightningBoltBatteryAppWidgetProvider.class, R.xml.lbb_49b929ad__app_widget_info, ID);
        final AppWidgetSettingsActivity activity = open();
        view(activity, R.id.lbb_49b929ad__switch__outline).setChecked(false);
        // Clicking the colour row opens the colour choice that pickColor then completes.
        activity.findViewById(R.id.lbb_49b929ad__view_group__fgr__color).performClick();
        pickColor(activity, 0xFF123456);

        activity.findViewById(R.id.lbb_49b929ad__button__ok).performClick();
        // Robolectric only queues started services, so the redraw service is run here, before the
        // widget bitmap is read.
        runStartedServices();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertFalse(AppWidgetsSettings.isOutlineVisible(app(), ID));
        assertEquals(0xFF123456, AppWidgetsSettings.getFgrColor(app(), ID, 0));
        final Bitmap bmp = widgetBitmap(ID, R.id.lbb_49b929ad__image);
        // With the outline off, no pixel of the theme's outline colour may remain anywhere in the
        // redrawn image.
        final int outline = Theme.parse(app(), R.style.Lbb_49b929ad__AppWidget_Theme).outlineColor;
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++) assertTrue(bmp.getPixel(x, y) != outline);
    }

    @Test
    public void cancelSavesNothing() {
        final AppWidgetSettingsActivity activity = open();
        view(activity, R.id.lbb_49b929ad__switch__outline).setChecked(false);

        activity.findViewById(R.id.lbb_49b929ad__button__cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Even on cancel, the result intent carries the widget id.
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The unchecked outline switch was dropped, so the stored value is still the default true,
        // and no service was started.
        assertTrue(AppWidgetsSettings.isOutlineVisible(app(), ID));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void outlineOrStripesStayOn() {
        // Stripes are stored off before opening, so the screen starts with the outline on and the
        // stripes off.
        AppWidgetsSettings.setBgrLinesVisible(app(), ID, false);
        final AppWidgetSettingsActivity activity = open();
        final CompoundButton outline = view(activity, R.id.lbb_49b929ad__switch__outline);
        final CompoundButton stripes = view(activity, R.id.lbb_49b929ad__switch__bgr_lines);
        assertFalse(stripes.isChecked());

        // Turning the outline off while the stripes are off forces the stripes back on. Turning
        // the stripes off then forces the outline on, so one switch stays checked.
        outline.setChecked(false);
        assertTrue(stripes.isChecked());
        stripes.setChecked(false);
        assertTrue(outline.isChecked());

        // The saved state is the last one on screen, outline on and stripes off, not the stored
        // starting state.
        activity.findViewById(R.id.lbb_49b929ad__button__ok).performClick();
        assertTrue(AppWidgetsSettings.isOutlineVisible(app(), ID));
        assertFalse(AppWidgetsSettings.isBgrLinesVisible(app(), ID));
    }
}
