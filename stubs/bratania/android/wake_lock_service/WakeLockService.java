/*
 * Stand-in for the outside library bratania.android.wake_lock_service, which can't be had: only
 * the members this app calls, written from their callers.
 */
package bratania.android.wake_lock_service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service that runs its commands one after another on a worker thread, and stops itself when
 * none is left. While commands run it holds a partial wake lock, if {@link #shouldUseWakeLock()}
 * says so.
 */
public abstract class WakeLockService extends Service {

    private static final String CLASSNAME = WakeLockService.class.getName();

    /**
     * An ArrayList of PendingIntents, sent by {@link #sendPostPendingIntents(Intent)}.
     */
    public static final String EXTRA_POST_PENDING_INTENTS = CLASSNAME + ".POST_PENDING_INTENTS";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private PowerManager.WakeLock wakeLock;
    /**
     * Commands not finished yet; read and written on the main thread only.
     */
    private int runningCommands;

    /**
     * @return {@code true} to hold a partial wake lock while commands run
     */
    protected abstract boolean shouldUseWakeLock();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles nothing: stops the service unless commands are still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (runningCommands == 0) stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (executor != null) executor.shutdownNow();
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Runs the command on the worker thread. Call it on the main thread.
     */
    protected void executeCommand(final Runnable command) {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        if (shouldUseWakeLock() && wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
            wakeLock.acquire();
        }
        runningCommands++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (--runningCommands == 0) {
                                releaseWakeLock();
                                stopSelf();
                            }
                        }
                    });
                }
            }
        });
    }

    protected Context getContext() {
        return this;
    }

    /**
     * Sends the PendingIntents that the intent carries in {@link #EXTRA_POST_PENDING_INTENTS}.
     */
    protected void sendPostPendingIntents(Intent intent) {
        final ArrayList<PendingIntent> pendingIntents =
                intent.getParcelableArrayListExtra(EXTRA_POST_PENDING_INTENTS);
        if (pendingIntents == null) return;
        for (PendingIntent pendingIntent : pendingIntents) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w(CLASSNAME, e);
            }
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Holds the intent that starts a service.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context, Class<? extends WakeLockService> serviceClass,
                             String action, Uri uri) {
            this.context = context;
            intent = new Intent(context, serviceClass).setAction(action).setData(uri);
        }

        /**
         * @return the intent being built, to add to
         */
        public Intent getIntent() {
            return intent;
        }

        /**
         * @return a copy of the intent
         */
        public Intent build() {
            return new Intent(intent);
        }

        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            return PendingIntent.getService(context, requestCode, build(), flags);
        }
    }
}
