/*
 * Stand-in for the instance ID listener service, which no registry serves: each token refresh
 * delivered to it calls onTokenRefresh().
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	/** Called for each token refresh. */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
