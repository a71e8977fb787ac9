package com.ixlerel.appside.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixlerel.appside.AppPreferences;
import com.ixlerel.appside.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * MainActivity's start and stop reach Google Analytics through TrackerHelper. The client runs as a
 * dry run here: it logs each hit in place of sending it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private static final String HIT = "Dry run enabled. Would have sent hit";

	private GoogleAnalytics analytics;

	@Before
	public void setUp() throws Exception {
		analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
		analytics.setDryRun(true);
		// Drops the hits that other tests' launches stored, which the stop would dispatch
		analytics.setAppOptOut(true);
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
		// Other tests' launches may have spent the rate limit of the cached tracker: a new process has none
		Field trackers = TrackerHelper.class.getDeclaredField("trackers");
		trackers.setAccessible(true);
		((Map<?, ?>) trackers.get(null)).clear();
	}

	/** How many of the client's log lines start with the message and hold the text; it works on its own thread, so this waits up to 5 s for the expected count. */
	private int logs(String message, String text, int expected) throws InterruptedException {
		int count = 0;
		for (int wait = 0; wait < 100; wait++) {
			count = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
				if (item.msg.startsWith(message) && item.msg.contains(text)) count++;
			}
			if (count >= expected) break;
			Thread.sleep(50);
		}
		return count;
	}

	@Test
	public void startSendsEventsAndDimensionsAndStopDispatches() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, logs(HIT, "el=firststart", 1));
		assertEquals(1, logs(HIT, "el=start", 1));
		assertEquals(1, logs(HIT, "cd1=~YOUR_APP_ID", 1));
		assertEquals(1, logs(HIT, "cd2=com.ixlerel.appside.aeAquitaine", 1));

		controller.stop();
		assertEquals(1, logs("Dispatching local hits", "", 1));

		// The next launch, a new process with the stored preferences, is no first start
		Field instance = AppPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(2, logs(HIT, "el=start", 2));
		assertEquals(1, logs(HIT, "el=firststart", 1));
	}

	@Test
	public void statsOffHoldsTheOptOutAndSendsNoHit() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("stats", false).apply();
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue(analytics.getAppOptOut());
		assertEquals(4, logs("AppOptOut is set to true. Not sending", "", 4));
		assertEquals(0, logs(HIT, "el=", 0));
	}
}
