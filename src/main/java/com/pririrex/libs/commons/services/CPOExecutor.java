/*
 * Builder collects operations and an authority, and schedule packs them as extras into an intent
 * for this IntentService. onHandleIntent then runs on the service's worker thread, unpacks them
 * and applies them in one applyBatch call. Failures are only logged, so callers never learn the
 * outcome.
 */
package com.pririrex.libs.commons.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Applies a batch of {@link ContentProviderOperation}s later, on its worker thread.
 */
public class CPOExecutor extends IntentService {

    /**
     * Extra keys are prefixed with the class name so they can't clash with other extras.
     */
    private static final String CLASSNAME = CPOExecutor.class.getName();
    private static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";
    private static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";

    public CPOExecutor() {
        // The name is given to the IntentService worker thread.
        super(CLASSNAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ArrayList<ContentProviderOperation> operations =
                intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);
        try {
            // All operations go in one call and in the order they were added.
            getContentResolver().applyBatch(intent.getStringExtra(EXTRA_AUTHORITY), operations);
        } catch (RemoteException | OperationApplicationException e) {
            // The error is only logged; the intent still finishes as if it had succeeded.
            Log.e(CLASSNAME, e.getMessage(), e);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The list is not cleared, so calling schedule twice sends the same operations twice.
         */
        private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        private String authority;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder authority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder addOperation(ContentProviderOperation operation) {
            operations.add(operation);
            return this;
        }

        /**
         * Starts the service that applies the operations.
         */
        public void schedule() {
            // ContentProviderOperation is Parcelable, which lets the list travel inside the
            // intent.
            context.startService(new Intent(context, CPOExecutor.class)
                    .putExtra(EXTRA_AUTHORITY, authority)
                    .putParcelableArrayListExtra(EXTRA_OPERATIONS, operations));
        }
    }
}
