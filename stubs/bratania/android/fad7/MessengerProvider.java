/*
 * Stand-in for the outside library bratania.android.fad7, which can't be had: only the members
 * this app calls, written from their callers.
 */
package bratania.android.fad7;

import android.os.Messenger;

/**
 * Gives the Messenger that gets the results of a key, such as a {@link Fad7}.
 */
public interface MessengerProvider<T> {

    Messenger getMessenger(T key);
}
