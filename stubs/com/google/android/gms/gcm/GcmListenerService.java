/*
 * Stand-in for the GCM listener service, which no registry serves: hands each delivered message,
 * its sender (the "from" extra) and its data, to onMessageReceived(from, data).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	/** Called for each delivered message; data is null when the message carries none. */
	public abstract void onMessageReceived(String from, Bundle data);

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final Bundle data = intent.getExtras();
		String from = null;
		if (data != null) {
			from = data.getString("from");
			data.remove("from");
		}
		onMessageReceived(from, data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
