/*
 * Stand-in for the Google Analytics tracker: keeps each hit in the local store unless the app
 * opted out.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class m {

	private final c analytics;

	m(final c analytics) {
		this.analytics = analytics;
	}

	public void a(final Map<String, String> hit) {
		synchronized (analytics.f.c()) {
			if (!analytics.e) {
				analytics.f.c().add(hit);
			}
		}
	}
}
