/*
 * Obtains a push token for this app instance and subscribes it to one topic, working on the
 * IntentService worker thread. onHandleIntent records success or failure in the sentTokenToServer
 * preference. In either case it then sends a local registrationComplete broadcast, so listeners
 * learn when the attempt has ended.
 */
package com.ixlerel.appside.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.appside.diagnostics.Logger;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {
            "global",
    };

    public RegistrationIntentService() {
        // The name only labels the worker thread.
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String senderID = "YOUR_GCM_SENDER_ID";
            // getToken blocks; onHandleIntent runs off the main thread, so it may wait here.
            String token = InstanceID.getInstance(this).getToken(senderID, "GCM", null);
            Logger.info("RegIntentService", "GCM Registration Token: "
                    + (token != null ? "<received>" : null) + " / " + senderID);

            // Subscribe to the application topic
            GcmPubSub publisher = GcmPubSub.getInstance(this);
            String topicName = "~b87ca3fb888911407712aded45f43ef4";
            String topic = "/topics/" + topicName;
            // Both checks throw, so the catch below records the registration as not sent.
            if (token == null || token.isEmpty()) {
                throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
            }
            if (!GcmPubSub.TOPIC_NAME_PATTERN.matcher(topic).matches()) {
                throw new IllegalArgumentException("Invalid topic name: " + topic);
            }
            Bundle extras = new Bundle();
            extras.putString("gcm.topic", topic);
            // Subscribing is a token request for the topic scope, with the app token as the
            // authorized entity and the topic passed in the gcm.topic extra.
            publisher.instanceID.getToken(token, topic, extras);
            Logger.error("RegIntentService", "Registered on topic: %s", topicName);

            // The flag is set to true only after the subscription call returned without throwing.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Logger.error("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Broadcast that registration is complete
        Intent registrationComplete = new Intent("registrationComplete");
        // The broadcast is sent after both outcomes, so a receiver must read sentTokenToServer to
        // tell which one occurred.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
