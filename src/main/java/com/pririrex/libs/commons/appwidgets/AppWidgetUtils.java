package com.pririrex.libs.commons.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * App widget helpers.
 */
public final class AppWidgetUtils {

    private AppWidgetUtils() {}

    /**
     * Sends the update broadcast for one app widget to its provider.
     */
    public static void updateAppWidget(Context context, Class<? extends AppWidgetProvider> providerClass,
                                       int appWidgetId) {
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, providerClass)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));
    }
}
