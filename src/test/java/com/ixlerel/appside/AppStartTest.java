/*
 * Starts the app from the launcher intent, as the system does, and checks three things: the
 * Application subclass is in place with its crash handler installed, the launcher resolves to
 * MainActivity, and the first screen shows the splash while the WebView is already loading the
 * start page.
 */
package com.ixlerel.appside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixlerel.appside.aeAquitaine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as Android starts it, from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherIntentShowsSplashAndLoadsStartPage() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof Application);
		// Only the package prefix is compared, because the handler is an anonymous class set when
		// the crash reporter starts, and it must already be set when the Application exists.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
				.startsWith("com.crashlytics."));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the checks below see the
		// state after the first resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		// The WebView is INVISIBLE, not GONE, behind the splash, yet it has already loaded a URL,
		// as the next check shows.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.webView).getVisibility());
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://nimbus.example/render/menu/~YOUR_APP_ID",
				shadowOf(webView).getLastLoadedUrl());
	}
}
