/*
 * Declares a public class with no fields or methods.
 */
package com.pririrex.appwidgets.radclock.services;

public class RadClockAppWidgetsUpdaterServiceOld {
}
