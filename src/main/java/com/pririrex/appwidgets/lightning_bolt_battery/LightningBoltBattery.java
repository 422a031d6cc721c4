/*
 * Constants shared by the library; the code name and UUID become the settings intent's data URI
 * prefix.
 */
package com.pririrex.appwidgets.lightning_bolt_battery;

public final class LightningBoltBattery {
    private LightningBoltBattery() {}

    public static final String LIB_CODE_NAME = "lightning-bolt-battery";

    public static final String UUID = "cb109073-3036-43d6-b730-aaafc8ce18aa";

    public static final String LOG = "lbb_49b929ad";
}
