/*
 * Checks the per-widget settings accessors of both widget kinds against the Robolectric
 * application: unset keys give the caller's default, stored values read back, and deleting one
 * widget clears only its own keys. Values are keyed by widget id, and the service timestamp is
 * read without one. The tests pick neighbouring ids so that one widget's deletion can be seen to
 * leave another's values in place.
 */
package com.pririrex;

import static com.pririrex.HomeScreen.app;
import static com.pririrex.HomeScreen.delete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.pririrex.appwidgets.lightning_bolt_battery.receivers.LightningBoltBatteryAppWidgetProvider;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.AppWidgetsSettings;
import com.pririrex.appwidgets.radclock.appwidgets.RadClockAppWidgetProvider;
import com.pririrex.appwidgets.radclock.providers.AppWidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The per-widget settings store; removing a widget deletes its settings alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void eachValueTypeRoundTripsAndUnsetKeysGiveTheDefault() {
        // Nothing is stored for id 7 yet, so each getter returns its default: the passed 42, false
        // for the 24-hour format, true for the outline and null for the shortcut.
        assertEquals(42, AppWidgetSettings.getTimeTextColor(app(), 7, 42));
        assertFalse(AppWidgetSettings.isTime24HourFormat(app(), 7));
        assertTrue(AppWidgetsSettings.isOutlineVisible(app(), 7));
        assertNull(AppWidgetSettings.getAppShortcut(app(), 7));

        // 0x80123456 is a negative Java int and 1_800_000_000_123L is beyond the int range, so the
        // reads below show that neither the sign nor the high bits are lost.
        AppWidgetSettings.setTimeTextColor(app(), 7, 0x80123456);
        AppWidgetSettings.setTime24HourFormat(app(), 7, true);
        AppWidgetsSettings.setOutlineVisible(app(), 7, false);
        AppWidgetSettings.setLastUpdatedByService(app(), 1_800_000_000_123L);
        final ComponentName shortcut = new ComponentName("com.example.notes", "com.example.notes.Main");
        AppWidgetSettings.setAppShortcut(app(), 7, shortcut);

        assertEquals(0x80123456, AppWidgetSettings.getTimeTextColor(app(), 7, 42));
        assertTrue(AppWidgetSettings.isTime24HourFormat(app(), 7));
        assertFalse(AppWidgetsSettings.isOutlineVisible(app(), 7));
        assertEquals(1_800_000_000_123L, AppWidgetSettings.getLastUpdatedByService(app()));
        assertEquals(shortcut, AppWidgetSettings.getAppShortcut(app(), 7));

        // Storing null clears the shortcut, so it reads back as if it had never been set.
        AppWidgetSettings.setAppShortcut(app(), 7, null);
        assertNull(AppWidgetSettings.getAppShortcut(app(), 7));
    }

    @Test
    public void removingALightningBoltBatteryWidgetDeletesItsSettingsAlone() {
        // Id 123 starts with the digits of 12, and its value must survive the deletion of 12.
        AppWidgetsSettings.setFgrColor(app(), 12, 1);
        AppWidgetsSettings.setOutlineVisible(app(), 12, false);
        AppWidgetsSettings.setFgrColor(app(), 123, 2);

        delete(LightningBoltBatteryAppWidgetProvider.class, 12);

        // After deletion, the getters fall back to their defaults: the passed 0, and the outline
        // visible.
        assertEquals(0, AppWidgetsSettings.getFgrColor(app(), 12, 0));
        assertTrue(AppWidgetsSettings.isOutlineVisible(app(), 12));
        assertEquals(2, AppWidgetsSettings.getFgrColor(app(), 123, 0));
    }

    @Test
    public void removingARadClockWidgetDeletesItsSettingsAlone() {
        // Ids 7 and 70 share leading digits in the same way as 12 and 123 above.
        AppWidgetSettings.setBorderColor(app(), 7, 1);
        AppWidgetSettings.setBorderColor(app(), 70, 2);
        AppWidgetSettings.setLastUpdatedByService(app(), 5);

        delete(RadClockAppWidgetProvider.class, 7);

        assertEquals(0, AppWidgetSettings.getBorderColor(app(), 7, 0));
        assertEquals(2, AppWidgetSettings.getBorderColor(app(), 70, 0));
        // The service timestamp belongs to no widget, so it outlives the deletion.
        assertEquals(5, AppWidgetSettings.getLastUpdatedByService(app()));
    }
}
