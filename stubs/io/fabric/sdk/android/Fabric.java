/*
 * Stand-in for the Fabric kit loader, which no registry serves: starts each kit it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

	public static void with(final Context context, final Crashlytics... kits) {
		for (Crashlytics kit : kits) {
			kit.start(context);
		}
	}
}
