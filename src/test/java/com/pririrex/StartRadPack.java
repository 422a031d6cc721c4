/*
 * Renders each widget kind and its configuration screen under Robolectric at xxhdpi density,
 * writes them as PNG files and asserts nothing. For each kind, show places the widget and runs an
 * update before reading its view, because the view only exists after the update. It then builds
 * the configure activity named in the widget's provider info and draws that activity's window.
 * save lays out any view that has not yet been measured, draws it into an ARGB bitmap and writes
 * the file.
 */
package com.pririrex;

import static com.pririrex.HomeScreen.appWidgetManager;
import static com.pririrex.HomeScreen.place;
import static com.pririrex.HomeScreen.setBatteryLevel;
import static com.pririrex.HomeScreen.update;
import static com.pririrex.HomeScreen.widgetView;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pririrex.appwidgets.lightning_bolt_battery.receivers.LightningBoltBatteryAppWidgetProvider;
import com.pririrex.appwidgets.radclock.appwidgets.RadClockAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric plays Android, and this does the launcher's part. It places one widget of
 * each kind, gives the phone a battery level, updates the widgets, opens each widget's settings
 * screen as the configure step does, and saves what each shows as PNG files in target/start.
 * It asserts nothing; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class StartRadPack {

    /**
     * This is relative to the working directory the test runs in.
     */
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        // mkdirs returns false when the folder already exists, and that result is ignored; if the
        // folder cannot be made, the file writes in save fail instead.
        OUT.mkdirs();
        // The level is set before any update, so the battery widget draws with 72.
        setBatteryLevel(72);
        show(LightningBoltBatteryAppWidgetProvider.class,
                com.pririrex.appwidgets.lightning_bolt_battery.R.xml.lbb_49b929ad__app_widget_info, 1,
                "lightning-bolt-battery");
        show(RadClockAppWidgetProvider.class, com.pririrex.appwidgets.radclock.R.xml.rc_36a5d950__app_widget_info,
                2, "rad-clock");
    }

    private static void show(Class<? extends AppWidgetProvider> provider, int infoXml, int appWidgetId, String name)
            throws Exception {
        place(provider, infoXml, appWidgetId);
        update(provider, appWidgetId);
        final View widget = widgetView(appWidgetId);
        // Without this background, any area the widget leaves undrawn would be transparent in the
        // PNG.
        widget.setBackgroundColor(0xFF303030);
        // drawn at twice its minimum size
        save(widget, (int) (2 * appWidgetManager().getAppWidgetInfo(appWidgetId).minWidth
                * widget.getResources().getDisplayMetrics().density), name + "-widget.png");

        // The component comes from the widget's provider info, so this opens whatever settings
        // activity that info names, with the widget id in the standard extra.
        final Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(appWidgetManager().getAppWidgetInfo(appWidgetId).configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Class.forName yields a Class<?>; the cast is unchecked, so a class name that is not an
        // Activity would fail only when Robolectric builds it.
        @SuppressWarnings("unchecked")
        final Class<Activity> screen = (Class<Activity>) Class.forName(configure.getComponent().getClassName());
        // setup drives the activity from creation to visible, and the decor view's current width
        // is passed as the size.
        final View settings = Robolectric.buildActivity(screen, configure).setup().get().getWindow().getDecorView();
        save(settings, settings.getWidth(), name + "-settings.png");
    }

    private static void save(View view, int size, String file) throws IOException {
        // A zero width means the view was never laid out, so it is measured and laid out as a
        // square of the given size. For example, a minWidth of 40 at xxhdpi's density of 3 gives 2
        // * 40 * 3 = 240 pixels a side. For a view already laid out, the size is ignored.
        if (view.getWidth() == 0) {
            final int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            view.layout(0, 0, size, size);
        }
        // The bitmap takes the view's size after layout, so the settings screen keeps the decor
        // view's own dimensions.
        final Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
        // stream whether or not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(new File(OUT, file))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(OUT, file).getPath());
    }
}
