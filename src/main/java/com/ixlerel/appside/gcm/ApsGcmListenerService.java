/*
 * Turns each incoming push message into a notification that opens the app when tapped.
 * onMessageReceived reads the message and uri extras from the data bundle and logs them. It builds
 * an intent for MainActivity, and when a uri is given the intent carries it as its data and a push
 * event is recorded through TrackerHelper. It then reads the user's priority, sound and vibration
 * choices from the default shared preferences and posts a single notification.
 */
package com.ixlerel.appside.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixlerel.appside.Application;
import com.ixlerel.appside.MainActivity;
import com.ixlerel.appside.aeAquitaine.R;
import com.ixlerel.appside.diagnostics.Logger;
import com.ixlerel.appside.diagnostics.TrackerHelper;
import com.google.android.gms.gcm.GcmListenerService;

public class ApsGcmListenerService extends GcmListenerService {
    @Override
    public final void onMessageReceived(String from, Bundle data) {
        // A null bundle is ignored, so nothing is logged or shown.
        if (data != null) {
            String message = data.getString("message");
            String uri = data.getString("uri");

            // Null or empty values become empty strings, so the startsWith call and the
            // notification text never receive null.
            if (TextUtils.isEmpty(from)) from = "";
            if (TextUtils.isEmpty(message)) message = "";
            if (TextUtils.isEmpty(uri)) uri = "";

            Logger.info("ApsGcmListenerService", "From: " + from);
            Logger.info("ApsGcmListenerService", "Message: " + message);
            Logger.info("ApsGcmListenerService", "Uri: " + uri);

            boolean isTopic = from.startsWith("/topics/");

            // Make the default intent
            final Intent intent = new Intent(this, MainActivity.class);

            // If message contains an URI, the intent should include it
            if (!TextUtils.isEmpty(uri)) {
                intent.setData(Uri.parse(uri));
                TrackerHelper.trackEvent("push", "received", uri);
            }

            // CLEAR_TOP brings an existing MainActivity to the front and finishes the activities
            // above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the pending intent can be fired only once.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());

            // Fetch priority from settings
            int priority = Integer.valueOf(prefs.getString("pref_key_priority", "0"));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notif);
            builder.setLargeIcon(icon);
            builder = builder.setContentTitle(getString(R.string.app_name_ext))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setCategory("msg");
            // The stored preference string defaults to "0" and is parsed to an int; 0 is the
            // NotificationCompat default priority.
            builder.setPriority(priority);
            // Auto-cancel removes the notification once the user taps it.
            builder = builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);

            // In case the notification includes sound and/or vibration the default settings are
            // overridden: either the default sound or the chosen sound, plus default vibration.
            int defaults = 0;

            // Sound stays on unless the user turned it off. With no sound chosen, the system
            // default sound is added to the defaults; otherwise the stored URI is used.
            if (prefs.getBoolean("pref_key_noisy", true)) {
                String sound = prefs.getString("pref_key_sound", null);
                if(sound == null) {
                    defaults |= Notification.DEFAULT_SOUND;
                } else {
                    builder.setSound(Uri.parse(sound));
                }
            }

            // Vibration is also on unless the preference says otherwise.
            if (prefs.getBoolean("pref_key_buzzy", true)) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }

            // Example: noisy on with no sound chosen and buzzy on gives DEFAULT_SOUND |
            // DEFAULT_VIBRATE. A chosen sound leaves only DEFAULT_VIBRATE set, so the custom sound
            // is not overridden.
            builder.setDefaults(defaults);

            // Post with ID 0, replacing any previous notification
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, builder.build());
        }
    }
}
