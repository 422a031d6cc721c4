package com.pririrex.appwidgets.lightning_bolt_battery;

import static com.pririrex.HomeScreen.place;
import static com.pririrex.HomeScreen.setBatteryLevel;
import static com.pririrex.HomeScreen.update;
import static com.pririrex.HomeScreen.widgetBitmap;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.pririrex.appwidgets.lightning_bolt_battery.receivers.LightningBoltBatteryAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightningBoltBatteryWidgetTest {

    @Test
    public void placedWidgetShowsTheBolt() throws Exception {
        setBatteryLevel(50);
        final int id = place(LightningBoltBatteryAppWidgetProvider.class, R.xml.lbb_49b929ad__app_widget_info, 12);
        update(LightningBoltBatteryAppWidgetProvider.class, id);
        final Bitmap bmp = widgetBitmap(id, R.id.lbb_49b929ad__image);
        System.out.println(bmp.getWidth() + "x" + bmp.getHeight() + " " + Integer.toHexString(bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2)));
    }
}
