/*
 * Stand-in for GCM topic pub/sub, which no registry serves: a topic is subscribed through the
 * instance ID, as a token for (registration token, topic).
 */
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.util.regex.Pattern;

public final class GcmPubSub {

	/** The topic names that can be subscribed. */
	public static final Pattern TOPIC_NAME_PATTERN = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

	/** The instance ID subscriptions go through. */
	public final InstanceID instanceID;

	private GcmPubSub(final Context context) {
		instanceID = InstanceID.getInstance(context);
	}

	public static GcmPubSub getInstance(final Context context) {
		return new GcmPubSub(context);
	}
}
