package com.pririrex.libs.commons.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import bratania.android.wake_lock_service.IntentExecutorService;

/**
 * Intents for the service that launches an app widget's shortcut.
 */
public final class AppShortcutService {

    private AppShortcutService() {}

    /**
     * @return a service intent that starts the activity
     */
    public static Intent newIntentToLaunchAppShortcut(Context context, ComponentName activity) {
        return newIntentToLaunch(context, new Intent().setComponent(activity));
    }

    /**
     * @return a service intent that opens the date and time settings
     */
    public static Intent newIntentToLaunchDateSettings(Context context) {
        return newIntentToLaunch(context, new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    private static Intent newIntentToLaunch(Context context, Intent target) {
        return new IntentExecutorService.IntentBuilder(context, target)
                .setTargetIntent(target, IntentExecutorService.IntentType.ACTIVITY).build();
    }
}
