// Stand-in for the Mobile Ads SDK (no ad network here): the SDK's entry point. There is no ad
// network, so nothing is served unless a test's own call sets fill or nativeAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.a0.c_2;

public class n {
    /** Whether interstitial and rewarded requests are filled. */
    public static boolean fill = false;
    /** The native ad an ad loader serves, or null for no fill. */
    public static com.google.android.gms.ads.formats.c_2 nativeAd = null;
    /** "No fill". */
    public static final int ERROR_NO_FILL = 3;

    private static q configuration;

    public static void d(q requestConfiguration) {
        configuration = requestConfiguration;
    }

    public static void b(Context context) {
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    /** Results reach the app later on the main looper, never inside the call that asked. */
    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
