package com.ixlerel.appside.gcm;

import android.content.Intent;

import com.ixlerel.appside.diagnostics.Logger;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts a new registration when the GCM token gets refreshed.
 */
public class ApsInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        Logger.info("ApsInstanceIDLS", "GCM token refresh");
        // Re-registration runs in RegistrationIntentService, on its worker thread.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
