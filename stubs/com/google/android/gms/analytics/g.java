/*
 * Stand-in for the Google Analytics event hit builder.
 */
package com.google.android.gms.analytics;

public final class g extends i<g> {

	public g() {
		super("event");
	}
}
