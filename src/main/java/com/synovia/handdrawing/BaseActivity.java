package com.synovia.handdrawing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.f;

/**
 * Base for activities that report a screen view on creation and register with analytics on start
 * and stop.
 */
public class BaseActivity extends AppCompatActivity
{
    private f tracker = null;

    public void trackScreen(String pageEntitle)
    {
        // A null title falls back to the runtime class's simple name, so each subclass reports
        // under its own name.
        if ( pageEntitle == null )
        {
            pageEntitle = this.getClass().getSimpleName().trim();    // use activity name
        }

        this.tracker.q0(pageEntitle);

        this.tracker.n0( new com.google.android.gms.analytics.c_2().a());
    }

    //----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before trackScreen, which dereferences the tracker without a null check.
        this.tracker = ((BaseApplication) this.getApplication()).getTracker();

        this.trackScreen(null);
    }
    //----------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        super.onStart();
        com.google.android.gms.analytics.b_2.i(this).m(this);
    }
    //----------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        super.onStop();
        com.google.android.gms.analytics.b_2.i(this).n(this);
    }
    //----------------------------------------------------------------------
}
