package com.ixlerel.appside;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the settings fragment, opened by the system's app-settings link.
 */
public final class SettingsActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
