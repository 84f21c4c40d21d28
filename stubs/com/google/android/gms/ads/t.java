// Stand-in for the Mobile Ads SDK (no ad network here): video options.
package com.google.android.gms.ads;

public class t {
    private final boolean startMuted;

    t(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class a_2 {
        private boolean startMuted = true;

        public a_2 b(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public t a() {
            return new t(startMuted);
        }
    }
}
