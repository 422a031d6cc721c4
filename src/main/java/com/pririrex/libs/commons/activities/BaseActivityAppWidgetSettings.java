package com.pririrex.libs.commons.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toolbar;

import com.pririrex.libs.commons.R;

/**
 * Base of the app widget settings screens. A subclass gives its theme, layout and fragment to
 * {@link #assignIntentBuilder()} before calling {@code super.onCreate()}, which applies them. The
 * result always carries the app widget id.
 */
public class BaseActivityAppWidgetSettings extends Activity {

    private Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(builder.theme);
        super.onCreate(savedInstanceState);
        // Leaving by Back is a cancel.
        setResult(RESULT_CANCELED, newResultData());

        setContentView(builder.layoutId);
        if (builder.useToolbarAsActionBar)
            setActionBar((Toolbar) findViewById(R.id.nw_commons__toolbar));
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(builder.fragmentContainerId,
                            Fragment.instantiate(this, builder.fragmentClass.getName(), builder.fragmentArgs))
                    .commit();
    }

    /**
     * @return the app widget id this screen is for, or {@link AppWidgetManager#INVALID_APPWIDGET_ID}
     */
    protected int getAppWidgetId() {
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    protected Context getContext() {
        return this;
    }

    /**
     * @return the builder that {@code onCreate()} applies
     */
    protected Builder assignIntentBuilder() {
        builder = new Builder();
        return builder;
    }

    protected void finishWithResultOk() {
        setResult(RESULT_OK, newResultData());
        finish();
    }

    protected void finishWithResultCancelled() {
        setResult(RESULT_CANCELED, newResultData());
        finish();
    }

    private Intent newResultData() {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
    }

    /**
     * What the screen is made of.
     */
    public static class Builder {
        private boolean useToolbarAsActionBar;
        private int layoutId;
        private Class<? extends Fragment> fragmentClass;
        private int fragmentContainerId;
        private Bundle fragmentArgs;
        private int theme;

        /**
         * The layout's view {@code nw_commons__toolbar} becomes the action bar.
         */
        public Builder setUseToolbarAsActionBar() {
            useToolbarAsActionBar = true;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setFragment(Class<? extends Fragment> fragmentClass, int containerId, Bundle args) {
            this.fragmentClass = fragmentClass;
            fragmentContainerId = containerId;
            fragmentArgs = args;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }
    }

    /**
     * Builds intents that open a settings screen.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context, Class<? extends Activity> activityClass) {
            this.context = context;
            intent = new Intent(context, activityClass);
        }

        /**
         * Creates a builder for the configure intent of the app widget. Its data Uri differs per
         * widget, so the PendingIntents of two widgets don't match.
         *
         * @see AppWidgetManager#ACTION_APPWIDGET_CONFIGURE
         */
        public static IntentBuilder newAppWidgetSettings(Context context,
                                                         Class<? extends Activity> activityClass,
                                                         int appWidgetId) {
            final IntentBuilder ret = new IntentBuilder(context, activityClass);
            ret.intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .setData(new Uri.Builder().authority(activityClass.getName())
                            .appendPath(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                            .appendPath(Integer.toString(appWidgetId))
                            .build());
            return ret;
        }

        /**
         * @return a new intent
         */
        public Intent build() {
            return new Intent(intent);
        }

        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            return PendingIntent.getActivity(context, requestCode, build(), flags);
        }
    }
}
