/*
 * Resolves the system's app-preferences intent to SettingsActivity, builds that activity and
 * checks that its preference fragment lists each key the app reads. Changing two preferences
 * through the fragment must then show up in AppPreferences and in the default shared preferences,
 * so both read the same store.
 */
package com.ixlerel.appside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system's app-settings link opens the preferences screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void appSettingsLinkListsPreferencesThatTheAppReads() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent link = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
		assertEquals(SettingsActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, link).setup().get();
		// The fragment arrives through a committed transaction that runs on the main looper, and
		// idling the looper lets findFragmentById see it.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(android.R.id.content);
		for (String key : new String[] {"stats", "debugmode", "pref_key_priority", "pref_key_noisy",
				"pref_key_sound", "pref_key_buzzy"}) {
			// The key is the assertion message, so a failure names the missing preference.
			assertNotNull(key, fragment.findPreference(key));
		}

		((CheckBoxPreference) fragment.findPreference("stats")).setChecked(false);
		((ListPreference) fragment.findPreference("pref_key_priority")).setValue("2");
		// With a default of true, this passes only if setChecked(false) wrote to the store at
		// once.
		assertFalse(AppPreferences.getInstance().preferences.getBoolean("stats", true));
		// ListPreference keeps its values as strings, so the priority is read back with getString,
		// and the default "0" would fail the check.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_priority", "0"));
	}
}
