/*
 * Builds the tracker from the tracking id string resource on the first call; later calls get that
 * same instance.
 */
package com.talvania.gasstation;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's single analytics tracker, made on first use.
 */
public class GasStationApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so two threads calling at once cannot each build a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
