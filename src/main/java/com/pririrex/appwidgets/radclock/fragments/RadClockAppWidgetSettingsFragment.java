/*
 * Lets the user edit a clock app widget's fonts, text and border colors, time format, tap shortcut
 * and settings-button visibility, keeping each edit in a pending settings bundle rather than
 * writing it to the widget at once. onCreateView looks up the controls and onViewCreated fills
 * them, preferring a pending value over the widget's stored AppWidgetSettings value, with the
 * parsed Theme as default, before attaching listeners. Spinner, switch and toolbar listeners put
 * the new value in the bundle and call saveSettings. Color swatches and the activity picker open
 * dialogs whose results come back through fad7Messenger, told apart by task id. The static
 * commitSettings later copies every pending key into AppWidgetSettings for one widget id.
 */
package com.pririrex.appwidgets.radclock.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.pririrex.appwidgets.radclock.R;
import com.pririrex.appwidgets.radclock.RadClock;
import com.pririrex.appwidgets.radclock.providers.AppWidgetSettings;
import com.pririrex.appwidgets.radclock.utils.Theme;
import com.pririrex.libs.commons.fragments.BaseAppWidgetSettingsFragment;
import com.pririrex.libs.commons.fragments.ColorPickerDialog;
import com.pririrex.libs.commons.fragments.FragmentActivityPicker;
import com.pririrex.libs.commons.utils.Spinners;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

public class RadClockAppWidgetSettingsFragment extends BaseAppWidgetSettingsFragment
        implements MessengerProvider<Fad7> {

    private static final String CLASSNAME = RadClockAppWidgetSettingsFragment.class.getName();
    /**
     * Task ids handed to the dialogs and read back with getTaskId in fad7Messenger's handler to
     * tell a color result from an activity-pick result, so the two must stay distinct.
     */
    private static final int TASK_ID__COLOR_SELECTION = 0;
    private static final int TASK_ID__PICK_ACTIVITY = 1;
    /**
     * Argument key under which the clicked swatch's view id is stored in the color dialog's
     * arguments, so the handler knows which of the three colors a picked value belongs to.
     */
    private static final String EXTRA_COMMAND_VIEW_ID = CLASSNAME + ".COMMAND_VIEW_ID";

    /**
     * Bundle keys shared by onViewCreated, the listeners, the handler and commitSettings; a key
     * written under one name and read under another would silently fall back to the stored widget
     * value.
     */
    private static final String SETTING__TIME__FONT_INDEX = "time.font_index";
    private static final String SETTING__TIME__TEXT_COLOR = "time.text_color";
    private static final String SETTING__TIME__24_HOUR_FORMAT = "time.24_hour_format";
    private static final String SETTING__DAY__FONT_INDEX = "day.font_index";
    private static final String SETTING__DAY__TEXT_COLOR = "day.text_color";
    private static final String SETTING__BORDER_COLOR = "border.color";
    private static final String SETTING__APP_SHORTCUT = "app_shortcut";
    private static final String SETTING__SHOW_SETTINGS_BUTTON = "show_settings_button";

    private Spinner mSpinnerDayFonts;
    private Spinner mSpinnerTimeFonts;
    private CompoundButton switchUse24HourFormat;
    private ImageView mImageBorderColor;
    private ImageView mImageDayTextColor;
    private ImageView mImageTimeTextColor;
    private Toolbar toolbarShortcut;
    private CompoundButton switchShowSettingsButton;
    /**
     * Parsed in onViewCreated and read by the swatch click listener for default colors, so no
     * swatch click can be handled before onViewCreated has run.
     */
    private Theme mTheme;

    /**
     * Copies only the keys present in the pending bundle, so an untouched setting keeps the
     * widget's stored value; for example, if only the border color was changed, setBorderColor is
     * the sole call. A null bundle means nothing to commit and returns at once.
     */
    public static void commitSettings(@NonNull Activity activity, final int appWidgetId) {
        final var settings = BaseAppWidgetSettingsFragment.getSettings(activity, CLASSNAME);
        if (settings == null)
            return;

        if (settings.containsKey(SETTING__TIME__FONT_INDEX))
            AppWidgetSettings.setTimeFontIndex(activity, appWidgetId,
                    settings.getInt(SETTING__TIME__FONT_INDEX));
        if (settings.containsKey(SETTING__TIME__TEXT_COLOR))
            AppWidgetSettings.setTimeTextColor(activity, appWidgetId,
                    settings.getInt(SETTING__TIME__TEXT_COLOR));
        if (settings.containsKey(SETTING__TIME__24_HOUR_FORMAT))
            AppWidgetSettings.setTime24HourFormat(activity, appWidgetId,
                    settings.getBoolean(SETTING__TIME__24_HOUR_FORMAT));
        if (settings.containsKey(SETTING__DAY__FONT_INDEX))
            AppWidgetSettings.setDayFontIndex(activity, appWidgetId,
                    settings.getInt(SETTING__DAY__FONT_INDEX));
        if (settings.containsKey(SETTING__DAY__TEXT_COLOR))
            AppWidgetSettings.setDayTextColor(activity, appWidgetId,
                    settings.getInt(SETTING__DAY__TEXT_COLOR));
        if (settings.containsKey(SETTING__BORDER_COLOR))
            AppWidgetSettings.setBorderColor(activity, appWidgetId,
                    settings.getInt(SETTING__BORDER_COLOR));
        // Bundle.containsKey is true even for a key mapped to null, so a shortcut cleared by the
        // date_time action reaches setAppShortcut as null instead of being skipped.
        if (settings.containsKey(SETTING__APP_SHORTCUT))
            AppWidgetSettings.setAppShortcut(activity, appWidgetId,
                    settings.getParcelable(SETTING__APP_SHORTCUT));
        if (settings.containsKey(SETTING__SHOW_SETTINGS_BUTTON))
            AppWidgetSettings.setShowSettingsButton(activity, appWidgetId,
                    settings.getBoolean(SETTING__SHOW_SETTINGS_BUTTON));
    }

    /**
     * Returns CLASSNAME, the same id that commitSettings passes to the static getSettings, so both
     * look up one and the same pending bundle.
     */
    @Nullable
    @Override
    protected Object getSettingsId() {
        return CLASSNAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and caches the controls; every value and listener is set later in
        // onViewCreated, which depends on these fields being non-null.
        final var v = inflater.inflate(
                R.layout.rc_36a5d950__fragment__rad_clock_app_widget_settings
                , container, false);

        mSpinnerDayFonts = v.findViewById(R.id.rc_36a5d950__spinner__day_fonts);
        mSpinnerTimeFonts = v.findViewById(R.id.rc_36a5d950__spinner__time_fonts);
        switchUse24HourFormat = v.findViewById(R.id.rc_36a5d950__switch__use_24_hour_format);
        mImageBorderColor = v.findViewById(R.id.rc_36a5d950__image__border_color);
        mImageDayTextColor = v.findViewById(R.id.rc_36a5d950__image__day_text_color);
        mImageTimeTextColor = v.findViewById(R.id.rc_36a5d950__image__time_text_color);
        toolbarShortcut = v.findViewById(R.id.rc_36a5d950__toolbar__shortcut);
        switchShowSettingsButton = v.findViewById(R.id.rc_36a5d950__switch__app_widget_button_settings);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Must run before any listener is attached, because the swatch click listener reads the
        // theme's default colors from mTheme.
        mTheme = Theme.parse(getContext(), R.style.Rc_36a5d950__AppWidgetTheme);

        //-- Update views --//
        final var settings = getSettings();
        final var appWidgetId = getAppWidgetId();

        //noinspection ConstantConditions
        mSpinnerDayFonts.setAdapter(Spinners.newSimpleArrayAdapter(
                getContext(), mTheme.fonts));
        //noinspection ConstantConditions
        mSpinnerDayFonts.setSelection(settings.containsKey(SETTING__DAY__FONT_INDEX) ?
                        settings.getInt(SETTING__DAY__FONT_INDEX)
                        : AppWidgetSettings.getDayFontIndex(
                        getContext(), appWidgetId, mTheme.dayFontIndex), false);
        // The listener is attached only after the initial selection has been restored from
        // settings.
        mSpinnerDayFonts.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);
        //noinspection ConstantConditions
        mSpinnerTimeFonts.setAdapter(Spinners.newSimpleArrayAdapter(
                getContext(), mTheme.fonts));
        //noinspection ConstantConditions
        mSpinnerTimeFonts.setSelection(settings.containsKey(SETTING__TIME__FONT_INDEX) ?
                        settings.getInt(SETTING__TIME__FONT_INDEX)
                        : AppWidgetSettings.getTimeFontIndex(
                        getContext(), appWidgetId, mTheme.timeFontIndex), false);
        mSpinnerTimeFonts.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);
        // The swatch shows the color as a plain ColorDrawable; the handler replaces this drawable
        // when a new color is picked, so the preview tracks the pending value.
        mImageTimeTextColor.setImageDrawable(new ColorDrawable(
                //noinspection ConstantConditions
                settings.containsKey(SETTING__TIME__TEXT_COLOR) ?
                        settings.getInt(SETTING__TIME__TEXT_COLOR)
                        : AppWidgetSettings.getTimeTextColor(
                        getContext(), appWidgetId, mTheme.timeTextColor)));
        mImageTimeTextColor.setOnClickListener(mCmdViewsOnClickListener);
        // Unlike the font and color getters, isTime24HourFormat is given no theme default here.
        switchUse24HourFormat.setChecked(settings.containsKey(SETTING__TIME__24_HOUR_FORMAT)
                ? settings.getBoolean(SETTING__TIME__24_HOUR_FORMAT)
                //noinspection ConstantConditions
                : AppWidgetSettings.isTime24HourFormat(getContext(), appWidgetId));
        switchUse24HourFormat.setOnCheckedChangeListener(switchesOnCheckedChangeListener);
        mImageDayTextColor.setImageDrawable(new ColorDrawable(
                //noinspection ConstantConditions
                settings.containsKey(SETTING__DAY__TEXT_COLOR) ?
                        settings.getInt(SETTING__DAY__TEXT_COLOR)
                        : AppWidgetSettings.getDayTextColor(
                        getContext(), appWidgetId, mTheme.dayTextColor)));
        mImageDayTextColor.setOnClickListener(mCmdViewsOnClickListener);
        mImageBorderColor.setImageDrawable(new ColorDrawable(
                //noinspection ConstantConditions
                settings.containsKey(SETTING__BORDER_COLOR) ?
                        settings.getInt(SETTING__BORDER_COLOR)
                        : AppWidgetSettings.getBorderColor(
                        getContext(), appWidgetId, mTheme.borderColor)));
        mImageBorderColor.setOnClickListener(mCmdViewsOnClickListener);
        // The menu must be inflated before updateAppShortcutDisplayName, which looks up the
        // date_time item in it.
        toolbarShortcut.inflateMenu(R.menu.rc_36a5d950__fragment__rad_clock_app_widget_settings__toolbar__shortcut);
        toolbarShortcut.setOnMenuItemClickListener(toolbarShortcutOnMenuItemClickListener);
        updateAppShortcutDisplayName();
        switchShowSettingsButton.setChecked(settings.containsKey(SETTING__SHOW_SETTINGS_BUTTON) ?
                settings.getBoolean(SETTING__SHOW_SETTINGS_BUTTON)
                //noinspection ConstantConditions
                : AppWidgetSettings.getShowSettingsButton(getContext(), appWidgetId));
        switchShowSettingsButton.setOnCheckedChangeListener(switchesOnCheckedChangeListener);
    }

    /**
     * One listener serves both font spinners, choosing the key from the parent's view id and
     * storing the selected position as the font index.
     */
    private final AdapterView.OnItemSelectedListener mSpinnersOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final var viewId = parent.getId();
            final var settings = getSettings();

            if (viewId == R.id.rc_36a5d950__spinner__day_fonts) {
                //noinspection ConstantConditions
                settings.putInt(SETTING__DAY__FONT_INDEX, position);
            } else if (viewId == R.id.rc_36a5d950__spinner__time_fonts) {
                //noinspection ConstantConditions
                settings.putInt(SETTING__TIME__FONT_INDEX, position);
            }

            // Runs even when the id matches neither spinner, then merely writing back the bundle
            // unchanged.
            saveSettings(settings);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shared by both switches; the view id decides whether the checked state goes to the 24-hour
     * key or the settings-button key.
     */
    private final CompoundButton.OnCheckedChangeListener switchesOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final var settings = getSettings();
            final var viewId = buttonView.getId();

            if (viewId == R.id.rc_36a5d950__switch__use_24_hour_format) {
                //noinspection ConstantConditions
                settings.putBoolean(SETTING__TIME__24_HOUR_FORMAT, isChecked);
            } else if (viewId == R.id.rc_36a5d950__switch__app_widget_button_settings) {
                //noinspection ConstantConditions
                settings.putBoolean(SETTING__SHOW_SETTINGS_BUTTON, isChecked);
            }

            saveSettings(settings);
        }
    };

    /**
     * Sets the toolbar title from the pending shortcut, or from the widget's stored one if no key
     * is pending.
     */
    private void updateAppShortcutDisplayName() {
        final var menuItem = toolbarShortcut.getMenu().findItem(R.id.rc_36a5d950__action__date_time);
        final var settings = getSettings();
        final ComponentName name = settings.containsKey(SETTING__APP_SHORTCUT) ?
                settings.getParcelable(SETTING__APP_SHORTCUT)
                //noinspection ConstantConditions
                : AppWidgetSettings.getAppShortcut(getContext(), getAppWidgetId());

        // No shortcut: the title falls back to the date_time item's own title and that item is
        // hidden, since there is nothing to clear.
        if (name == null) {
            toolbarShortcut.setTitle(menuItem.getTitle());
            //noinspection ConstantConditions
            menuItem.setVisible(false);
        } else {
            // With a shortcut set, the date_time item is shown so the user can clear it, and the
            // title becomes the activity's label.
            menuItem.setVisible(true);

            CharSequence activityName;
            try {
                //noinspection ConstantConditions
                activityName = getContext().getPackageManager()
                        .getActivityInfo(name, 0)
                        //noinspection ConstantConditions
                        .loadLabel(getContext().getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(RadClock.TAG, e.getMessage(), e);
                // An activity that can no longer be resolved is logged and shown with an
                // HTML-formatted not-found text in place of a label.
                activityName = Html.fromHtml(getString(R.string.rc_36a5d950__html__app_not_found));
            }
            toolbarShortcut.setTitle(activityName);
        }
    }

    /**
     * Returning true marks the click handled; any other menu item returns false.
     */
    private final Toolbar.OnMenuItemClickListener toolbarShortcutOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final var itemId = item.getItemId();

            if (itemId == R.id.rc_36a5d950__action__pick_activity) {
                // The picker is given this fragment and TASK_ID__PICK_ACTIVITY; its result arrives
                // in fad7Messenger under that task id.
                final var fragment = new FragmentActivityPicker(
                        RadClockAppWidgetSettingsFragment.this, TASK_ID__PICK_ACTIVITY);
                fragment.show(getFragmentManager());
                return true;
            } else if (itemId == R.id.rc_36a5d950__action__date_time) {
                // Clearing puts an explicit null rather than removing the key, so the pending null
                // overrides the stored shortcut both in updateAppShortcutDisplayName and in
                // commitSettings.
                final var settings = getSettings();
                settings.putParcelable(SETTING__APP_SHORTCUT, null);
                saveSettings(settings);
                updateAppShortcutDisplayName();
                return true;
            }

            return false;
        }
    };

    /**
     * Shared by the three color swatches; the clicked view id picks which color seeds the dialog,
     * using the same pending-then-stored-then-theme precedence as onViewCreated.
     */
    private final View.OnClickListener mCmdViewsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final var viewId = v.getId();
            final var settings = RadClockAppWidgetSettingsFragment.this.getSettings();
            final var appWidgetId = RadClockAppWidgetSettingsFragment.this.getAppWidgetId();
            // Stays null for an unknown view id, which in turn skips opening the dialog.
            Integer initialColor = null;

            if (viewId == R.id.rc_36a5d950__image__time_text_color) {
                initialColor = settings.containsKey(SETTING__TIME__TEXT_COLOR) ?
                        //noinspection ConstantConditions
                        settings.getInt(SETTING__TIME__TEXT_COLOR)
                        //noinspection ConstantConditions
                        : AppWidgetSettings.getTimeTextColor(getContext(), appWidgetId, mTheme.timeTextColor);
            } else if (viewId == R.id.rc_36a5d950__image__day_text_color) {
                initialColor = settings.containsKey(SETTING__DAY__TEXT_COLOR) ?
                        //noinspection ConstantConditions
                        settings.getInt(SETTING__DAY__TEXT_COLOR)
                        //noinspection ConstantConditions
                        : AppWidgetSettings.getDayTextColor(getContext(), appWidgetId, mTheme.dayTextColor);
            } else if (viewId == R.id.rc_36a5d950__image__border_color) {
                initialColor = settings.containsKey(SETTING__BORDER_COLOR) ?
                        //noinspection ConstantConditions
                        settings.getInt(SETTING__BORDER_COLOR)
                        //noinspection ConstantConditions
                        : AppWidgetSettings.getBorderColor(getContext(), appWidgetId, mTheme.borderColor);
            }

            if (initialColor != null) {
                // The swatch's view id is put into the arguments of the dialog that show returns,
                // and the handler reads it back from fad7.getArguments() under
                // EXTRA_COMMAND_VIEW_ID. addMessengerProviders makes this fragment the source of
                // the messenger for the result.
                new ColorPickerDialog()
                        .setInitialColor(initialColor)
                        .setTaskId(TASK_ID__COLOR_SELECTION)
                        .addMessengerProviders(RadClockAppWidgetSettingsFragment.this)
                        .setPositiveButton(android.R.string.ok)
                        .setNegativeButton(android.R.string.cancel)
                        .show(getFragmentManager())
                        .getArguments()
                        .putInt(EXTRA_COMMAND_VIEW_ID, viewId);
            }
        }
    };

    @NonNull
    @Override
    public Messenger getMessenger(@NonNull Fad7 key) {
        // The same messenger is returned whatever key is given, so every dialog result lands in
        // one handler and is sorted there by task id.
        return fad7Messenger;
    }

    private final Messenger fad7Messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The result object is carried in msg.obj; its task id picks the branch and msg.what
            // says whether a value was actually chosen.
            final var fad7 = (Fad7) msg.obj;

            switch (fad7.getTaskId()) {
                case TASK_ID__COLOR_SELECTION:
                    // Only a message whose what is MSG_COLOR_PICKED stores the color. Any other result leaves
                    // the settings and swatches alone.
                    if (msg.what == ColorPickerDialog.MSG_COLOR_PICKED) {
                        // Routes the picked color (value index 0) to the swatch whose id was
                        // stored when the dialog opened: it updates both the pending key and that
                        // swatch's drawable.
                        final var viewId = fad7.getArguments().getInt(EXTRA_COMMAND_VIEW_ID);
                        //noinspection ConstantConditions
                        final var selectedColor = fad7.getIntValue(0);
                        final var settings = getSettings();

                        if (viewId == R.id.rc_36a5d950__image__time_text_color) {
                            settings.putInt(SETTING__TIME__TEXT_COLOR, selectedColor);
                            mImageTimeTextColor.setImageDrawable(new ColorDrawable(selectedColor));
                        } else if (viewId == R.id.rc_36a5d950__image__day_text_color) {
                            settings.putInt(SETTING__DAY__TEXT_COLOR, selectedColor);
                            mImageDayTextColor.setImageDrawable(new ColorDrawable(selectedColor));
                        } else if (viewId == R.id.rc_36a5d950__image__border_color) {
                            settings.putInt(SETTING__BORDER_COLOR, selectedColor);
                            mImageBorderColor.setImageDrawable(new ColorDrawable(selectedColor));
                        }

                        saveSettings(settings);
                    }
                    break; // END TASK_ID__COLOR_SELECTION
                case TASK_ID__PICK_ACTIVITY:
                    // Only a completed pick stores the component name, then refreshes the toolbar
                    // title so it shows the new activity's label.
                    if (msg.what == FragmentActivityPicker.MSG_ACTIVITY_PICKED) {
                        final var settings = getSettings();
                        settings.putParcelable(SETTING__APP_SHORTCUT,
                                //noinspection ConstantConditions
                                fad7.getArguments().getParcelable(
                                        FragmentActivityPicker.EXTRA_ACTIVITY_COMPONENT_NAME));
                        saveSettings(settings);
                        updateAppShortcutDisplayName();
                    }
                    break; // END TASK_ID__PICK_ACTIVITY
            }
        }
    });
}
