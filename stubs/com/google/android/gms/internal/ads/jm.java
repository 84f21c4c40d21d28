// Stand-in for the Mobile Ads SDK (no ad network here): the SDK's log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class jm {
    public static void c(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
