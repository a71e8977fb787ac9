/*
 * Stand-in for the Google Analytics parameter names helper.
 */
package com.google.android.gms.analytics;

public final class q {

	/** An indexed parameter name: ("&cd", 1) gives "&cd1". */
	public static String a(final String name, final int index) {
		return name + index;
	}
}
