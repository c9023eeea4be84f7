package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics Tracker (a tracking service, not rebuilt here). Each hit it is
 * sent is logged under the tag "Tracker" with its screen name, unless the app has opted out.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (!analytics.appOptOut)
            Log.i("Tracker", trackingId + " " + screenName + " " + hit);
    }
}
