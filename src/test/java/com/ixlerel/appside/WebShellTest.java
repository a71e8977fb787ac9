/*
 * Drives MainActivity's WebView by calling its WebViewClient directly, in the order the engine
 * would. It covers link routing, the splash-to-WebView fade, the error screen with its retry or
 * back button, the back key and state restore. launch() builds a new activity and stores it and
 * its WebView in the fields the other helpers read, so it must run before client(),
 * finishFirstLoad() or any view lookup. browse() fakes history by giving the WebView a page to go
 * back to.
 */
package com.ixlerel.appside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixlerel.appside.aeAquitaine.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView shell, called as the WebView engine calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

	/**
	 * The page loaded when no link applies, also passed as the URL to the client callbacks below.
	 */
	private static final String START = "http://nimbus.example/render/menu/~YOUR_APP_ID";

	private MainActivity activity;
	private WebView webView;

	/**
	 * Each call replaces activity and webView, so after several launches the helpers act on the
	 * last one only.
	 */
	private ShadowWebView launch(Intent intent) {
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		webView = (WebView) activity.findViewById(R.id.webView);
		return shadowOf(webView);
	}

	private ShadowWebView launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/** Two pages in the WebView's history, so that it can go back. */
	private static void browse(ShadowWebView shadow) {
		shadow.pushEntryToHistory("http://nimbus.example/page/1");
		shadow.pushEntryToHistory("http://nimbus.example/page/2");
	}

	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	/**
	 * Runs the first load to its end, then gives the main looper two seconds so the delayed splash
	 * hide has happened.
	 */
	private void finishFirstLoad() {
		client().onPageStarted(webView, START, null);
		client().onPageFinished(webView, START);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void deepLinksToNimbusLoadAsHttpAndOtherHostsFallBackToStartPage() {
		// The appside scheme is loaded as http, an https link on a nimbus subdomain keeps its
		// scheme, and a host outside nimbus.example falls back to START.
		assertEquals("http://nimbus.example/x", launch(link("appside://nimbus.example/x")).getLastLoadedUrl());
		assertEquals("https://sub.nimbus.example/y", launch(link("https://sub.nimbus.example/y")).getLastLoadedUrl());
		assertEquals(START, launch(link("appside://other.example/")).getLastLoadedUrl());
	}

	@Test
	public void nimbusLocalAndFileLinksStayInTheWebView() {
		launch();
		// Besides nimbus.example and a subdomain, the list has two private-network addresses and a
		// file URL for a bundled asset.
		for (String url : new String[] {"http://nimbus.example/a", "https://www.nimbus.example/b",
				"http://192.168.1.20/c", "http://10.0.0.7/d", "file:///android_asset/e.html"}) {
			// false means the WebView loads the URL itself.
			assertFalse(url, client().shouldOverrideUrlLoading(webView, url));
		}
		// None of these URLs may start an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void otherLinksOpenAnActionViewIntent() {
		launch();
		for (String url : new String[] {"http://other.example/", "mailto:a@nimbus.example",
				"tel:0556000000", "market://details?id=x", "geo:44.8,-0.6"}) {
			// true means the app handled the URL by starting an ACTION_VIEW intent with the exact
			// URL; it is taken off the queue before the next URL.
			assertTrue(url, client().shouldOverrideUrlLoading(webView, url));
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(url, opened.getDataString());
		}
	}

	@Test
	public void firstLoadShowsProgressThenFadesSplashIntoWebView() {
		launch();
		View progress = activity.findViewById(R.id.progressbar);
		View splash = activity.findViewById(R.id.splash);
		client().onPageStarted(webView, START, null);
		assertEquals(View.VISIBLE, progress.getVisibility());

		client().onPageFinished(webView, START);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) progress.getLayoutParams()).gravity);
		assertNotNull(activity.findViewById(R.id.appTitle).getAnimation());
		assertNotNull(webView.getAnimation());
		// The splash stays visible while the fade animations run and turns GONE only after two
		// seconds of looper time.
		assertEquals(View.VISIBLE, splash.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void laterLoadHidesStaleErrorViewButNotAfterAFailure() {
		launch();
		finishFirstLoad();
		View error = activity.findViewById(R.id.error);

		// The error view must survive the failed load's own onPageFinished.
		client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", START);
		client().onPageFinished(webView, START);
		assertEquals(View.VISIBLE, error.getVisibility());

		// A later load that starts and finishes without error hides the error view and shows the
		// WebView again.
		client().onPageStarted(webView, START, null);
		client().onPageFinished(webView, START);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void loadErrorShowsRetryWithoutHistoryAndBackWithIt() {
		ShadowWebView shadow = launch();
		Button button = (Button) activity.findViewById(R.id.reloadBtn);

		// With no history the button reads Retry, and one click reloads once.
		client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", START);
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
		assertEquals("Retry", button.getText().toString());
		button.performClick();
		assertEquals(1, shadow.getReloadInvocations());

		// Once there is a page to go back to, the same button reads Back and goes back, and the
		// reload count stays at one.
		browse(shadow);
		client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", START);
		assertEquals("Back", button.getText().toString());
		button.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void backKeyGoesBackInHistoryElseLeaves() {
		ShadowWebView shadow = launch();
		browse(shadow);
		// One goBack leaves the first of the two pages current with nothing behind it, so the
		// second press finishes the activity.
		activity.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedActivityRestoresWebViewInsteadOfReloading() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		WebView firstWebView = (WebView) first.get().findViewById(R.id.webView);
		browse(shadowOf(firstWebView));
		Bundle state = new Bundle();
		first.saveInstanceState(state);

		// setup(state) passes the saved bundle as savedInstanceState, the way the system recreates
		// an activity.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		WebView restored = (WebView) second.findViewById(R.id.webView);
		// The last page in history is loaded rather than START, so the WebView was restored, not
		// reloaded.
		assertEquals("http://nimbus.example/page/2", shadowOf(restored).getLastLoadedUrl());
		assertEquals("http://nimbus.example/page/2", restored.getUrl());
	}
}
