/*
 * Checks the Lightning Bolt Battery widget's drawn image and its tap target under Robolectric.
 * draw sets the battery level, then places and updates a widget, then returns the bitmap of its
 * image view; the order matters because the image is read only after the update. Expected colours
 * come from the widget's theme style rather than fixed numbers. The fill test samples just above
 * and below the row that matches the level, and the settings test looks for the outline and stripe
 * colours anywhere in the image.
 */
package com.pririrex.appwidgets.lightning_bolt_battery;

import static com.pririrex.HomeScreen.app;
import static com.pririrex.HomeScreen.place;
import static com.pririrex.HomeScreen.setBatteryLevel;
import static com.pririrex.HomeScreen.update;
import static com.pririrex.HomeScreen.widgetBitmap;
import static com.pririrex.HomeScreen.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pririrex.appwidgets.lightning_bolt_battery.activities.AppWidgetSettingsActivity;
import com.pririrex.appwidgets.lightning_bolt_battery.receivers.LightningBoltBatteryAppWidgetProvider;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.AppWidgetsSettings;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The Lightning Bolt Battery widget draws the battery as a lightning bolt.
 */
@RunWith(RobolectricTestRunner.class)
public class LightningBoltBatteryWidgetTest {

    /**
     * The theme is parsed once for the class from the same style resource the widget uses.
     */
    private static final Theme THEME = Theme.parse(app(), R.style.Lbb_49b929ad__AppWidget_Theme);

    private static Bitmap draw(int level, int appWidgetId) throws Exception {
        // The level is set before the update, so the drawn image reflects it.
        setBatteryLevel(level);
        place(LightningBoltBatteryAppWidgetProvider.class, R.xml.lbb_49b929ad__app_widget_info, appWidgetId);
        update(LightningBoltBatteryAppWidgetProvider.class, appWidgetId);
        return widgetBitmap(appWidgetId, R.id.lbb_49b929ad__image);
    }

    @Test
    public void boltIsFilledUpToTheBatteryLevel() throws Exception {
        for (int level : new int[] {40, 80}) {
            // Each level also serves as the widget id, so the two passes draw two separate
            // widgets.
            final Bitmap bmp = draw(level, level);
            final int x = bmp.getWidth() / 2;
            // This is the row of the fill edge, counting from the top. Level 40 on an image 200
            // pixels high gives 200 * 0.6 = 120; the 3% margin of 6 puts the two reads at rows 126
            // and 114.
            final int levelY = (int) (bmp.getHeight() * (1 - level / 100f));
            final int margin = bmp.getHeight() * 3 / 100;
            // In the centre column, the pixel below the edge must be the fill colour and the one
            // above must not be; the margin keeps both reads off the edge row itself.
            assertEquals("below " + level, THEME.fgrColor, bmp.getPixel(x, levelY + margin));
            assertNotEquals("above " + level, THEME.fgrColor, bmp.getPixel(x, levelY - margin));
        }
    }

    @Test
    public void outlineAndStripesFollowTheSettings() throws Exception {
        // Nothing is stored for id 12 yet, so both outline and stripes are drawn by default and
        // both colours are present.
        int[] pixels = pixels(draw(0, 12));
        assertTrue(contains(pixels, THEME.outlineColor));
        assertTrue(contains(pixels, THEME.bgrLinesColor));

        // With both settings turned off, redrawing the same id must remove every pixel of either
        // colour.
        AppWidgetsSettings.setOutlineVisible(app(), 12, false);
        AppWidgetsSettings.setBgrLinesVisible(app(), 12, false);
        pixels = pixels(draw(0, 12));
        assertFalse(contains(pixels, THEME.outlineColor));
        assertFalse(contains(pixels, THEME.bgrLinesColor));
    }

    @Test
    public void tapOpensTheWidgetsSettings() throws Exception {
        draw(50, 12);
        // The click target is the root view, not the image; the intent it started is read back
        // from the application shadow.
        widgetView(12).findViewById(R.id.lbb_49b929ad__root).performClick();
        final Intent started = shadowOf(app()).getNextStartedActivity();
        // The tap opens this widget's own settings activity; the default of 0 makes a missing id
        // extra fail the check.
        assertEquals(new ComponentName(app(), AppWidgetSettingsActivity.class), started.getComponent());
        assertEquals(12, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    private static int[] pixels(Bitmap bmp) {
        // The buffer holds width * height pixels; with the stride equal to the width, rows are
        // packed with no gaps.
        final int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return pixels;
    }

    private static boolean contains(int[] pixels, int color) {
        // This is exact ARGB equality, so a pixel blended to a nearby colour does not count.
        return Arrays.stream(pixels).anyMatch(p -> p == color);
    }
}
