/*
 * Base activity that reports analytics. onCreate takes the shared tracker from the application and
 * sends a screen view named after the concrete activity class. onStart and onStop report the
 * activity's visible lifetime to GoogleAnalytics. Subclasses may call trackScreen with their own
 * screen name.
 */
package com.synovia.handdrawing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity
{
    private Tracker tracker = null;

    public void trackScreen(String pageEntitle)
    {
        if ( pageEntitle == null )
        {
            pageEntitle = this.getClass().getSimpleName().trim();    // use activity name
        }

        this.tracker.setScreenName(pageEntitle);

        this.tracker.send( new HitBuilders.ScreenViewBuilder().build());
    }

    //----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast requires the app's Application class to be BaseApplication. The tracker must be
        // assigned here before any trackScreen call, because trackScreen uses it without a null
        // check.
        this.tracker = ((BaseApplication) this.getApplication()).getTracker();

        this.trackScreen(null);
    }
    //----------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    //----------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    //----------------------------------------------------------------------
}
