/*
 * Stand-in for Crashlytics crash reporting, which no registry serves: once started, it records
 * each uncaught exception to the Android log, then hands it on to the previous handler.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

	public void start(final Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread, final Throwable throwable) {
				Log.e("Crashlytics", "Crash in " + context.getPackageName() + " on " + thread.getName(), throwable);
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}
}
