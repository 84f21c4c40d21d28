package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Runnable that looks up advertising-id info and reports the outcome to the given callback; the
 * owner argument is not stored.
 */
final class ll implements Runnable {
    private final Context context;
    private final an callback;

    ll(il owner, Context context, an callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each run calls exactly one of the callback's c or d: the info on success, the exception
        // on any of the four listed types.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            this.callback.c(info);
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // The callback hears of the failure before it is logged.
            this.callback.d(e);
            jm.c("Exception while getting advertising Id info", e);
        }
    }
}
