/*
 * Stand-in for the outside library bratania.android.wake_lock_service, which can't be had: only
 * the members this app calls, written from their callers.
 */
package bratania.android.wake_lock_service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Starts the target intent that it is given, for example from an app widget's PendingIntent.
 */
public class IntentExecutorService extends WakeLockService {

    private static final String CLASSNAME = IntentExecutorService.class.getName();

    public static final String EXTRA_TARGET_INTENT = CLASSNAME + ".TARGET_INTENT";
    public static final String EXTRA_INTENT_TYPE = CLASSNAME + ".INTENT_TYPE";

    /**
     * What the target intent starts.
     */
    public enum IntentType {
        /**
         * An activity, in a new task.
         */
        ACTIVITY
    }

    @Override
    protected boolean shouldUseWakeLock() {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Intent target = intent == null ? null : intent.getParcelableExtra(EXTRA_TARGET_INTENT);
        if (target != null
                && IntentType.ACTIVITY.name().equals(intent.getStringExtra(EXTRA_INTENT_TYPE))) {
            try {
                startActivity(new Intent(target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * @param intent makes the data Uri, so that PendingIntents for other targets differ
         */
        public IntentBuilder(Context context, Intent intent) {
            super(context, IntentExecutorService.class, null,
                    Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        }

        public IntentBuilder setTargetIntent(Intent target, IntentType type) {
            getIntent().putExtra(EXTRA_TARGET_INTENT, target).putExtra(EXTRA_INTENT_TYPE, type.name());
            return this;
        }
    }
}
