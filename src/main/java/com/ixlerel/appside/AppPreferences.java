package com.ixlerel.appside;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Application preferences: the default shared preferences, and whether this is the first start.
 */
public final class AppPreferences {

	private static AppPreferences instance = null;

	private final Application application;
	public final SharedPreferences preferences;
	public final boolean firstStart;

	private AppPreferences(final Application application) {
		this.application = application;
		preferences = PreferenceManager.getDefaultSharedPreferences(application);

		// True until the application has started once
		firstStart = preferences.getBoolean("firstStart", true);
		if (firstStart) {
			preferences.edit().putBoolean("firstStart", false).apply();
		}
	}

	public static synchronized AppPreferences getInstance() {
		// One instance for each application object
		if (instance == null || instance.application != Application.getInstance()) {
			instance = new AppPreferences(Application.getInstance());
		}
		return instance;
	}
}
