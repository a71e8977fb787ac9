/*
 * Stand-in for the Google Analytics screen-view hit builder.
 */
package com.google.android.gms.analytics;

public final class j extends i<j> {

	public j() {
		super("screenview");
	}
}
