// Stand-in for the Mobile Ads SDK (no ad network here): a native ad's video controller; the ads here have no video.
package com.google.android.gms.ads;

public class s {
    private a_2 callbacks;

    /** Whether the ad has video. */
    public boolean a() {
        return false;
    }

    public void b(a_2 callbacks) {
        this.callbacks = callbacks;
    }

    public static abstract class a_2 {
        /** Video ended. */
        public void a() {
        }
    }
}
