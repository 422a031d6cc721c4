/*
 * Asks the package manager for MAIN/LAUNCHER activities, wraps each one with its loaded label,
 * sorts them by label and shows them in a ListView. A tap writes the chosen ComponentName into the
 * fragment's arguments, sends MSG_ACTIVITY_PICKED, then dismisses. The constructor sets the task
 * id, the messenger provider and a Cancel button.
 */
package com.pririrex.libs.commons.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

/**
 * Lists the launchable activities. On a pick it puts the activity's {@link ComponentName} in its
 * arguments under {@link #EXTRA_ACTIVITY_COMPONENT_NAME} and sends {@link #MSG_ACTIVITY_PICKED}.
 */
public class FragmentActivityPicker extends Fad7 {

    /**
     * Key under which the picked ComponentName is stored in the arguments bundle.
     */
    public static final String EXTRA_ACTIVITY_COMPONENT_NAME =
            FragmentActivityPicker.class.getName() + ".ACTIVITY_COMPONENT_NAME";

    /**
     * What of the message sent when an activity is picked.
     */
    public static final int MSG_ACTIVITY_PICKED = 0;

    public FragmentActivityPicker(MessengerProvider<Fad7> messengerProvider, int taskId) {
        setTaskId(taskId);
        addMessengerProviders(messengerProvider);
        setNegativeButton(android.R.string.cancel);
    }

    @Override
    protected View onCreateContentView(Context context) {
        final PackageManager pm = context.getPackageManager();
        // Flags 0 means no extra filtering of the matches.
        final List<ResolveInfo> infos = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        final List<ActivityItem> activities = new ArrayList<>();
        for (ResolveInfo info : infos)
            activities.add(new ActivityItem(new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                    info.loadLabel(pm)));
        // String.compareTo is case-sensitive, so "Zoo" sorts before "apps"; equal labels keep
        // their query order because Collections.sort is stable.
        Collections.sort(activities, (a, b) -> a.label.compareTo(b.label));

        final ListView listView = new ListView(context);
        // The adapter shows each item's toString, which is its label.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, activities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same sorted list the adapter holds, so the row and the
                // component always match.
                getArguments().putParcelable(EXTRA_ACTIVITY_COMPONENT_NAME,
                        activities.get(position).componentName);
                // The component is stored before the message is sent so its handler can read it;
                // the dialog is dismissed only after that.
                sendMessage(MSG_ACTIVITY_PICKED);
                dismiss();
            }
        });
        return listView;
    }

    private static class ActivityItem {
        final ComponentName componentName;
        final String label;

        ActivityItem(ComponentName componentName, CharSequence label) {
            this.componentName = componentName;
            // The label is turned into a String once, so sorting and display both use it without
            // reloading.
            this.label = label.toString();
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
