package com.ixlerel.appside.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixlerel.appside.AppPreferences;
import com.ixlerel.appside.Application;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Helper to track events and custom dimensions with Google Analytics.
 */
public final class TrackerHelper {

    /* Fields */

    private static HashMap<TrackerType, Tracker> trackers
            = new HashMap<>();

    /**
     * Checked only by sendEvent; setDimension sends regardless of it.
     */
    private static boolean trackingDisabled = false;

    /* Misc */

    /**
     * Return a tracker given a tracker type
     */
    private synchronized static Tracker getTracker(final TrackerType trackerType) {
        // Synchronized so concurrent callers cannot create two trackers for one type. Returns null
        // below SDK 9 or on any failure.
        Tracker tracker = null;

        // Google Analytics is only used on SDK 9 or above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return null;
        }

        try {
            // If the tracker for the needed tracker type does not yet exist, obtain it from Google Analytics
            if (!trackers.containsKey(trackerType)) {
                // Created once per type and then cached; if creation throws, nothing is stored and
                // the next call tries again.
                tracker = GoogleAnalytics.getInstance(Application.getInstance()).newTracker("YOUR_GA_TRACKING_ID");
                trackers.put(trackerType, tracker);
            }

            // Retrieve the tracker from the collection
            tracker = trackers.get(trackerType);
        } catch (final Exception e) {
            Logger.println(Log.ERROR, "TrackerHelper", "Error getting tracker: %s", e.getMessage());
            tracker = null;
        }

        return tracker;
    }

    /* Lifecycle */

    /**
     * Start the Google Analytics tracker.
     */
    public static boolean startTracking(final Activity activity) {
        return startTracker(activity, TrackerType.APP_TRACKER);
    }

    private static boolean startTracker(final Activity activity, final TrackerType trackerType) {
        if (getTracker(trackerType) != null) {
            // The "stats" preference defaults to true; the flag below is stored as its inverse.
            final boolean prefEnablePage = AppPreferences.getInstance().preferences.getBoolean("stats", true);

            final Context applicationContext = activity.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                GoogleAnalytics.getInstance(applicationContext).setAppOptOut(!prefEnablePage);
            }

            try {
                GoogleAnalytics.getInstance(Application.getInstance()).reportActivityStart(activity);
            } catch (Exception e) {
                Logger.error("TrackerHelper", "Error starting tracker: %s", e.getMessage());
            }

            // Returns true whenever a tracker exists, even if the start call above threw.
            return true;
        }

        return false;
    }

    /**
     * Stop the Google Analytics tracker.
     */
    public static boolean stopTracking(final Activity activity) {
        return stopTracker(activity, TrackerType.APP_TRACKER);
    }

    /**
     * Unlike startTracker, a failure inside returns false.
     */
    private static boolean stopTracker(final Activity activity, final TrackerType trackerType) {
        if (getTracker(trackerType) != null) {
            try {
                GoogleAnalytics.getInstance(Application.getInstance()).dispatchLocalHits();
                GoogleAnalytics.getInstance(Application.getInstance()).reportActivityStop(activity);
                return true;
            } catch (final Exception e) {
                Logger.println(Log.ERROR, "TrackerHelper", "Error stopping tracker: %s", e.getMessage());
            }
        }

        return false;
    }

    /* Events */

    /**
     * Send a UI event
     *
     * @param category Event category, e.g. 'UI'
     * @param action   Event action, e.g. 'share'
     * @param label    Event label
     */
    public static void trackEvent(final String category, final String action, final String label) {
        sendEvent(category, action, label, TrackerType.APP_TRACKER);
    }

    /**
     * Send an UI event
     *
     * @param category    Event category, e.g. 'UI'
     * @param action      Event action, e.g. 'share'
     * @param label       Event label
     * @param trackerType Tracker to use
     */
    private synchronized static void sendEvent(final String category, final String action, final String label, final TrackerType trackerType) {
        // Every event is logged at Info level, even when it is not sent.
        Logger.println(Log.INFO, "TrackerHelper", "Evt: %s %s %s", category, action, label);

        final Tracker tracker = getTracker(trackerType);
        // With no tracker, or with tracking disabled, the event is dropped silently.
        if (tracker != null && !trackingDisabled) {
            final HitBuilders.EventBuilder gAnalyticsHitBuilder = new HitBuilders.EventBuilder();
            // "&ec", "&ea" and "&el" are the Google Analytics Measurement Protocol names for event
            // category, action and label.
            gAnalyticsHitBuilder.set("&ec", category);
            gAnalyticsHitBuilder.set("&ea", action);
            gAnalyticsHitBuilder.set("&el", label);

            tracker.send(gAnalyticsHitBuilder.build());
        }
    }

    /**
     * Set dimension
     *
     * @param index     The dimension index in the Analytics console
     * @param dimension The dimension string
     */
    public static void setDimension(int index, String dimension) {
        sendDimension(index, dimension, TrackerType.APP_TRACKER);
    }

    /**
     * Set dimension
     *
     * @param index       The dimension index in the Analytics console
     * @param dimension   The dimension string
     * @param trackerType Tracker to use
     */
    private synchronized static void sendDimension(int index, String dimension, TrackerType trackerType) {
        final Tracker tracker = getTracker(trackerType);
        // Skipped silently when no tracker is available; trackingDisabled is not consulted.
        if (tracker != null) {
            HitBuilders.ScreenViewBuilder analyticsBuilder = new HitBuilders.ScreenViewBuilder();
            analyticsBuilder.setCustomDimension(index, dimension);
            tracker.send(analyticsBuilder.build());
        }
    }
}
