// Stand-in for the Mobile Ads SDK (no ad network here): native ad options.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.t;

public class d {
    private final t videoOptions;

    d(t videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static class a_2 {
        private t videoOptions;

        public a_2 f(t videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public d a() {
            return new d(videoOptions);
        }
    }
}
