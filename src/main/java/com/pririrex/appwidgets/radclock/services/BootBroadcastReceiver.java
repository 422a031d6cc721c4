/*
 * Reschedules the RadClock widget updates through UpdaterUtils whenever it receives a broadcast,
 * whatever the intent's action.
 */
package com.pririrex.appwidgets.radclock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririrex.appwidgets.radclock.utils.UpdaterUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UpdaterUtils.scheduleWidgetsUpdating(context);
	}
}
