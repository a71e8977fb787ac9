/*
 * Stand-in for the Google Analytics client (its entry point), which no registry serves under this
 * name: one instance for the process, with the app opt-out, a local hit store that dispatches to
 * the Android log, trackers, and activity start / stop reports.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public final class c {

	private static c instance = null;

	/** The app opt-out: while set, trackers keep no hit. */
	public boolean e = false;
	/** Whether activity start / stop are reported automatically. */
	public boolean c = false;
	/** The hit service. */
	public final HitService f = new HitService();

	public static synchronized c a(final Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** A new tracker. */
	public m c() {
		return new m(this);
	}

	/** Reports an activity start. */
	public void a(final Activity activity) {
		Log.i("Analytics", "Activity started: " + activity.getClass().getName());
	}

	/** Reports an activity stop. */
	public void b() {
		Log.i("Analytics", "Activity stopped");
	}

	public static final class HitService {
		private final HitStore store = new HitStore();

		/** The local hit store. */
		public HitStore c() {
			return store;
		}
	}

	public static final class HitStore extends ArrayList<Map<String, String>> {

		/** Drops the stored hits. */
		public synchronized void b() {
			clear();
		}

		/** Dispatches the stored hits and empties the store. */
		public synchronized void c() {
			for (Map<String, String> hit : this) {
				Log.i("Analytics", "Hit: " + hit);
			}
			clear();
		}
	}
}
