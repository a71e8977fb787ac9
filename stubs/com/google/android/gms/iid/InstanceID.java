/*
 * Stand-in for the instance ID client, which no registry serves: gives a token for each
 * (authorized entity, scope) pair, made once at random and kept in the app's private preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public final class InstanceID {

	private static InstanceID instance = null;

	private final Context context;
	private final SharedPreferences tokens;

	private InstanceID(final Context context) {
		this.context = context;
		tokens = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	/** The instance for the application. */
	public static synchronized InstanceID getInstance(final Context context) {
		final Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new InstanceID(application);
		}
		return instance;
	}

	/** The token for the entity and scope. */
	public synchronized String getToken(final String entity, final String scope, final Bundle extras)
			throws IOException {
		if (TextUtils.isEmpty(entity) || TextUtils.isEmpty(scope)) {
			throw new IOException("INVALID_PARAMETERS");
		}
		final String key = entity + "|" + scope;
		String token = tokens.getString(key, null);
		if (token == null) {
			final byte[] bytes = new byte[24];
			new SecureRandom().nextBytes(bytes);
			token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
			tokens.edit().putString(key, token).apply();
		}
		return token;
	}
}
