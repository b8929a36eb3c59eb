/*
 * Stand-in for Google Analytics of Google Play services, which no registry here serves. It keeps
 * the members the app calls; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the settings of an XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
