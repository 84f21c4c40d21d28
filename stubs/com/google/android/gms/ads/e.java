// Stand-in for the Mobile Ads SDK (no ad network here): an ad request.
package com.google.android.gms.ads;

public class e {
    public static class a_2 {
        public e d() {
            return new e();
        }
    }
}
