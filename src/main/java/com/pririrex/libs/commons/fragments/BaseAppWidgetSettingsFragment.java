package com.pririrex.libs.commons.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

/**
 * Base of the app widget settings fragments. Edits are staged in a Bundle per settings id, kept in
 * the activity's intent, so they last as long as the activity, until the screen commits them.
 */
public abstract class BaseAppWidgetSettingsFragment extends Fragment {

    private static final String CLASSNAME = BaseAppWidgetSettingsFragment.class.getName();

    /**
     * Argument: the app widget id.
     */
    public static final String EXTRA_APP_WIDGET_ID = CLASSNAME + ".APP_WIDGET_ID";

    private static final String EXTRA_SETTINGS_PREFIX = CLASSNAME + ".SETTINGS.";

    /**
     * @return the staged settings of that id, or {@code null} when nothing was staged
     */
    public static Bundle getSettings(Activity activity, Object settingsId) {
        return activity.getIntent().getBundleExtra(EXTRA_SETTINGS_PREFIX + settingsId);
    }

    /**
     * @return the id that the staged settings of this fragment are kept under
     */
    protected abstract Object getSettingsId();

    protected int getAppWidgetId() {
        return getArguments().getInt(EXTRA_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * @return the staged settings, or a new empty Bundle
     */
    protected Bundle getSettings() {
        final Bundle settings = getSettings(getActivity(), getSettingsId());
        return settings != null ? settings : new Bundle();
    }

    protected void saveSettings(Bundle settings) {
        getActivity().getIntent().putExtra(EXTRA_SETTINGS_PREFIX + getSettingsId(), settings);
    }
}
