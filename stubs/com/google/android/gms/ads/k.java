// Stand-in for the Mobile Ads SDK (no ad network here): an interstitial ad.
package com.google.android.gms.ads;

import android.content.Context;

public class k {
    private String unitId;
    private c_2 listener;
    private boolean loaded;

    public k(Context context) {
    }

    public void e(String unitId) {
        this.unitId = unitId;
    }

    public void c(c_2 listener) {
        this.listener = listener;
    }

    public void b(e request) {
        n.post(() -> {
            loaded = n.fill;
            if (loaded)
                listener.S();
            else
                listener.F(n.ERROR_NO_FILL);
        });
    }

    /** Shows a loaded ad, which closes at once. */
    public void h() {
        if (loaded) {
            loaded = false;
            n.post(listener::E);
        }
    }
}
