/*
 * Tests how the Rad Clock widget draws, what its taps open, and how its minute updates are
 * scheduled, under Robolectric. Widgets are placed through the home-screen helper, given settings
 * and updated, and their image view is read back as a bitmap; colour checks count exact pixels in
 * horizontal bands. Comparisons that depend on the time set the default time zone to fix the local
 * hour, and redraw until one whole update falls within a single minute. The alarm tests inspect
 * the shadow alarm manager and fire its pending intent to run the updater service.
 */
package com.pririrex.appwidgets.radclock;

import static com.pririrex.HomeScreen.app;
import static com.pririrex.HomeScreen.broadcast;
import static com.pririrex.HomeScreen.installApp;
import static com.pririrex.HomeScreen.place;
import static com.pririrex.HomeScreen.runStartedServices;
import static com.pririrex.HomeScreen.update;
import static com.pririrex.HomeScreen.widgetBitmap;
import static com.pririrex.HomeScreen.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import com.pririrex.appwidgets.radclock.activities.RadClockAppWidgetSettingsActivity;
import com.pririrex.appwidgets.radclock.appwidgets.RadClockAppWidgetProvider;
import com.pririrex.appwidgets.radclock.providers.AppWidgetSettings;
import com.pririrex.appwidgets.radclock.services.RadClockAppWidgetsUpdaterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Rad Clock widget draws the clock, opens what its taps name and keeps ticking.
 */
@RunWith(RobolectricTestRunner.class)
public class RadClockWidgetTest {

    /**
     * These are three distinct opaque colours, so each band count matches only the element given
     * that colour.
     */
    private static final int BORDER = 0xFF00FF00, DAY = 0xFFFF0000, TIME = 0xFF0000FF;

    /**
     * The zone is captured when the test instance is built, before any test changes the default.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        // setLocalHour changes the JVM-wide default zone, which would otherwise carry into later
        // tests.
        TimeZone.setDefault(timeZone);
    }

    /**
     * A method declared in this class hides the statically imported place, so the helper is called
     * by its full name.
     */
    private static int place(int appWidgetId) throws Exception {
        return com.pririrex.HomeScreen.place(RadClockAppWidgetProvider.class, R.xml.rc_36a5d950__app_widget_info,
                appWidgetId);
    }

    private static Bitmap clock(int appWidgetId) {
        return widgetBitmap(appWidgetId, R.id.rc_36a5d950__image);
    }

    /**
     * Draws the widgets in one update, at that local hour unless it is -1, again until no minute
     * has passed meanwhile.
     */
    private static void drawInOneMinute(int localHour, int... appWidgetIds) {
        // The minute is read before the update and checked after it; if a minute boundary passed
        // in between, the widgets could show different minutes, so the loop repeats.
        long minute;
        do {
            minute = System.currentTimeMillis() / 60_000;
            // A value of -1 keeps the current zone.
            if (localHour != -1) setLocalHour(localHour);
            update(RadClockAppWidgetProvider.class, appWidgetIds);
        } while (minute != System.currentTimeMillis() / 60_000);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Counts exact matches in rows from top inclusive to bottom exclusive, across the full width.
     */
    private static int count(Bitmap bmp, int color, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < bmp.getWidth(); x++) if (bmp.getPixel(x, y) == color) count++;
        return count;
    }

    @Test
    public void drawsTheClockInTheWidgetsColours() throws Exception {
        place(1);
        AppWidgetSettings.setBorderColor(app(), 1, BORDER);
        AppWidgetSettings.setDayTextColor(app(), 1, DAY);
        AppWidgetSettings.setTimeTextColor(app(), 1, TIME);
        update(RadClockAppWidgetProvider.class, 1);

        final Bitmap bmp = clock(1);
        final int h = bmp.getHeight();
        // The frame is checked in the top quarter, the day in the middle half, the hour in the top
        // half and the minute in the bottom half. With h = 400 these are rows 0-99, 100-299, 0-199
        // and 200-399.
        assertTrue("frame", count(bmp, BORDER, 0, h / 4) > 0);
        assertTrue("day", count(bmp, DAY, h / 4, h * 3 / 4) > 0);
        assertTrue("hour", count(bmp, TIME, 0, h / 2) > 0);
        assertTrue("minute", count(bmp, TIME, h / 2, h) > 0);
        // The settings button is visible by default and becomes GONE once the setting is off and
        // the widget is updated.
        assertEquals(View.VISIBLE, widgetView(1).findViewById(R.id.rc_36a5d950__image_settings).getVisibility());

        AppWidgetSettings.setShowSettingsButton(app(), 1, false);
        update(RadClockAppWidgetProvider.class, 1);
        assertEquals(View.GONE, widgetView(1).findViewById(R.id.rc_36a5d950__image_settings).getVisibility());
    }

    /**
     * Sets the time zone in which it is now that hour.
     */
    private static void setLocalHour(int hour) {
        // This is the offset from UTC that makes the local hour equal the requested one: at 03
        // UTC, hour 12 gives +9.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is kept within -12 to +14, the range of real zone offsets. At 20 UTC, hour 3
        // gives -17, which becomes +7; at 00 UTC, hour 23 gives 23, which becomes -1.
        if (offset < -12) offset += 24;
        if (offset > 14) offset -= 24;
        // %+03d writes a sign and two digits, so +9 gives GMT+09:00 and -1 gives GMT-01:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void twelveHourClockShowsTwelveAtNoonAndThreeAtFifteen() throws Exception {
        place(1);
        place(2);
        // Only widget 2 uses the 24-hour format.
        AppWidgetSettings.setTime24HourFormat(app(), 2, true);

        // At 12 both formats show the same hour, so the images must match.
        drawInOneMinute(12, 1, 2);
        assertTrue(clock(1).sameAs(clock(2)));

        // At 15 the 12-hour widget shows 3, so the images must differ.
        drawInOneMinute(15, 1, 2);
        assertFalse(clock(1).sameAs(clock(2)));
    }

    @Test
    public void storedFontOutOfRangeFallsBackToTheThemes() throws Exception {
        place(1);
        place(2);
        // 99 is past the end of the font list and -1 is before its start; both must draw like
        // widget 1, which has no font stored.
        AppWidgetSettings.setDayFontIndex(app(), 2, 99);
        AppWidgetSettings.setTimeFontIndex(app(), 2, -1);
        drawInOneMinute(-1, 1, 2);
        assertTrue(clock(1).sameAs(clock(2)));

        // Index 0 is a valid font that draws differently from the theme's, so the images now
        // differ.
        AppWidgetSettings.setDayFontIndex(app(), 2, 0);
        drawInOneMinute(-1, 1, 2);
        assertFalse(clock(1).sameAs(clock(2)));
    }

    @Test
    public void tapsOpenTheShortcutTheDateSettingsOrTheWidgetsSettings() throws Exception {
        place(1);
        update(RadClockAppWidgetProvider.class, 1);
        // The tap only takes effect once queued services run, so they are run before the started
        // activity is read; with no shortcut stored, the date settings open.
        widgetView(1).findViewById(R.id.rc_36a5d950__root).performClick();
        runStartedServices();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        final ComponentName notes = installApp("Notes");
        // After a shortcut is stored and the widget updated, the same root tap starts that
        // component instead.
        AppWidgetSettings.setAppShortcut(app(), 1, notes);
        update(RadClockAppWidgetProvider.class, 1);
        widgetView(1).findViewById(R.id.rc_36a5d950__root).performClick();
        runStartedServices();
        assertEquals(notes, shadowOf(app()).getNextStartedActivity().getComponent());

        // The settings image is a separate target; it opens this widget's settings activity with
        // no service step.
        widgetView(1).findViewById(R.id.rc_36a5d950__image_settings).performClick();
        final Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), RadClockAppWidgetSettingsActivity.class), settings.getComponent());
        assertEquals(1, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void drawingSchedulesTheMinuteUpdatesUnlessTheServiceRanLately() throws Exception {
        place(1);
        // A service run one minute ago counts as recent, so the update schedules no alarm.
        AppWidgetSettings.setLastUpdatedByService(app(), System.currentTimeMillis() - 60_000);
        update(RadClockAppWidgetProvider.class, 1);
        assertNull(alarms().peekNextScheduledAlarm());

        // A run six minutes ago is stale, so the update sets a repeating 60-second alarm that
        // targets the updater service.
        AppWidgetSettings.setLastUpdatedByService(app(), System.currentTimeMillis() - 6 * 60_000);
        update(RadClockAppWidgetProvider.class, 1);
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(60_000, alarm.getIntervalMs());
        assertEquals(RadClockAppWidgetsUpdaterService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmServiceRedrawsEveryWidget() throws Exception {
        place(1);
        place(2);
        update(RadClockAppWidgetProvider.class, 1);
        // Only widget 1 was updated, so widget 2 has no view yet.
        assertNull(widgetView(2));
        final long before = System.currentTimeMillis();

        // Firing the alarm queues the updater service. Running it redraws both placed widgets,
        // including 2, stores the run time, and leaves an alarm scheduled.
        alarms().peekNextScheduledAlarm().operation.send();
        runStartedServices();

        assertTrue(AppWidgetSettings.getLastUpdatedByService(app()) >= before);
        assertNotNull(clock(2));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootSchedulesTheUpdatesAndTheServiceStopsThemWhenNoWidgetIsLeft() throws Exception {
        // Boot with no widget placed still schedules the alarm. The first service run finds no
        // widget, cancels the alarm, and the stored timestamp reads 0.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);

        alarm.operation.send();
        runStartedServices();

        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, AppWidgetSettings.getLastUpdatedByService(app()));
    }
}
