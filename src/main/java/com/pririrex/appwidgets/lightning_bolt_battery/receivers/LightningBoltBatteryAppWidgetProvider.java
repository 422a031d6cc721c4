/*
 * Turns the widget host's callbacks into work done elsewhere. Updates and option changes start
 * AppWidgetsUpdaterService with the affected ids, and that service does the drawing. Deletion
 * schedules one content provider delete per removed widget through CPOExecutor. The class keeps no
 * state, so each callback stands on its own.
 */
package com.pririrex.appwidgets.lightning_bolt_battery.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;

import com.pririrex.appwidgets.lightning_bolt_battery.services.AppWidgetsUpdaterService;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.AppWidgetsSettings;
import com.pririrex.libs.commons.services.CPOExecutor;

/**
 * Lightning Bolt Battery app widgets: {@link AppWidgetsUpdaterService} draws them.
 */
public class LightningBoltBatteryAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The receiver only hands the whole id array to the service and returns, so no drawing
        // happens inside the broadcast.
        context.startService(AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds)
                .build());
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A changed option, such as a resize, redraws just that widget by reusing onUpdate with a
        // one-element array.
        onUpdate(context, appWidgetManager, new int[] {appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own batch and its own service start, so three deleted ids start
            // three CPOExecutor intents.
            final ContentProviderOperation operation = AppWidgetsSettings.getDeleteCpo(context, appWidgetId);
            // The authority comes from the operation's own Uri, so the batch goes to the provider
            // that the delete targets.
            new CPOExecutor.Builder(context).authority(operation.getUri().getAuthority())
                    .addOperation(operation).schedule();
        }
    }
}
