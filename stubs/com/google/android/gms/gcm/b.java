/*
 * Stand-in for GCM topic pub/sub, which no registry serves: a topic is subscribed through the
 * instance ID, as a token for (registration token, topic).
 */
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.a_2;

import java.util.regex.Pattern;

public final class b {

	/** The topic names that can be subscribed. */
	public static final Pattern b = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

	/** The instance ID subscriptions go through. */
	public final a_2 a;

	private b(final Context context) {
		a = a_2.c(context);
	}

	public static b a(final Context context) {
		return new b(context);
	}
}
