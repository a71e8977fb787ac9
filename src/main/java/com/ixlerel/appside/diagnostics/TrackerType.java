package com.ixlerel.appside.diagnostics;

/**
 * Enumeration of the Google Analytics trackers used in this application
 */
public enum TrackerType {

    /**
     * The only type, so all public calls share one cached tracker.
     */
    APP_TRACKER
}
