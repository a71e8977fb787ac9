/*
 * Shows the preference screen inflated from the preferences XML resource, with no further handling
 * of its values.
 */
package com.ixlerel.appside;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixlerel.appside.aeAquitaine.R;

public final class SettingsFragment extends PreferenceFragment {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

	}
}
