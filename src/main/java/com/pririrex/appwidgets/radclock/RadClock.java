package com.pririrex.appwidgets.radclock;

/**
 * Container of information for Rad Clock app.
 */
@SuppressWarnings("unused")
public final class RadClock {

    /**
     * Kept as one constant so every user of this identifier shares the exact same text.
     */
    public static final String UUID = "e565fdbe-510f-41ba-ab0a-901437dec565";

    /**
     * Code name of the library.
     */
    public static final String LIB_CODE_NAME = "rad-clock";

    /**
     * Tag for this code name.
     */
    public static final String TAG = "RC_36A5D950";

    /**
     * No instance.
     */
    private RadClock() {}

}
