// Stand-in for the Mobile Ads SDK (no ad network here): the rewarded video ad's listener.
package com.google.android.gms.ads.a0;

public interface d {
    /** Failed to load. */
    void A0(int errorCode);

    /** Closed. */
    void G0();

    void P0();

    void G();

    void I();

    /** Loaded. */
    void I0();

    void K0();

    /** Rewarded. */
    void Q0(b_2 reward);
}
