/*
 * Stand-in for the Google Analytics hit builder: a map of Measurement Protocol parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class i<T extends i<T>> {

	private final Map<String, String> hit = new HashMap<>();

	i(final String type) {
		hit.put("&t", type);
	}

	@SuppressWarnings("unchecked")
	public final T a(final String key, final String value) {
		hit.put(key, value);
		return (T) this;
	}

	public Map<String, String> a() {
		return new HashMap<>(hit);
	}
}
