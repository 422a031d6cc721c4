package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner helpers.
 */
public final class Spinners {

    private Spinners() {}

    /**
     * @return an adapter that shows each item's {@code toString()}
     */
    public static <T> ArrayAdapter<T> newSimpleArrayAdapter(Context context, T[] items) {
        final ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
