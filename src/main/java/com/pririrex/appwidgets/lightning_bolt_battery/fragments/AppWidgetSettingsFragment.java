/*
 * Fragment where the user edits one widget's outline colour and visibility, background-line colour
 * and visibility, and foreground colour. Edits are not written to AppWidgetsSettings directly.
 * They are staged in the bundle from getSettings() and kept with saveSettings(), and
 * commitSettings, called when the activity's OK button is pressed, copies each staged key into
 * storage. Each control shows the staged value if one exists; otherwise it shows the stored value,
 * and for colours that falls back to the Theme default. Tapping a colour row opens a
 * ColorPickerDialog tagged with that row's view ID, and the picked colour comes back as a message
 * to fad7Messenger, which stages it and repaints the swatch. The two visibility switches are
 * coupled so that both cannot be off.
 */
package com.pririrex.appwidgets.lightning_bolt_battery.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.pririrex.appwidgets.lightning_bolt_battery.R;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.AppWidgetsSettings;
import com.pririrex.appwidgets.lightning_bolt_battery.utils.Theme;
import com.pririrex.libs.commons.fragments.BaseAppWidgetSettingsFragment;
import com.pririrex.libs.commons.fragments.ColorPickerDialog;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

public class AppWidgetSettingsFragment extends BaseAppWidgetSettingsFragment
        implements MessengerProvider<Fad7> {

    /**
     * Serves as the settings ID returned by getSettingsId, as the key commitSettings uses to look
     * up the staged bundle, and as the prefix of EXTRA_COMMAND_VIEW_ID.
     */
    private static final String CLASSNAME = AppWidgetSettingsFragment.class.getName();

    ////////////////////////////////////////
    ////////// PRIVATE SECTION /////////////
    ////////////////////////////////////////

    private static final String BUNDLE_KEY__SETTINGS__OUTLINE_COLOR = "outline_color";
    /**
     * Keys of the staged bundle. A missing key means the user has not touched that setting, so
     * commitSettings leaves the stored value as it is.
     */
    private static final String BUNDLE_KEY__SETTINGS__OUTLINE_VISIBLE = "outline_visible";
    private static final String BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR = "bgr_lines_color";
    private static final String BUNDLE_KEY__SETTINGS__BGR_LINES_VISIBLE = "bgr_lines_visible";
    private static final String BUNDLE_KEY__SETTINGS__FGR_COLOR = "fgr_color";

    ////////////////////////////////////////
    //////////// TASK IDS //////////////////
    ////////////////////////////////////////

    private static final int TASK_ID__COLOR_SELECTION = 0;

    /**
     * Stored in the colour dialog's arguments so the returned colour can be routed to the row that
     * opened the dialog.
     */
    private static final String EXTRA_COMMAND_VIEW_ID = CLASSNAME + ".COMMAND_VIEW_ID";

    /**
     * Reads the staged bundle under CLASSNAME and writes only the keys it contains to persistent
     * storage for this widget. If nothing was ever staged the bundle is null, and the method
     * returns without writing anything.
     */
    public static void commitSettings(Activity activity, int appWidgetId) {
        final Bundle settings = getSettings(activity, CLASSNAME);
        if (settings == null) return;

        if (settings.containsKey(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR))
            AppWidgetsSettings.setOutlineColor(activity, appWidgetId,
                    settings.getInt(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR));

        if (settings.containsKey(BUNDLE_KEY__SETTINGS__OUTLINE_VISIBLE))
            AppWidgetsSettings.setOutlineVisible(activity, appWidgetId,
                    settings.getBoolean(BUNDLE_KEY__SETTINGS__OUTLINE_VISIBLE));

        if (settings.containsKey(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR))
            AppWidgetsSettings.setBgrLinesColor(activity, appWidgetId,
                    settings.getInt(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR));

        if (settings.containsKey(BUNDLE_KEY__SETTINGS__BGR_LINES_VISIBLE))
            AppWidgetsSettings.setBgrLinesVisible(activity, appWidgetId,
                    settings.getBoolean(BUNDLE_KEY__SETTINGS__BGR_LINES_VISIBLE));

        if (settings.containsKey(BUNDLE_KEY__SETTINGS__FGR_COLOR))
            AppWidgetsSettings.setFgrColor(activity, appWidgetId,
                    settings.getInt(BUNDLE_KEY__SETTINGS__FGR_COLOR));
    }/* commitSettings() */

    @Override
    protected Object getSettingsId() {
        // Must match the ID that commitSettings passes to getSettings, or committed edits would
        // never be found.
        return CLASSNAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.lbb_49b929ad__fragment__app_widget_settings,
                container, false);
        imageOutlineColor = ret.findViewById(R.id.lbb_49b929ad__image__outline__color);
        imageBgrLinesColor = ret.findViewById(R.id.lbb_49b929ad__image__bgr_lines__color);
        imageFgrColor = ret.findViewById(R.id.lbb_49b929ad__image__fgr__color);
        switchOutline = ret.findViewById(R.id.lbb_49b929ad__switch__outline);
        switchBgrLines = ret.findViewById(R.id.lbb_49b929ad__switch__bgr_lines);

        return ret;
    }/* onCreateView() */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme is parsed before the colour fallbacks below read it. The click listener reads
        // it later as well, so it must be set before any row can be tapped.
        theme = Theme.parse(getContext(), R.style.Lbb_49b929ad__AppWidget_Theme);

        // For each control, a staged value takes precedence over the stored per-widget value.
        final Bundle settings = getSettings();
        final int appWidgetId = getAppWidgetId();

        imageOutlineColor.setImageDrawable(
                new ColorDrawable(
                        settings.containsKey(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR)
                                ? settings.getInt(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR)
                                : AppWidgetsSettings.getOutlineColor(getContext(), appWidgetId,
                                theme.outlineColor)));
        view.findViewById(R.id.lbb_49b929ad__view_group__outline__color)
                .setOnClickListener(cmdViewsOnClickListener);
        // The initial state is set before the listener is attached, so showing the current value
        // neither stages a setting nor triggers the switch coupling.
        switchOutline.setChecked(settings.containsKey(BUNDLE_KEY__SETTINGS__OUTLINE_VISIBLE)
                ? settings.getBoolean(BUNDLE_KEY__SETTINGS__OUTLINE_VISIBLE)
                : AppWidgetsSettings.isOutlineVisible(getContext(), appWidgetId));
        switchOutline.setOnCheckedChangeListener(switchesOnCheckedChangeListener);

        imageBgrLinesColor.setImageDrawable(
                new ColorDrawable(
                        settings.containsKey(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR)
                                ? settings.getInt(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR)
                                : AppWidgetsSettings.getBgrLinesColor(getContext(), appWidgetId, theme.bgrLinesColor)));
        view.findViewById(R.id.lbb_49b929ad__view_group__bgr_lines__color)
                .setOnClickListener(cmdViewsOnClickListener);
        switchBgrLines.setChecked(
                settings.containsKey(BUNDLE_KEY__SETTINGS__BGR_LINES_VISIBLE)
                        ? settings.getBoolean(BUNDLE_KEY__SETTINGS__BGR_LINES_VISIBLE)
                        : AppWidgetsSettings.isBgrLinesVisible(getContext(), appWidgetId));
        switchBgrLines.setOnCheckedChangeListener(switchesOnCheckedChangeListener);

        imageFgrColor.setImageDrawable(
                new ColorDrawable(
                        settings.containsKey(BUNDLE_KEY__SETTINGS__FGR_COLOR)
                                ? settings.getInt(BUNDLE_KEY__SETTINGS__FGR_COLOR)
                                : AppWidgetsSettings.getFgrColor(getContext(), appWidgetId, theme.fgrColor)));
        view.findViewById(R.id.lbb_49b929ad__view_group__fgr__color)
                .setOnClickListener(cmdViewsOnClickListener);
    }/* onViewCreated() */

    @Override
    public Messenger getMessenger(Fad7 fad7) {
        // Returns the same messenger whatever Fad7 asks, so every dialog reply arrives at the
        // handler below.
        return fad7Messenger;
    }

    ////////////////////////////////////////
    ////////// PRIVATE SECTION /////////////
    ////////////////////////////////////////

    private ImageView imageOutlineColor;
    private ImageView imageBgrLinesColor;
    private ImageView imageFgrColor;
    private CompoundButton switchOutline;
    private CompoundButton switchBgrLines;
    private Theme theme;
    private final Messenger fad7Messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Assumes every message carries the sending Fad7 in msg.obj.
            final Fad7 fad7 = (Fad7) msg.obj;
            // MSG_COLOR_PICKED: the color picker task has completed
            if (fad7.getTaskId() == TASK_ID__COLOR_SELECTION && msg.what == ColorPickerDialog.MSG_COLOR_PICKED) {
                // This is the row's view ID that cmdViewsOnClickListener put into the dialog's
                // arguments.
                final int commandViewId = fad7.getArguments().getInt(EXTRA_COMMAND_VIEW_ID);
                // Value index 0 holds the colour the user picked.
                final int newColor = fad7.getIntValue(0);
                final Bundle settings = getSettings();
                if (commandViewId == R.id.lbb_49b929ad__view_group__outline__color) {
                    settings.putInt(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR, newColor);
                    imageOutlineColor.setImageDrawable(new ColorDrawable(newColor));
                } else if (commandViewId == R.id.lbb_49b929ad__view_group__bgr_lines__color) {
                    settings.putInt(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR, newColor);
                    imageBgrLinesColor.setImageDrawable(new ColorDrawable(newColor));
                } else if (commandViewId == R.id.lbb_49b929ad__view_group__fgr__color) {
                    settings.putInt(BUNDLE_KEY__SETTINGS__FGR_COLOR, newColor);
                    imageFgrColor.setImageDrawable(new ColorDrawable(newColor));
                }
                // The bundle is saved after any picked-colour message. If the row ID matches none
                // of the branches, the bundle is saved unchanged.
                saveSettings(settings);
            }
        }/* handleMessage() */
    });
    private final CompoundButton.OnCheckedChangeListener switchesOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int id = buttonView.getId();
                    final Bundle settings = getSettings();

                    if (id == R.id.lbb_49b929ad__switch__outline) {
                        settings.putBoolean(BUNDLE_KEY__SETTINGS__OUTLINE_VISIBLE, isChecked);
                        // Turning the outline off while the background lines are also off forces
                        // the lines back on. That setChecked call re-enters this listener for the
                        // lines switch with isChecked true, which stages BGR_LINES_VISIBLE as true
                        // before this call saves.
                        if (!isChecked && !switchBgrLines.isChecked()) switchBgrLines.setChecked(true);
                    } else if (id == R.id.lbb_49b929ad__switch__bgr_lines) {
                        settings.putBoolean(BUNDLE_KEY__SETTINGS__BGR_LINES_VISIBLE, isChecked);
                        // This mirrors the rule above: switching the lines off while the outline
                        // is off turns the outline back on, again through a nested listener call.
                        if (!isChecked && !switchOutline.isChecked()) switchOutline.setChecked(true);
                    }

                    saveSettings(settings);
                }/* onCheckedChanged() */
            };
    private final View.OnClickListener cmdViewsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            final Bundle settings = getSettings();
            final int appWidgetId = getAppWidgetId();
            // A nullable Integer, so that null can mark a view that is not a colour row; no dialog
            // is opened in that case.
            final Integer initialColor;

            // The dialog starts from the same colour the swatch shows: the staged value, otherwise
            // the stored value, otherwise the theme default.
            if (id == R.id.lbb_49b929ad__view_group__outline__color)
                initialColor = settings.containsKey(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR)
                        ? settings.getInt(BUNDLE_KEY__SETTINGS__OUTLINE_COLOR)
                        : AppWidgetsSettings.getOutlineColor(getContext(), appWidgetId, theme.outlineColor);
            else if (id == R.id.lbb_49b929ad__view_group__bgr_lines__color)
                initialColor = settings.containsKey(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR)
                        ? settings.getInt(BUNDLE_KEY__SETTINGS__BGR_LINES_COLOR)
                        : AppWidgetsSettings.getBgrLinesColor(getContext(), appWidgetId, theme.bgrLinesColor);
            else if (id == R.id.lbb_49b929ad__view_group__fgr__color)
                initialColor = settings.containsKey(BUNDLE_KEY__SETTINGS__FGR_COLOR)
                        ? settings.getInt(BUNDLE_KEY__SETTINGS__FGR_COLOR)
                        : AppWidgetsSettings.getFgrColor(getContext(), appWidgetId, theme.fgrColor);
            else initialColor = null;

            // The row's view ID is put into the arguments of the object returned by show, and
            // handleMessage reads it back through fad7.getArguments() to decide which setting and
            // swatch to update.
            if (initialColor != null)
                new ColorPickerDialog()
                        .setInitialColor(initialColor)
                        .setTaskId(TASK_ID__COLOR_SELECTION)
                        .addMessengerProviders(AppWidgetSettingsFragment.this)
                        .setPositiveButton(android.R.string.ok)
                        .setNegativeButton(android.R.string.cancel)
                        .show(getFragmentManager())
                        .getArguments().putInt(EXTRA_COMMAND_VIEW_ID, id);
        }/* onClick() */
    };
}
