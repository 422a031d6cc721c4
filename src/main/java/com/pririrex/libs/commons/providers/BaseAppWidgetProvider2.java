package com.pririrex.libs.commons.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * An app widget provider that redraws its widgets with the updater that a subclass gives, and
 * deletes a removed widget's settings.
 */
public abstract class BaseAppWidgetProvider2 extends AppWidgetProvider {

    /**
     * @return the updater of those app widgets
     */
    protected abstract Runnable newAppWidgetsUpdater(Context context, int[] appWidgetIds);

    protected abstract void deleteAppWidgetsSettings(Context context, int[] appWidgetIds);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        newAppWidgetsUpdater(context, appWidgetIds).run();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        deleteAppWidgetsSettings(context, appWidgetIds);
    }
}
