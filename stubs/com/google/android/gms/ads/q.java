// Stand-in for the Mobile Ads SDK (no ad network here): the request configuration.
package com.google.android.gms.ads;

public class q {
    public static class a_2 {
        public q a() {
            return new q();
        }
    }
}
