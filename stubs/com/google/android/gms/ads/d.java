// Stand-in for the Mobile Ads SDK (no ad network here): the native ad loader.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.g;
import com.google.android.gms.ads.formats.h;

public class d {
    private final a_2 builder;

    d(a_2 builder) {
        this.builder = builder;
    }

    /** Loads: the served native ad goes to the listener for its kind, else the ad listener hears "no fill". */
    public void a(e request) {
        n.post(() -> {
            com.google.android.gms.ads.formats.c_2 ad = n.nativeAd;
            if (ad instanceof g && builder.appInstallListener != null)
                builder.appInstallListener.l((g) ad);
            else if (ad instanceof h && builder.contentListener != null)
                builder.contentListener.d((h) ad);
            else if (builder.adListener != null)
                builder.adListener.F(n.ERROR_NO_FILL);
        });
    }

    public static class a_2 {
        private g.a_2 appInstallListener;
        private h.a_2 contentListener;
        private c_2 adListener;
        private com.google.android.gms.ads.formats.d options;

        public a_2(Context context, String unitId) {
        }

        public a_2 b(g.a_2 listener) {
            appInstallListener = listener;
            return this;
        }

        public a_2 c(h.a_2 listener) {
            contentListener = listener;
            return this;
        }

        public a_2 g(com.google.android.gms.ads.formats.d options) {
            this.options = options;
            return this;
        }

        public a_2 f(c_2 listener) {
            adListener = listener;
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
