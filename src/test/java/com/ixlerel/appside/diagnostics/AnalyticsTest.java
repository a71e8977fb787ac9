package com.ixlerel.appside.diagnostics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.android.gms.analytics.c;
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
 * Job 12: MainActivity's start and stop reach the analytics client through TrackerHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private c analytics;

	@Before
	public void setUp() {
		analytics = c.a(RuntimeEnvironment.getApplication());
		// The client lives as long as the process: empty its store, as a new process has it
		analytics.f.c().b();
	}

	private boolean sent(String key, String value) {
		for (Map<String, String> hit : analytics.f.c()) {
			if (value.equals(hit.get(key))) return true;
		}
		return false;
	}

	@Test
	public void startSendsEventsAndDimensionsAndStopDispatches() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(sent("&el", "firststart"));
		assertTrue(sent("&el", "start"));
		assertTrue(sent("&cd1", "~YOUR_APP_ID"));
		assertTrue(sent("&cd2", "com.ixlerel.appside.aeAquitaine"));
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("Activity started"));

		controller.stop();
		assertTrue(analytics.f.c().isEmpty());

		// The next launch, a new process with the stored preferences, is no first start
		Field instance = AppPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(sent("&el", "start"));
		assertFalse(sent("&el", "firststart"));
	}

	@Test
	public void statsOffDropsStoredHitsAndKeepsNoNewOne() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(sent("&el", "start"));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("stats", false).apply();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(analytics.f.c().isEmpty());
	}
}
