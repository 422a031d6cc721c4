/*
 * Renders a home-screen clock widget as one bitmap: a stroked box holding the hour above the
 * minute, with the lowercase weekday name drawn rotated across the middle. Each update or options
 * change runs AppWidgetsUpdater on the calling thread over the given IDs. For each widget it sizes
 * a bitmap from the reported minimum height and draws it with per-widget colors and fonts, falling
 * back to theme defaults. It then pushes the bitmap through RemoteViews with click intents and
 * recycles it. After the pass, periodic updating is rescheduled when the last service-driven
 * update is over five minutes old, and deleting widgets removes their stored settings
 * asynchronously.
 */
package com.pririrex.appwidgets.radclock.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.appwidgets.radclock.R;
import com.pririrex.appwidgets.radclock.activities.RadClockAppWidgetSettingsActivity;
import com.pririrex.appwidgets.radclock.providers.AppWidgetSettings;
import com.pririrex.appwidgets.radclock.utils.Theme;
import com.pririrex.appwidgets.radclock.utils.UpdaterUtils;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.resources.Font;
import com.pririrex.resources.ResUtils;

import bratania.android.wake_lock_service.IntentExecutorService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RadClockAppWidgetProvider extends AppWidgetProvider {

    /**
     * In milliseconds, because it is compared against a difference of currentTimeMillis values.
     */
    private static final int INTERVAL_FIVE_MINUTES = 300000;  // 5 minutes

    /**
     * Renders every given widget synchronously on the caller's thread, so all bitmap drawing
     * happens inside this callback.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        new AppWidgetsUpdater(context, appWidgetIds).run();
    }

    /**
     * A resize or other options change re-renders only that widget by reusing onUpdate, so the new
     * minimum height feeds the bitmap size.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Deletion is started per ID without waiting, so onDeleted returns before the settings are
        // gone.
        for (int appWidgetId : appWidgetIds)
            AppWidgetSettings.deleteSettingsAsync(context, appWidgetId);
    }

    /**
     * Holds the state for one update pass; the theme is parsed once in the constructor and shared
     * by every widget ID in that pass.
     */
    private class AppWidgetsUpdater implements Runnable {

        @NonNull
        private final Context mContext;
        @NonNull
        private final int[] mAppWidgetIds;
        @NonNull
        private final AppWidgetManager mAppWidgetManager;
        @NonNull
        private final Theme mTheme;

        public AppWidgetsUpdater(@NonNull Context context, @NonNull int[] appWidgetIds) {
            mContext = context;
            mAppWidgetIds = appWidgetIds;
            mAppWidgetManager = AppWidgetManager.getInstance(context);
            // The theme supplies the size ratios, default colors, default font indexes and the
            // font list that drawBitmap reads.
            mTheme = Theme.parse(context, R.style.Rc_36a5d950__AppWidgetTheme);

        }

        @Override
        public void run() {
            for (int appWidgetId : mAppWidgetIds) {
                // Skip invalid app widget IDs.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) continue;
                updateAppWidget(appWidgetId);
            }

            // Reschedules only when more than 300000 ms have passed since the last service update;
            // a gap of exactly five minutes does not reschedule.
            if (System.currentTimeMillis() - AppWidgetSettings.getLastUpdatedByService(mContext) > INTERVAL_FIVE_MINUTES) {
                UpdaterUtils.scheduleWidgetsUpdating(mContext);

            }
        }

        /**
         * Height is the reported minimum height converted from dp to px, raised to at least the
         * 2-cell dimension, then scaled by 1.4; width is height times the theme width ratio, at
         * least 1. Example: 110dp at density 2 gives 220px, and if the floor is smaller, 220 * 1.4
         * gives 308.
         */
        private void updateAppWidget(int appWidgetId) {
            int height, width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Bundle appWidgetOptions = mAppWidgetManager.getAppWidgetOptions(appWidgetId);
                if (appWidgetOptions != null) {
                    // Getting suitable height for the widget.
                    final int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT), mContext.getResources().getDisplayMetrics());
                    height = Math.max(mContext.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_2_cells), minHeight);
                    // The compound assignment narrows the float product back to int, truncating
                    // any fraction.
                    height *= 1.4f;
                } else {
                    // Without an options bundle, a fixed 4-cell dimension is used as the base
                    // height.
                    height = mContext.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells);
                    height *= 1.4f;
                }
            } else {
                // Widget options only exist from API 16, so older devices use the same fixed
                // 4-cell base height.
                height = mContext.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells);
                height *= 1.4f;
            }
            // The bitmap width is relative to its height.
            width = (int) Math.max(1, height * mTheme.widthRatio);

            // Create and draw the clock
            final Bitmap bmp = drawBitmap(appWidgetId, width, height);

            // The finally block recycles the bitmap even if building or sending the RemoteViews
            // throws.
            try {
                final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.rc_36a5d950__app_widget__rad_clock);
                // Each update hides the progress bar and shows the image view that receives the
                // freshly drawn bitmap.
                remoteViews.setViewVisibility(R.id.rc_36a5d950__progress_bar, View.GONE);
                remoteViews.setViewVisibility(R.id.rc_36a5d950__image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.rc_36a5d950__image, bmp);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  // Since SDK version 11, we are able to set the background.
                    // Let's try to get from the current theme, the drawable for "selectable item background".
                    remoteViews.setInt(R.id.rc_36a5d950__root, "setBackgroundResource", ResUtils.resolveAttribute(mContext, android.R.attr.selectableItemBackground));
                }

                // Setting click intent.
                // By default, we will open default Date & Time app. Otherwise, we will get the pre-configured
                // app instead.
                final ComponentName appShortcut = AppWidgetSettings.getAppShortcut(mContext, appWidgetId);
                // A stored shortcut makes the intent explicit for that component; otherwise it
                // opens the system date settings action.
                Intent targetIntent = new Intent();
                if (appShortcut != null)
                    targetIntent.setComponent(appShortcut);
                else
                    targetIntent.setAction(Settings.ACTION_DATE_SETTINGS);

                // The target intent is wrapped by IntentExecutorService as an activity launch;
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
                remoteViews.setOnClickPendingIntent(R.id.rc_36a5d950__root, new IntentExecutorService.IntentBuilder(mContext, targetIntent).setTargetIntent(targetIntent, IntentExecutorService.IntentType.ACTIVITY).buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

                // Display or hide Settings button
                if (AppWidgetSettings.getShowSettingsButton(mContext, appWidgetId)) {
                    // The settings button opens the settings activity for this specific widget ID.
                    remoteViews.setOnClickPendingIntent(R.id.rc_36a5d950__image_settings, BaseActivityAppWidgetSettings.IntentBuilder.newAppWidgetSettings(mContext, RadClockAppWidgetSettingsActivity.class, appWidgetId).buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
                    // setImageAlpha exists from API 16; older versions set the same alpha value
                    // through setAlpha.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        remoteViews.setInt(R.id.rc_36a5d950__image_settings, "setImageAlpha", AppWidgetSettings.IC_APP_WIDGET_SETTINGS_ALPHA);
                    else
                        remoteViews.setInt(R.id.rc_36a5d950__image_settings, "setAlpha", AppWidgetSettings.IC_APP_WIDGET_SETTINGS_ALPHA);
                    remoteViews.setViewVisibility(R.id.rc_36a5d950__image_settings, View.VISIBLE);
                } else
                    remoteViews.setViewVisibility(R.id.rc_36a5d950__image_settings, View.GONE);

                // Now we update the App Widget.
                mAppWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } finally {
                // Frees the pixel memory once updateAppWidget has been called.
                bmp.recycle();
            }
        }

        /**
         * Used to create and draw clock bitmap.
         *
         * @return a non-null {@link Bitmap} object.
         */
        @NonNull
        private Bitmap drawBitmap(int appWidgetId, int width, int height) {
            // Draws in a fixed order: border, a cleared rotated band, the rotated day text, then
            // the time behind what is already drawn. Stored colors and fonts fall back to the
            // theme defaults.
            final int borderColor = AppWidgetSettings.getBorderColor(mContext, appWidgetId, mTheme.borderColor);
            final int timeTextColor = AppWidgetSettings.getTimeTextColor(mContext, appWidgetId, mTheme.timeTextColor);
            final int dayTextColor = AppWidgetSettings.getDayTextColor(mContext, appWidgetId, mTheme.dayTextColor);
            int timeFontIndex = AppWidgetSettings.getTimeFontIndex(mContext, appWidgetId, mTheme.timeFontIndex);
            // A stored font index outside the font list falls back to the theme default; for
            // example, index 7 with 5 fonts uses mTheme.timeFontIndex.
            if (timeFontIndex < 0 || timeFontIndex >= mTheme.fonts.length) timeFontIndex = mTheme.timeFontIndex;
            final boolean time24HourFormat = AppWidgetSettings.isTime24HourFormat(mContext, appWidgetId);
            int dayFontIndex = AppWidgetSettings.getDayFontIndex(mContext, appWidgetId, mTheme.dayFontIndex);
            if (dayFontIndex < 0 || dayFontIndex >= mTheme.fonts.length) dayFontIndex = mTheme.dayFontIndex;

            @SuppressWarnings("unchecked")
            final Font<Theme.FontData> timeFont = mTheme.fonts[timeFontIndex];
            final Typeface timeTypeface = timeFont.getTypeface(mContext);
            @SuppressWarnings("unchecked")
            final Font<Theme.FontData> dayFont = mTheme.fonts[dayFontIndex];
            final Typeface dayTypeface = dayFont.getTypeface(mContext);

            // ARGB_8888 keeps an alpha channel, which the clearing step and the DST_OVER time
            // drawing depend on.
            final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bmp);
            final Paint paint = new TextPaint();
            paint.setAntiAlias(true);
            final Rect rect = new Rect();
            final Matrix matrix = new Matrix();
            // One Calendar snapshot feeds both the day name and the time, so they describe the
            // same instant.
            final Calendar calendar = Calendar.getInstance();

            // Draw border
            final float borderWidth = height * mTheme.borderBoxWidthRatio;
            final float borderHeight = height * mTheme.borderHeightRatio;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderHeight);
            paint.setColor(borderColor);
            // A stroke is centered on its path, so the rectangle is inset by half the stroke
            // width; the stroke's outer edge then spans a box borderWidth wide, centered
            // horizontally, at full height. Example: height 300 and a stroke of 15 give an inset
            // of 7.5.
            canvas.drawRect((width - borderWidth) / 2 + borderHeight / 2, borderHeight / 2, (width - borderWidth) / 2 - borderHeight / 2 + borderWidth, height - borderHeight / 2, paint);

            // Draw day text
            final String dayString = new SimpleDateFormat("EEEE").format(calendar.getTime()).toLowerCase();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dayTextColor);
            paint.setTypeface(dayTypeface);
            // Text size grows by 1 from 5 until the text plus its size-scaled right padding
            // reaches the bitmap width. The loop stops at the first size that reaches it, so the
            // result can overshoot by one step; if size 5 already fits, it stays 5.
            float dayTextSize = 5;
            paint.setTextSize(dayTextSize);
            while ((paint.measureText(dayString) + dayFont.paddingRight * dayTextSize) < width)
                paint.setTextSize(++dayTextSize);
            paint.getTextBounds(dayString, 0, dayString.length(), rect);
            // The day bitmap is as wide as the padded text and as tall as the glyph bounds
            // measured at the final size.
            final Bitmap dayBitmap = Bitmap.createBitmap((int) (paint.measureText(dayString) + dayFont.paddingRight * dayTextSize), rect.height(), Bitmap.Config.ARGB_8888);
            try {
                // Clear a rotated band behind the day text.
                final Path path = new Path();
                // The band is twice the day bitmap's width, and its height is increased by the
                // font's vertical padding ratio; it is rotated about its own center and then
                // centered on the canvas.
                final RectF rcPath = new RectF(0, 0, dayBitmap.getWidth() * 2, dayBitmap.getHeight() * (dayFont.data.dayTextVerticalPaddingRatio + 1));
                path.addRect(rcPath, Path.Direction.CW);
                matrix.reset();
                matrix.setRotate(mTheme.dayTextRotationInDegree, rcPath.width() / 2, rcPath.height() / 2);
                matrix.postTranslate((width - rcPath.width()) / 2, (height - rcPath.height()) / 2);
                path.transform(matrix);
                // save and restore limit the clip to the clearing step, so later drawing is not
                // clipped.
                canvas.save();
                canvas.clipPath(path);
                // With SRC_IN, a transparent source gives zero alpha and color wherever it is
                // drawn, so this erases the border inside the band.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                canvas.restore();
                // Then we draw the text separately on a new Bitmap.
                new Canvas(dayBitmap).drawText(dayString, dayFont.dx * dayTextSize, dayBitmap.getHeight() + dayFont.dy * dayTextSize, paint);
                // Then we add it onto the main Bitmap.
                matrix.reset();
                // The day bitmap is rotated by the same angle about its center and centered on the
                // canvas, so it lines up with the cleared band. The text baseline was placed at
                // the bitmap's bottom edge, shifted by the font's scaled dy.
                matrix.setRotate(mTheme.dayTextRotationInDegree, dayBitmap.getWidth() / 2f, dayBitmap.getHeight() / 2f);
                matrix.postTranslate((width - dayBitmap.getWidth()) / 2f, (height - dayBitmap.getHeight()) / 2f);
                canvas.drawBitmap(dayBitmap, matrix, paint);
            } finally {
                // The temporary day bitmap is recycled even if drawing throws.
                dayBitmap.recycle();
            }

            // Draw time text
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(timeTextColor);
            paint.setTypeface(timeTypeface);
            // DST_OVER draws the digits behind existing pixels, so they only show where the border
            // and day text left the bitmap transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            // The do-while increments before measuring, so the first size tried is 6.
            float timeTextSize = 5;
            final int hour;
            if (time24HourFormat)
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            else {
                // In 12-hour mode, Calendar.HOUR reports 0 for twelve o'clock, which is shown as
                // 12; for example, 12:30 gives 0, then "12".
                int _hour = calendar.get(Calendar.HOUR);
                if (_hour == 0) _hour = 12;
                hour = _hour;
            }
            // %02d pads to two digits, so 9 becomes "09".
            final String hourString = String.format("%02d", hour);
            final String minuteString = String.format("%02d", calendar.get(Calendar.MINUTE));
            // Size grows until the wider of the hour and minute strings, plus scaled padding,
            // reaches half the border box width.
            do
                paint.setTextSize(++timeTextSize);
            while ((Math.max(paint.measureText(hourString), paint.measureText(minuteString)) + timeFont.paddingRight * timeTextSize) < borderWidth / 2);
            // The hour is centered on its padded width, then shifted by the font's scaled dx; its
            // baseline sits below the top padding by the glyph height. Example: height 300, ratio
            // 0.1 and glyph height 80 give 110 before the font offsets.
            float offsetX = (width - (paint.measureText(hourString) + timeFont.paddingRight * timeTextSize)) / 2;
            paint.getTextBounds(hourString, 0, hourString.length(), rect);
            offsetX += timeFont.dx * timeTextSize;
            float offsetY = height * mTheme.timeTextTopPaddingRatio + rect.height();
            offsetY += (timeFont.dy + timeFont.data.timeTextDy) * timeTextSize;
            canvas.drawText(hourString, offsetX, offsetY, paint);

            // The minute mirrors the hour: its baseline sits at the bottom padding, for example
            // 300 - 30 = 270, plus the same font offsets.
            offsetX = (width - (paint.measureText(minuteString) + timeFont.paddingRight * timeTextSize)) / 2;
            paint.getTextBounds(minuteString, 0, minuteString.length(), rect);
            offsetX += timeFont.dx * timeTextSize;
            offsetY = height - height * mTheme.timeTextTopPaddingRatio;
            offsetY += (timeFont.dy + timeFont.data.timeTextDy) * timeTextSize;
            canvas.drawText(minuteString, offsetX, offsetY, paint);

            // The caller owns the returned bitmap and recycles it after the widget update.
            return bmp;
        }

    }

}
