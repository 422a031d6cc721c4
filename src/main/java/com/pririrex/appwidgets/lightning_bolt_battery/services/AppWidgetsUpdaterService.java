/*
 * Redraws battery app widgets when it receives an ACTION_UPDATE_APP_WIDGETS intent, which
 * onStartCommand hands to a new AppWidgetsUpdater runnable through executeCommand. The runnable
 * reads the charge from the sticky battery broadcast once, then for each valid widget id builds
 * RemoteViews holding a bitmap: the theme's shape is clipped, then background stripes, a
 * charge-height fill and an outline are painted in that order. The drawing methods share the
 * bitmap size, canvas, path, paint, theme and charge fields, so run must set theme, paint and
 * charge before updateAppWidget calls drawBattery. Bitmaps go into a cache that is recycled after
 * each widget push and again in run's finally block. IntentBuilder makes the intents, putting the
 * sorted widget ids both in an extra and in the data Uri.
 */
package com.pririrex.appwidgets.lightning_bolt_battery.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.appwidgets.lightning_bolt_battery.LightningBoltBattery;
import com.pririrex.appwidgets.lightning_bolt_battery.R;
import com.pririrex.appwidgets.lightning_bolt_battery.activities.AppWidgetSettingsActivity;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.AppWidgetsSettings;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.Theme;

import bratania.android.wake_lock_service.WakeLockService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service to update app widgets.
 */
public class AppWidgetsUpdaterService extends WakeLockService {
    /**
     * Prefix for the extra key, the action and the builder's Uri path, so all of them carry this
     * class's full name.
     */
    private static final String CLASSNAME = AppWidgetsUpdaterService.class.getName();

    /**
     * Use with {@link IntentBuilder#setAppWidgetIds(int...)}.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    @Override
    protected boolean shouldUseWakeLock() {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action to read, so it goes straight to the base class.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        int ret;
        final String action = intent.getAction();
        if (ACTION_UPDATE_APP_WIDGETS.equals(action)) {
            executeCommand(new AppWidgetsUpdater(intent));
            // With START_REDELIVER_INTENT, Android delivers this intent again if the process dies
            // before the command finishes, so the widgets still get redrawn; any other action is
            // left to the base class.
            ret = START_REDELIVER_INTENT;
        } else
            ret = super.onStartCommand(intent, flags, startId);

        return ret;
    }

    /**
     * A new instance is built per intent, so its drawing fields belong to one run and are never
     * shared between commands.
     */
    private class AppWidgetsUpdater implements Runnable {
        private final Intent intent;

        public AppWidgetsUpdater(Intent intent) {
            this.intent = intent;
        }

        private AppWidgetManager appWidgetManager;

        /**
         * Pixel size of the current widget's bitmap, set by drawBattery and read by each draw
         * method.
         */
        private int bmpWidth, bmpHeight;
        private Path path;
        private Paint paint;
        private Canvas canvas;

        /**
         * A fraction from 0 to 1, not a percentage; batteryPercentInt holds the truncated whole
         * percent, so 0.456 gives 45.
         */
        private float batteryPercent;
        private int batteryPercentInt;

        private Theme theme;

        @Override
        public void run() {
            try {
                final int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
                // With no ids the method returns at once, but the finally block still runs.
                if (appWidgetIds == null || appWidgetIds.length == 0) return;

                final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver does not subscribe to anything; it only returns the
                // last sticky battery broadcast.
                final Intent batteryStatus = registerReceiver(null, intentFilter);

                final int curLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                final int batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                batteryPercent = curLevel / (float) batteryScale;
                batteryPercent = Math.max(0, batteryPercent);
                batteryPercentInt = (int) (batteryPercent * 100);

                // The manager, theme and paint are made once per run and reused for every widget.
                appWidgetManager = AppWidgetManager.getInstance(getContext());
                theme = Theme.parse(getContext(), R.style.Lbb_49b929ad__AppWidget_Theme);
                paint = new TextPaint();
                resetPaint();

                for (int appWidgetId : appWidgetIds) {
                    // Ids that are invalid, or that the manager has no provider info for, are
                    // skipped without touching their views.
                    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) continue;
                    final AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
                    if (providerInfo == null) continue;

                    updateAppWidget(appWidgetId, providerInfo);
                }
            } finally {
                // Recycles bitmaps left behind if an exception stopped a widget midway, then hands
                // the intent to sendPostPendingIntents unless the thread was interrupted.
                recycleBitmapCache();
                if (!Thread.currentThread().isInterrupted())
                    sendPostPendingIntents(intent);
            }
        }

        /**
         * Clears style, stroke width and color left by the previous draw step and restores
         * anti-aliasing and bitmap filtering; each draw method calls it first so settings do not
         * leak between steps.
         */
        private void resetPaint() {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        /**
         * Created on first use; holds every bitmap made during this run.
         */
        private List<Bitmap> bitmapCache;

        //===============================================================

        private void addBitmapsToCache(@NonNull Bitmap... bitmaps) {
            for (Bitmap b : bitmaps) {
                if (b != null) {
                    if (bitmapCache == null) bitmapCache = new ArrayList<>();
                    bitmapCache.add(b);
                }
            }
        }

        /**
         * The list is never cleared, so each call goes over every bitmap added so far in this run.
         */
        private void recycleBitmapCache() {
            if (bitmapCache != null) {
                for (Bitmap b : bitmapCache)
                    if (b != null) b.recycle();
                System.gc();
            }
        }

        //===============================================================

        private void updateAppWidget(int appWidgetId, @NonNull AppWidgetProviderInfo providerInfo) {
            // Built from the provider's initial layout, which must contain the root, image and
            // progress bar ids used below.
            final RemoteViews remoteViews = new RemoteViews(getPackageName(), providerInfo.initialLayout);

            int width;

            // On API 16 and later, the smaller of the widget's max width and height in dp becomes
            // the bitmap height in pixels: 250 by 110 dp at density 2 gives 220 px. Below 1.25
            // times the two-cell minimum, or with no options or an older API, 1.25 times the
            // four-cell minimum is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                if (options != null) {
                    final int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                    final int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                    final int minSize = Math.min(maxWidth, maxHeight);

                    width = (int) Math.floor(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            minSize, getResources().getDisplayMetrics()));

                    if (width < 1.25f * getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_2_cells)) {
                        width = (int) (1.25f * getResources()
                                .getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells));
                    }
                } else {
                    width = (int) (1.25f * getResources()
                            .getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells));
                }
            } else {
                width = (int) (1.25f * getResources()
                        .getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells));
            }

            // The computed size is passed as the bitmap height; drawBattery derives the width from
            // the theme.
            drawBattery(appWidgetId, width, remoteViews);

            // Tapping the widget opens its settings activity; FLAG_UPDATE_CURRENT replaces the
            // extras of a matching pending intent that already exists.
            remoteViews.setOnClickPendingIntent(R.id.lbb_49b929ad__root,
                    AppWidgetSettingsActivity.IntentBuilder.newAppWidgetUpdater(getContext(), appWidgetId)
                            .buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

            // Hides the progress bar and shows the drawn image.
            remoteViews.setViewVisibility(R.id.lbb_49b929ad__progress_bar, View.GONE);
            remoteViews.setViewVisibility(R.id.lbb_49b929ad__image, View.VISIBLE);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            recycleBitmapCache();// remember to recycle bitmaps.
        }

        //===============================================================

        private void drawBattery(int appWidgetId, int height, @NonNull RemoteViews remoteViews) {
            // The width follows the theme ratio: a height of 220 with a ratio of 0.5 gives a
            // 110-pixel width.
            bmpHeight = height;
            bmpWidth = (int) (bmpHeight * theme.widthRatio);
            final Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            addBitmapsToCache(bmp);
            canvas = new Canvas(bmp);
            path = new Path();

            // SHAPE_PATH holds x,y pairs as fractions of the bitmap size; the loop starts at index
            // 0, so its first lineTo lands on the start point, and close joins the last point back
            // to it.
            path.moveTo(Theme.SHAPE_PATH[0][0] * bmpWidth, Theme.SHAPE_PATH[0][1] * bmpHeight);
            for (int i = 0; i < Theme.SHAPE_PATH.length; i++) {
                path.lineTo(Theme.SHAPE_PATH[i][0] * bmpWidth, Theme.SHAPE_PATH[i][1] * bmpHeight);
            }
            path.close();

            // Every later draw is clipped to the shape, so stripes, fill and outline never go
            // outside it.
            canvas.clipPath(path);

            // Lines.
            drawBgrLines(appWidgetId);

            // Foreground (i.e, level).
            drawForeground(appWidgetId);

            // Outline.
            drawOutline(appWidgetId);

            remoteViews.setImageViewBitmap(R.id.lbb_49b929ad__image, bmp);
        }

        private void drawBgrLines(int appWidgetId) {
            if (AppWidgetsSettings.isBgrLinesVisible(getContext(), appWidgetId)) {
                // Stripe thickness scales with height; stripes sit on every other band, so a
                // height of 200 with ratio 0.05 gives 10-pixel stripes centred at y = 0, 20, up to
                // 180.
                final float HEIGHT = theme.bgrLinesSizeRatio * bmpHeight;
                resetPaint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(HEIGHT);
                paint.setColor(AppWidgetsSettings.getBgrLinesColor(getContext(), appWidgetId, theme.bgrLinesColor));
                for (int i = 0, length = (int) Math.ceil(bmpHeight / HEIGHT); i < length; i += 2) {
                    final float Y = i * HEIGHT;
                    canvas.drawLine(0, Y, bmpWidth, Y, paint);
                }
            }
        }

        private void drawForeground(int appWidgetId) {
            resetPaint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(AppWidgetsSettings.getFgrColor(getContext(), appWidgetId, theme.fgrColor));
            // The fill runs from the bottom up by the charge fraction: 0.45 of 200 pixels puts its
            // top edge at y = 110.
            canvas.drawRect(0, bmpHeight - batteryPercent * bmpHeight, bmpWidth, bmpHeight, paint);
        }

        private void drawOutline(int appWidgetId) {
            if (AppWidgetsSettings.isOutlineVisible(getContext(), appWidgetId)) {
                // A stroke is centred on the path and the clip cuts off its outer half, so the
                // doubled width leaves outlineSizeRatio times the height visible inside the shape.
                final float WIDTH = theme.outlineSizeRatio * bmpHeight * 2f;
                resetPaint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(WIDTH);
                paint.setColor(AppWidgetsSettings.getOutlineColor(getContext(), appWidgetId, theme.outlineColor));
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Builder class for {@link AppWidgetsUpdaterService}.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * Base data Uri built from the library code name, the UUID and the class name; each
         * request appends its own path and query.
         */
        private static final Uri DUMMY_URI = new Uri.Builder().authority(LightningBoltBattery.LIB_CODE_NAME)
                .appendPath(LightningBoltBattery.UUID).appendPath(CLASSNAME).build();

        /**
         * Private constructor.
         *
         * @param context the context.
         * @param action  the action.
         * @param uri     the Uri.
         */
        private IntentBuilder(@NonNull final Context context, @Nullable final String action, @Nullable final Uri uri) {
            super(context, AppWidgetsUpdaterService.class, action, uri);
        }

        /**
         * Static method to get the new instance of {@link IntentBuilder}.
         *
         * @param context      the context.
         * @param appWidgetIds the app widget ids.
         * @return the new {@link IntentBuilder}.
         * @see AppWidgetsUpdaterService
         */
        @NonNull
        public static IntentBuilder newAppWidgetsUpdater(@NonNull final Context context,
                                                         @NonNull final int... appWidgetIds) {
            // Sorting sorts the caller's array in place and makes {3,1} and {1,3} give the same
            // query value "1,3", so intents for the same widget set have equal data Uris while
            // different sets differ.
            Arrays.sort(appWidgetIds);
            final StringBuilder sb = new StringBuilder();
            for (int id : appWidgetIds) {
                if (sb.length() > 0) sb.append(',');
                sb.append(Integer.toString(id));
            }

            return new IntentBuilder(context, ACTION_UPDATE_APP_WIDGETS,
                    DUMMY_URI.buildUpon().appendPath(ACTION_UPDATE_APP_WIDGETS)
                            .appendQueryParameter(EXTRA_APP_WIDGET_IDS, sb.toString()).build())
                    .setAppWidgetIds(appWidgetIds);
        }

        /**
         * A null array removes the extra instead of storing null; the unchecked cast returns this
         * builder as whatever subtype the caller asks for.
         */
        @NonNull
        public <T extends IntentBuilder> T setAppWidgetIds(@Nullable final int... appWidgetIds) {
            if (appWidgetIds != null)
                getIntent().putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
            else getIntent().removeExtra(EXTRA_APP_WIDGET_IDS);

            //noinspection unchecked
            return (T) this;
        }
    }
}
