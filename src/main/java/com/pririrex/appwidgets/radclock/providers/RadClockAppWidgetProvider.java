/*
 * Renders each Rad Clock widget as a single bitmap and pushes it to the home screen. For each
 * widget id, AppWidgetsUpdater sizes the bitmap from the widget's options and draws it: a bordered
 * box, the rotated weekday name, and the hour above the minutes. It uses that widget's stored
 * settings, falling back to the theme. It then wraps the bitmap in RemoteViews with tap actions
 * and hands it to AppWidgetManager. Removing widgets deletes their stored settings through
 * AppWidgetSettings.
 */
package com.pririrex.appwidgets.radclock.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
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
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.appwidgets.radclock.R;
import com.pririrex.appwidgets.radclock.activities.RadClockAppWidgetSettingsActivity;
import com.pririrex.appwidgets.radclock.utils.Theme;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.libs.commons.providers.BaseAppWidgetProvider2;
import com.pririrex.libs.commons.services.AppShortcutService;
import com.pririrex.libs.commons.utils.IntentUtils;
import com.pririrex.resources.Font;
import com.pririrex.resources.ResUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Provides implementation for Rad Clock widgets.
 *
 */
public class RadClockAppWidgetProvider extends BaseAppWidgetProvider2 {

    /**
     * {@inheritDoc}
     */
    @Override
    protected AppWidgetsUpdater newAppWidgetsUpdater(final Context context, final int[] appWidgetIds) {
        // The runnable performs the whole update for the given ids when run; the theme is parsed
        // once in its constructor and shared by all of those ids.
        return new AppWidgetsUpdater(context, appWidgetIds);
    }

    @Override
    protected void deleteAppWidgetsSettings(final Context context, final int[] appWidgetIds) {
        // One asynchronous prefix delete per removed widget, which removes all its keys, including
        // the app shortcut.
        for (int appWidgetId : appWidgetIds) AppWidgetSettings.deleteSettingsAsync(context, appWidgetId);
    }


    private class AppWidgetsUpdater implements Runnable {

        private final Context mContext;
        private final int[] mAppWidgetIds;
        private final AppWidgetManager mAppWidgetManager;
        private final Theme mTheme;

        public AppWidgetsUpdater(final Context context, final int[] appWidgetIds) {
            mContext = context;
            mAppWidgetIds = appWidgetIds;
            mAppWidgetManager = AppWidgetManager.getInstance(mContext);
            mTheme = Theme.parse(context, R.style.Rc_36a5d950__AppWidgetTheme);
        }

        @Override
        public void run() {

            for (int appWidgetId : mAppWidgetIds) {
                // Placeholder ids are skipped, so no settings are read and no views are pushed for
                // them.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) continue;

                updateAppWidget(appWidgetId);
            }
        }

        private void updateAppWidget(final int appWidgetId) {
            final int appWidgetWidth;

            // The min-height option is in dp and is converted to pixels; the larger of that value
            // and the two-cell minimum width becomes the base size. Without options, the four-cell
            // width is used. Example: 180 dp at density 2 gives 360 px, which is used when it
            // exceeds the two-cell width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Bundle appWidgetOptions = mAppWidgetManager.getAppWidgetOptions(appWidgetId);
                if (appWidgetOptions != null) {
                    final int minAppWidgetHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT), mContext.getResources().getDisplayMetrics());
                    appWidgetWidth = Math.max(mContext.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_2_cells),
                            minAppWidgetHeightPx);

                } else {
                    appWidgetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells);
                }
            } else {
                appWidgetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_4_cells);
            }
            // Height is 1.4 times the base, and the bitmap width is height times the theme ratio,
            // clamped to at least 1 px because createBitmap rejects a zero width. For a base of
            // 200, height is 280, and a ratio of 0.5 gives a width of 140.
            final int appWidgetHeight = (int) (appWidgetWidth * 1.4f);

            final Bitmap bitmap = drawBitmap(appWidgetId, (int) Math.max(1f, appWidgetHeight * mTheme.widthRatio), appWidgetHeight);
            try {
                final RemoteViews views = new RemoteViews(mContext.getPackageName(),
                        R.layout.rc_36a5d950__app_widget__rad_clock);
                views.setViewVisibility(R.id.rc_36a5d950__progress_bar, View.GONE);
                views.setViewVisibility(R.id.rc_36a5d950__image, View.VISIBLE);
                views.setImageViewBitmap(R.id.rc_36a5d950__image, bitmap);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Uses the theme's selectable-item background so a tap on the widget shows
                    // feedback; it is applied only from HONEYCOMB on.
                    views.setInt(R.id.rc_36a5d950__root, "setBackgroundResource",
                            ResUtils.resolveAttribute(mContext, android.R.attr.selectableItemBackground));
                }

                final ComponentName appShortcut = AppWidgetSettings.getAppShortcut(mContext, appWidgetId);
                // Without a stored shortcut, a tap launches the date-settings intent instead.
                final Intent intentToLaunchApp = appShortcut != null ? AppShortcutService.newIntentToLaunchAppShortcut(mContext, appShortcut)
                        : AppShortcutService.newIntentToLaunchDateSettings(mContext);

                final PendingIntent pendingIntent;
                // From O on, the service intent is wrapped with getForegroundService because
                // starting background services is restricted there. Both branches use the same
                // immutable, update-current flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pendingIntent = PendingIntent.getForegroundService(mContext, 0, intentToLaunchApp, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    pendingIntent = PendingIntent.getService(mContext, 0, intentToLaunchApp, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                }
                views.setOnClickPendingIntent(R.id.rc_36a5d950__root, pendingIntent);

                // When shown, the settings icon opens this widget's settings screen and is dimmed
                // to alpha 85 of 255. setImageAlpha is used from JELLY_BEAN on, and the older
                // setAlpha before that.
                if (AppWidgetSettings.getShowSettingsButton(mContext, appWidgetId)) {
                    views.setOnClickPendingIntent(R.id.rc_36a5d950__image_settings,
                            BaseActivityAppWidgetSettings.IntentBuilder.newAppWidgetSettings(mContext,
                                    RadClockAppWidgetSettingsActivity.class, appWidgetId)
                                    .buildPendingIntent(0, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        views.setInt(R.id.rc_36a5d950__image_settings, "setImageAlpha",
                                AppWidgetSettings.IC_APP_WIDGET_SETTINGS_ALPHA);

                    } else {
                        views.setInt(R.id.rc_36a5d950__image_settings, "setAlpha",
                                AppWidgetSettings.IC_APP_WIDGET_SETTINGS_ALPHA);
                    }
                    views.setViewVisibility(R.id.rc_36a5d950__image_settings, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.rc_36a5d950__image_settings, View.GONE);
                }

                mAppWidgetManager.updateAppWidget(appWidgetId, views);
            } finally {
                // Recycled in finally, so the pixel memory is released even when building or
                // pushing the views throws.
                bitmap.recycle();
            }
        }

        /**
         * Drawing order matters for the blend modes. The border box comes first, then a rotated
         * band of it is cleared, then the weekday text is drawn into that band. The time digits
         * come last, placed behind everything already painted.
         */
        private Bitmap drawBitmap(final int appWidgetId, final int bitmapWidth, final int bitmapHeight) {
            final int borderColor = AppWidgetSettings.getBorderColor(mContext, appWidgetId, mTheme.borderColor);
            final int timeTextColor = AppWidgetSettings.getTimeTextColor(mContext, appWidgetId, mTheme.timeTextColor);
            final int dayTextColor = AppWidgetSettings.getDayTextColor(mContext, appWidgetId, mTheme.dayTextColor);

            int timeFontIndex = AppWidgetSettings.getTimeFontIndex(mContext, appWidgetId, mTheme.timeFontIndex);
            // A stored index outside the theme's font list, such as 9 with 6 fonts, falls back to
            // the theme default; the day font below is treated the same way.
            if (timeFontIndex < 0 || timeFontIndex >= mTheme.fonts.length) timeFontIndex = mTheme.timeFontIndex;

            final boolean time24HourFormat = AppWidgetSettings.isTime24HourFormat(mContext, appWidgetId);

            int dayFontIndex = AppWidgetSettings.getDayFontIndex(mContext, appWidgetId, mTheme.dayFontIndex);
            if (dayFontIndex < 0 || dayFontIndex >= mTheme.fonts.length) dayFontIndex = mTheme.dayFontIndex;

            final Font<Theme.FontData> timeFont = mTheme.fonts[timeFontIndex];
            final Typeface timeTypeface = timeFont.getTypeface(mContext);
            final Font<Theme.FontData> dayFont = mTheme.fonts[dayFontIndex];
            final Typeface dayTypeface = dayFont.getTypeface(mContext);

            final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new TextPaint();
            paint.setAntiAlias(true);
            final Rect rect = new Rect();
            final Matrix matrix = new Matrix();
            final Calendar calendar = Calendar.getInstance();

            // draw box
            final float boxWidth = mTheme.borderBoxWidthRatio * bitmapHeight;
            final float boxStrokeWidth = mTheme.borderHeightRatio * bitmapHeight;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(boxStrokeWidth);
            paint.setColor(borderColor);
            // Strokes are centred on the rectangle's edge, so each side is inset by half the
            // stroke and the box is centred horizontally. With width 140, box 120 and stroke 10,
            // the edges lie at 15 and 125, which paints pixels 10 to 130.
            canvas.drawRect(boxStrokeWidth / 2f + (bitmapWidth - boxWidth) / 2f, boxStrokeWidth / 2f,
                    boxStrokeWidth / 2f + (bitmapWidth - boxWidth) / 2f + boxWidth - boxStrokeWidth,
                    bitmapHeight - boxStrokeWidth / 2f, paint);

            // day
            final String dayText = new SimpleDateFormat("EEEE").format(calendar.getTime()).toLowerCase();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dayTextColor);
            paint.setTypeface(dayTypeface);
            // initialize text size
            float dayTextSize = 5;
            paint.setTextSize(dayTextSize);
            // iteratively resize text
            while ((paint.measureText(dayText) + dayTextSize * dayFont.paddingRight) < bitmapWidth) {
                paint.setTextSize(++dayTextSize);
            }
            paint.getTextBounds(dayText, 0, dayText.length(), rect);
            final Bitmap dayTextBitmap = Bitmap.createBitmap((int) (paint.measureText(dayText)
                    + dayTextSize * dayFont.paddingRight), rect.height(), Bitmap.Config.ARGB_8888);
            try {
                final Path rotateRectangle = new Path();
                // A band twice the text bitmap's width, and taller by the font's vertical padding
                // ratio, is rotated about its centre and centred on the canvas. Clipping to it and
                // drawing transparent with SRC_IN clears the border inside the band, breaking the
                // box line where the weekday crosses it.
                final RectF rectHitMask = new RectF(0, 0, dayTextBitmap.getWidth() * 2f,
                        dayTextBitmap.getHeight() * (1f + dayFont.data.dayTextVerticalPaddingRatio));
                rotateRectangle.addRect(rectHitMask, Path.Direction.CW);

                final Matrix rotateDayText = new Matrix();
                rotateDayText.setRotate(mTheme.dayTextRotationInDegree, rectHitMask.width() / 2, rectHitMask.height() / 2);
                rotateDayText.postTranslate((bitmapWidth - rectHitMask.width()) / 2,
                        (bitmapHeight - rectHitMask.height()) / 2);
                rotateRectangle.transform(rotateDayText);
                canvas.save();
                canvas.clipPath(rotateRectangle);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                // Restoring drops the clip, so the later drawing can reach the whole canvas.
                canvas.restore();
                // The baseline is the bitmap's bottom edge plus dy times the size, and x is dx
                // times the size, so both offsets scale with the text.
                new Canvas(dayTextBitmap).drawText(dayText, dayTextSize * dayFont.dx,
                        dayTextBitmap.getHeight() + dayTextSize * dayFont.dy, paint);

                // Uses the same angle and centring as the cleared band, so the text lands inside
                // the gap.
                matrix.setRotate(mTheme.dayTextRotationInDegree, dayTextBitmap.getWidth() / 2f, dayTextBitmap.getHeight() / 2f);
                matrix.postTranslate((bitmapWidth - dayTextBitmap.getWidth()) / 2f,
                        (bitmapHeight - dayTextBitmap.getHeight()) / 2f);
                canvas.drawBitmap(dayTextBitmap, matrix, paint);
            } finally {
                dayTextBitmap.recycle();
            }

            // time
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(timeTextColor);
            paint.setTypeface(timeTypeface);
            // DST_OVER paints the digits only where the canvas is still transparent, so they
            // appear behind the border and weekday instead of covering them.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

            int hourInt;
            // 12-hour mode maps HOUR's 0 to 12: 00:30 shows "12" and 13:05 shows "01". 24-hour
            // mode uses 0 to 23, and both are zero-padded to two digits.
            if (time24HourFormat) {
                hourInt = calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                hourInt = calendar.get(Calendar.HOUR);
                if (hourInt == 0) hourInt = 12;
            }
            final String hourText= String.format("%02d", hourInt);
            final String minuteText= String.format("%02d", calendar.get(Calendar.MINUTE));
            float timeTextSize = 5;
            // Because the size is raised before each measure, the first size tried is 6. Growth
            // stops once the wider of the hour and minute text, plus padding, reaches half the box
            // width, so both strings share one size.
            do { // grow text until it fills half of the box width
                paint.setTextSize(++timeTextSize);
            } while ((Math.max(paint.measureText(hourText),
                    paint.measureText(minuteText))
                    + timeTextSize * timeFont.paddingRight) < (boxWidth / 2f));
            float textWidth = paint.measureText(hourText) + timeTextSize * timeFont.paddingRight;
            paint.getTextBounds(hourText, 0, hourText.length(), rect);
            // Each string is centred by its own width. The hour baseline sits the top padding plus
            // its bounds height below the top, and the minute baseline sits the same padding above
            // the bottom; both are shifted by the font's dy offsets.
            canvas.drawText(hourText,
                    (bitmapWidth - textWidth) / 2 + timeTextSize * timeFont.dx,
                    mTheme.timeTextTopPaddingRatio * bitmapHeight + rect.height()
                            + timeTextSize * (timeFont.dy + timeFont.data.timeTextDy),
                    paint);
            textWidth = paint.measureText(minuteText) + timeTextSize * timeFont.paddingRight;
            paint.getTextBounds(minuteText, 0, minuteText.length(), rect);
            canvas.drawText(minuteText,
                    (bitmapWidth - textWidth) / 2 + timeTextSize * timeFont.dx,
                    bitmapHeight - mTheme.timeTextTopPaddingRatio * bitmapHeight
                            + timeTextSize * (timeFont.dy + timeFont.data.timeTextDy),
                    paint);

            return bitmap;
        }
    }

}
