// Stand-in for the Mobile Ads SDK (no ad network here): a rewarded video ad.
package com.google.android.gms.ads.a0;

import android.content.Context;

import com.google.android.gms.ads.e;
import com.google.android.gms.ads.n;

public class c_2 {
    private d listener;
    private boolean loaded;

    public c_2(Context context) {
    }

    public void C(d listener) {
        this.listener = listener;
    }

    /** Loads: loaded when ads are filled, else the listener hears "no fill". */
    public void y(String unitId, e request) {
        n.post(() -> {
            loaded = n.fill;
            if (listener == null)
                return;
            if (loaded)
                listener.I0();
            else
                listener.A0(n.ERROR_NO_FILL);
        });
    }

    /** Whether an ad is loaded. */
    public boolean x() {
        return loaded;
    }

    /** Shows a loaded ad: it plays to the end, rewards and closes. */
    public void A() {
        if (!loaded)
            return;
        loaded = false;
        n.post(() -> {
            if (listener != null) {
                listener.Q0(new b_2());
                listener.G0();
            }
        });
    }

    /** Resume. */
    public void z(Context context) {
    }

    /** Pause. */
    public void D(Context context) {
    }

    /** Destroy. */
    public void B(Context context) {
        listener = null;
    }
}
