// Stand-in for the Mobile Ads SDK (no ad network here): the ad listener.
package com.google.android.gms.ads;

public abstract class c_2 {
    /** Closed. */
    public void E() {
    }

    /** Failed to load. */
    public void F(int errorCode) {
    }

    /** Loaded. */
    public void S() {
    }
}
