/*
 * Handles each queued intent on the IntentService worker thread: if UpdaterUtils finds no RadClock
 * widgets it stops the scheduled updating, otherwise it stores the current time as the service's
 * last update and then refreshes all widgets.
 */
package com.pririrex.appwidgets.radclock.services;

import android.app.IntentService;
import android.content.Intent;

import com.pririrex.appwidgets.radclock.providers.AppWidgetSettings;
import com.pririrex.appwidgets.radclock.utils.UpdaterUtils;

/**
 * Service to update all RadClock app widgets, or stop updating when there are none.
 */
public class RadClockAppWidgetsUpdaterService extends IntentService {

	public RadClockAppWidgetsUpdaterService() {
		super("RadClock App Widget Update Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!UpdaterUtils.hasWidgets(this))
			UpdaterUtils.stopWidgetsUpdating(this);
		else {
			AppWidgetSettings.setLastUpdatedByService(this,
					System.currentTimeMillis());
			UpdaterUtils.updateAllWidgets(this);
		}
	}
}
