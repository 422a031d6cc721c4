/*
 * Exposes a manifest permission name as a compile-time string constant that other code can
 * reference.
 */
package com.pririrex.dashboard;

/** Wrapper for the contents of AndroidManifest.xml. */
public final class Manifest 
{
    public static final class permission 
	{
	/**
	 * The value's package prefix differs from this class's package, so the two cannot be derived
	 * from each other.
	 */
	public static final String GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST = "com.example.radpack.GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST";
    }
}
