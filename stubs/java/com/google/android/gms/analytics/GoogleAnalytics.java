package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (a tracking service, not rebuilt here). It makes Trackers and
 * holds the app-wide opt-out; nothing is sent anywhere, the Trackers only log their hits.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;
    boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }
}
