/*
 * Stands in for the launcher and the system inside Robolectric. place binds a widget id with the
 * size from its provider XML. update, delete and broadcast send a broadcast and then run every
 * service it starts until that service stops itself. The two shadows make widget updates pass
 * through a Parcel and send an explicit broadcast only to the receiver it names. The helpers for
 * pickers, views and bitmaps let tests act on what is shown.
 */
package com.pririrex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.pririrex.libs.commons.fragments.ColorPickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the launcher's and the system's part for the app: places widgets, delivers their
 * broadcasts and runs the services that they start.
 */
public final class HomeScreen {

    /**
     * Namespace of the android: attributes in the appwidget-provider XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private HomeScreen() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager appWidgetManager() {
        return AppWidgetManager.getInstance(app());
    }

    /**
     * Binds the app widget id to the provider, with the provider info and size that the
     * appwidget-provider XML gives.
     */
    public static int place(Class<? extends AppWidgetProvider> providerClass, int infoXml, int appWidgetId)
            throws Exception {
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), providerClass);
        try (XmlResourceParser parser = app().getResources().getXml(infoXml)) {
            while (parser.next() != XmlResourceParser.START_TAG) ;
            info.initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
            // The configure attribute holds a class name, resolved against the app's package.
            info.configure = new ComponentName(app(), parser.getAttributeValue(ANDROID, "configure"));
            // The size attributes are dimen references; 110dp at density 2 is 220 px, which dp
            // turns back into 110.
            info.minWidth = dp(parser.getAttributeResourceValue(ANDROID, "minWidth", 0));
            info.minHeight = dp(parser.getAttributeResourceValue(ANDROID, "minHeight", 0));
        }
        shadowOf(appWidgetManager()).addBoundWidget(appWidgetId, info);
        final Bundle options = new Bundle();
        // Min and max are both set to the smallest size, so the widget renders as if placed at
        // that size.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, info.minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, info.minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, info.minHeight);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, info.minHeight);
        appWidgetManager().updateAppWidgetOptions(appWidgetId, options);
        return appWidgetId;
    }

    private static int dp(int dimenRes) {
        // Rounds the pixel value back to whole dp.
        return Math.round(app().getResources().getDimension(dimenRes)
                / app().getResources().getDisplayMetrics().density);
    }

    /**
     * Sends the update broadcast for those widgets, then runs the services it starts.
     */
    public static void update(Class<? extends AppWidgetProvider> providerClass, int... appWidgetIds) {
        // setClass makes the broadcast explicit, so BroadcastQueue delivers it only to this
        // provider.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), providerClass)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds));
    }

    /**
     * Sends the deleted broadcast for that widget, then runs the services it starts.
     */
    public static void delete(Class<? extends AppWidgetProvider> providerClass, int appWidgetId) {
        // The deleted action carries a single id; AppWidgetProvider wraps it into an array for
        // onDeleted.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app(), providerClass)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
    }

    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // BroadcastQueue only posts the receiver call, so the idle inside runStartedServices is
        // what runs it and queues its services.
        runStartedServices();
    }

    /**
     * The phone's battery level, as the sticky battery broadcast.
     */
    public static void setBatteryLevel(int level) {
        // Scale 100 makes the level a percentage; because the broadcast is sticky, a later
        // registerReceiver with a null receiver still returns it.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Runs each started service until it stops itself, then destroys it.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        // Idles first so pending broadcasts run and queue their services.
        idle();
        Intent intent;
        // The loop drains the queue, including services started by other services.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            final Class<Service> serviceClass;
            try {
                serviceClass = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            final ServiceController<Service> controller =
                    Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            // The work runs on another thread, so the loop polls until the service stops, failing
            // after 10 seconds.
            final long deadline = System.currentTimeMillis() + 10_000;
            while (!shadowOf(controller.get()).isStoppedBySelf()) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError(serviceClass + " did not stop");
                // Main-looper tasks the worker posts must run before it can finish.
                idle();
                Thread.yield();
            }
            // Destroy, then idle so any callbacks posted on the way out also run.
            controller.destroy();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs an app with one launchable activity.
     */
    public static ComponentName installApp(String label) {
        // The component is fixed and only the label changes, so a second call updates that same
        // activity.
        final ComponentName activity = new ComponentName("com.example.notes", "com.example.notes.Main");
        final ActivityInfo info = shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        info.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /**
     * Picks the colour in the colour picker that the activity shows, and taps OK.
     */
    public static void pickColor(Activity activity, int color) {
        idle();
        // Finds the picker fragment by its class name used as the tag.
        final AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ColorPickerDialog.class.getName())).getDialog();
        // The sliders come out in layout order, which matches the picker's alpha, red, green, blue
        // order.
        final List<SeekBar> seekBars = findAll(dialog.getWindow().getDecorView(), SeekBar.class);
        final int[] channels = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < channels.length; i++) seekBars.get(i).setProgress(channels[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the message from the OK click be handled before returning.
        idle();
    }

    /**
     * @return the views of that type in the tree, in layout order
     */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        final List<T> found = new ArrayList<>();
        // A matching view is not searched further, so matches nested inside a match are not
        // returned.
        if (type.isInstance(view)) found.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    public static View widgetView(int appWidgetId) {
        return shadowOf(appWidgetManager()).getViewFor(appWidgetId);
    }

    public static Bitmap widgetBitmap(int appWidgetId, int imageViewId) {
        // Assumes the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widgetView(appWidgetId).findViewById(imageViewId))
                .getDrawable()).getBitmap();
    }

    /**
     * Like the system's app widget service, gets the RemoteViews through a Parcel, so the host's
     * views don't share bitmaps with the app.
     */
    @Implements(AppWidgetManager.class)
    public static class AppWidgetService extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            final Parcel parcel = Parcel.obtain();
            try {
                // Writing to the Parcel and reading back from position 0 gives the host its own
                // copy of the RemoteViews.
                views.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                super.updateAppWidget(appWidgetId, RemoteViews.CREATOR.createFromParcel(parcel));
            } finally {
                parcel.recycle();
            }
        }
    }

    /**
     * Like the system, gives an explicit broadcast to the receiver it names alone (Robolectric
     * gives it to every receiver of its action).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class BroadcastQueue extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            final ComponentName component = intent.getComponent();
            // Implicit broadcasts keep Robolectric's delivery to every matching receiver.
            if (component == null) {
                super.sendBroadcast(intent);
                return;
            }
            final BroadcastReceiver receiver;
            try {
                // A fresh receiver is built for each broadcast, which needs a public no-argument
                // constructor.
                receiver = (BroadcastReceiver) Class.forName(component.getClassName())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Posted to the main looper, so the receiver runs on the next idle with the
            // application as its context.
            new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app(), intent));
        }
    }
}
