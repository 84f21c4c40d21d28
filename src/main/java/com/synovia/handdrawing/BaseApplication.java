/*
 * Holds one analytics tracker for the whole app. It is created on the first getTracker call from
 * the ga_trackingId string resource, and later calls return the same instance; synchronized, so
 * concurrent first calls create only one.
 */
package com.synovia.handdrawing;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseApplication extends Application
{
    private Tracker tracker;

    public BaseApplication()
    {
        super();
        this.tracker = null;
    }

    synchronized public Tracker getTracker()
    {
        if ( this.tracker == null)
        {
            String trackingId = getString(R.string.ga_trackingId);
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            this.tracker = analytics.newTracker(trackingId);
        }

        return this.tracker;
    }
}
