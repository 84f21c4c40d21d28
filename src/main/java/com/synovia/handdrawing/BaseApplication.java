package com.synovia.handdrawing;

import android.app.Application;

import com.google.android.gms.analytics.f;

public class BaseApplication extends Application
{
    private f tracker;

    public BaseApplication()
    {
        super();
        this.tracker = null;
    }

    /**
     * Synchronized so concurrent first calls build only one tracker; every later call returns that
     * cached instance.
     */
    synchronized public f getTracker()
    {
        if ( this.tracker == null)
        {
            String trackingId = getString(R.string.ga_trackingId);
            com.google.android.gms.analytics.b_2 analytics = com.google.android.gms.analytics.b_2.i(this);

            this.tracker = analytics.l(trackingId);
        }

        return this.tracker;
    }
}
