/*
 * Exercises push on the main looper. Registration goes through RegistrationIntentService, token
 * refresh through ApsInstanceIDListenerService, and messages through ApsGcmListenerService and the
 * notification it posts. The tests also follow that notification's tap back into MainActivity and
 * check MainActivity's registration receiver across pause and resume. Settings and tokens live in
 * real shared preferences, and tracking and registration are checked through log lines, so setUp
 * raises Logger to Verbose. deliver() reads notification 0, which is null when nothing was posted.
 */
package com.ixlerel.appside.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.ixlerel.appside.MainActivity;
import com.ixlerel.appside.aeAquitaine.R;
import com.ixlerel.appside.diagnostics.LogLevel;
import com.ixlerel.appside.diagnostics.Logger;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Push: registration, token refresh, messages, the notification's link and the registration
 * receiver's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String URI = "http://nimbus.example/news/7";

	private android.app.Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Robolectric gives each test a new Application, while the support library's broadcast
		// manager stays bound to the first one: drop it, as a new process would.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		// The field is private, so reflection opens it before it is cleared.
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Logger.setLogLevel(LogLevel.Verbose);
	}

	/** How many messages under the tag hold the text. */
	private int logs(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) count++;
		}
		return count;
	}

	private Notification deliver(Intent message) {
		// startCommand(0, 1) passes no flags and start id 1, and the message is handled inside
		// that call, so the notification exists on return.
		Robolectric.buildService(ApsGcmListenerService.class, message).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
	}

	private Intent message() {
		// "from" is taken out of the data as the sender before onMessageReceived, which leaves
		// message and uri.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/news")
				.putExtra("message", "Hello Bordeaux").putExtra("uri", URI);
	}

	@Test
	public void registrationSubscribesTopicAndReachesMainActivity() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// handleIntent runs the service's work on the test thread, then idling the main looper
		// delivers the broadcast MainActivity listens for.
		Robolectric.buildIntentService(RegistrationIntentService.class,
				new Intent(app, RegistrationIntentService.class)).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(prefs.getBoolean("sentTokenToServer", false));
		boolean subscribed = false;
		// Instance ID tokens are stored under "entity|scope" keys, so a topic subscription shows
		// up as a key ending in "|" followed by the topic.
		for (String key : app.getSharedPreferences("com.google.android.gms.iid", 0).getAll().keySet()) {
			subscribed |= key.endsWith("|/topics/~b87ca3fb888911407712aded45f43ef4");
		}
		assertTrue(subscribed);
		assertEquals(1, logs("MainActivity", "Token retrieved and sent to server"));
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShowsAndNoRegistrationStarts() {
		// MainActivity is expected to show the Play Services error dialog and start no
		// registration service.
		Robolectric.buildActivity(MainActivity.class).setup();

		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void tokenRefreshRegistersAgain() {
		Robolectric.buildService(ApsInstanceIDListenerService.class,
				new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);

		// A refresh only queues RegistrationIntentService, and only the queued start is checked,
		// not its work.
		assertEquals(RegistrationIntentService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void messagePostsNotificationFollowingSettings() {
		// Priority is stored as the string "1", as ListPreference writes it, and with buzzy off
		// sound must be the only default left.
		prefs.edit().putString("pref_key_priority", "1").putBoolean("pref_key_buzzy", false).apply();
		Notification notification = deliver(message());

		assertEquals(app.getString(R.string.app_name_ext),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello Bordeaux", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Hello Bordeaux", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(1, notification.priority);
		assertEquals("msg", notification.category);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		// The tap opens MainActivity with the message's uri as its data.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(URI, open.getDataString());
		assertEquals(1, logs("TrackerHelper", "Evt: push received " + URI));
	}

	@Test
	public void chosenSoundReplacesDefaultSoundAndVibrationStaysOn() {
		// A chosen sound becomes the notification's sound and DEFAULT_SOUND drops out of defaults.
		// buzzy is unset, so vibration stays in.
		prefs.edit().putString("pref_key_sound", "content://media/internal/audio/media/4").apply();
		Notification notification = deliver(message());

		assertEquals("content://media/internal/audio/media/4", notification.sound.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
	}

	@Test
	public void deliveryWithoutDataPostsNothing() {
		// With no extras, onMessageReceived gets null data and no notification is posted.
		assertNull(deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")));
	}

	@Test
	public void tappedNotificationOpensItsUri() {
		Intent open = shadowOf(deliver(message()).contentIntent).getSavedIntent();
		// Launching with the saved intent loads its nimbus.example uri and tracks the open once.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals(URI, shadowOf(webView).getLastLoadedUrl());
		assertEquals(1, logs("TrackerHelper", "Evt: push open " + URI));
	}

	@Test
	public void pausedActivityMissesRegistrationBroadcastAndGetsItOnceResumed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);

		// While the activity is paused the broadcast is lost, not queued, so after resume only the
		// second broadcast is logged, which gives a count of one.
		controller.pause();
		broadcasts.sendBroadcast(new Intent("registrationComplete"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, logs("MainActivity", "InstanceID token"));

		controller.resume();
		broadcasts.sendBroadcast(new Intent("registrationComplete"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logs("MainActivity", "InstanceID token"));
	}
}
