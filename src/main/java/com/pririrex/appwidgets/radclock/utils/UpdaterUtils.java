/*
 * Redraws the clock app widgets and starts or stops a repeating alarm that launches the updater
 * service about once a minute. The update methods broadcast ACTION_APPWIDGET_UPDATE to the widget
 * provider with the widget ids to redraw. Starting and stopping the alarm must build matching
 * PendingIntents, with the same service intent and request code, so that cancelling finds the
 * alarm that was set.
 */
package com.pririrex.appwidgets.radclock.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pririrex.appwidgets.radclock.appwidgets.RadClockAppWidgetProvider;
import com.pririrex.appwidgets.radclock.services.RadClockAppWidgetsUpdaterService;

import java.util.Calendar;

public class UpdaterUtils {
    /**
     * Request code shared by scheduleWidgetsUpdating and stopWidgetsUpdating; changing it in one
     * place alone would stop cancel from matching the scheduled alarm.
     */
    private static final int UPDATER_SERVICE_ID = 27;
    private static final int INTERVAL_MINUTE = 60*1000; //<- 1 min interval

    /**
     * Always returns true; the broadcast carries only the single given id.
     */
    public static boolean updateWidget(Context context, int widgetId) {
        Intent intent = new Intent(context, RadClockAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int [] intArray = new int[1];
        intArray[0] = widgetId;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArray);
        context.sendBroadcast(intent);
        return true;
    }

    public static boolean hasWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), RadClockAppWidgetProvider.class.getName());
        int ids[] = appWidgetManager.getAppWidgetIds(thisAppWidget);
        return ids.length > 0;
    }

    public static boolean updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), RadClockAppWidgetProvider.class.getName());
        int ids[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

        // With no widgets placed, nothing is broadcast and false is returned.
        if(ids.length == 0) {
            return false;
        }

        Intent intent = new Intent(context, RadClockAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);

        return true;
    }

    public static void scheduleWidgetsUpdating(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), RadClockAppWidgetsUpdaterService.class);
        PendingIntent pIntent = PendingIntent.getService(context.getApplicationContext(), UPDATER_SERVICE_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        int s = calendar.get(Calendar.SECOND);

        // The first delivery is aligned to the next minute boundary: at second 45, the delay is
        // (60-45)*1000 = 15000 ms, and at second 0 it is a full 60000 ms. Inexact repeating lets
        // the system shift deliveries, and RTC does not wake a sleeping device.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (60-s)*1000, INTERVAL_MINUTE, pIntent);
    }

    public static void stopWidgetsUpdating(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), RadClockAppWidgetsUpdaterService.class);
        // Rebuilt to match the PendingIntent from scheduleWidgetsUpdating, so that cancel removes
        // that alarm.
        PendingIntent pIntent = PendingIntent.getService(context.getApplicationContext(), UPDATER_SERVICE_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pIntent);
    }


}
