/*
 * Stand-in for the outside library bratania.android.fad7, which can't be had: only the members
 * this app calls, written from their callers.
 */
package bratania.android.fad7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with OK and Cancel buttons. Its task id, int values and buttons live in its arguments;
 * each result goes as a Message, whose obj is this dialog, to the Messenger of each provider.
 * Without a subclass, a button click sends its {@link DialogInterface} button id as the what.
 */
public class Fad7 extends DialogFragment {

    private static final String CLASSNAME = Fad7.class.getName();
    private static final String EXTRA_TASK_ID = CLASSNAME + ".TASK_ID";
    private static final String EXTRA_INT_VALUE = CLASSNAME + ".INT_VALUE.";
    private static final String EXTRA_POSITIVE_BUTTON = CLASSNAME + ".POSITIVE_BUTTON";
    private static final String EXTRA_NEGATIVE_BUTTON = CLASSNAME + ".NEGATIVE_BUTTON";

    private final List<MessengerProvider<Fad7>> messengerProviders = new ArrayList<>();

    public Fad7() {
        setArguments(new Bundle());
    }

    public Fad7 setTaskId(int taskId) {
        getArguments().putInt(EXTRA_TASK_ID, taskId);
        return this;
    }

    public int getTaskId() {
        return getArguments().getInt(EXTRA_TASK_ID);
    }

    public int getIntValue(int index) {
        return getArguments().getInt(EXTRA_INT_VALUE + index);
    }

    protected Fad7 setIntValue(int index, int value) {
        getArguments().putInt(EXTRA_INT_VALUE + index, value);
        return this;
    }

    @SafeVarargs
    public final Fad7 addMessengerProviders(MessengerProvider<Fad7>... providers) {
        for (MessengerProvider<Fad7> provider : providers) messengerProviders.add(provider);
        return this;
    }

    public Fad7 setPositiveButton(int textRes) {
        getArguments().putInt(EXTRA_POSITIVE_BUTTON, textRes);
        return this;
    }

    public Fad7 setNegativeButton(int textRes) {
        getArguments().putInt(EXTRA_NEGATIVE_BUTTON, textRes);
        return this;
    }

    /**
     * Shows the dialog, tagged with its class name.
     *
     * @return this dialog
     */
    public Fad7 show(FragmentManager manager) {
        show(manager, getClass().getName());
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View content = onCreateContentView(builder.getContext());
        if (content != null) builder.setView(content);

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClick(which);
            }
        };
        final int positive = getArguments().getInt(EXTRA_POSITIVE_BUTTON);
        if (positive != 0) builder.setPositiveButton(positive, listener);
        final int negative = getArguments().getInt(EXTRA_NEGATIVE_BUTTON);
        if (negative != 0) builder.setNegativeButton(negative, listener);
        return builder.create();
    }

    /**
     * @return the view the dialog shows, or {@code null} for none
     */
    protected View onCreateContentView(Context context) {
        return null;
    }

    /**
     * @param which a {@link DialogInterface} button id
     */
    protected void onButtonClick(int which) {
        sendMessage(which);
    }

    /**
     * Sends a Message with this what, and this dialog as obj, to every provider's Messenger.
     */
    protected void sendMessage(int what) {
        for (MessengerProvider<Fad7> provider : messengerProviders) {
            try {
                provider.getMessenger(this).send(Message.obtain(null, what, this));
            } catch (RemoteException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            }
        }
    }
}
