package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: it hands out trackers that write their hits to the log.
 * No network.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // A new instance on every call. The real one returns a singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
