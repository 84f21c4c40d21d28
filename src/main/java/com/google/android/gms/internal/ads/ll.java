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
    private final Context b;
    private final an c;

    ll(il owner, Context context, an callback) {
        this.b = context;
        this.c = callback;
    }

    @Override
    public final void run() {
        // Each run calls exactly one of c or d: the info on success, the exception on any of the
        // four listed types.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.b);
            this.c.c(info);
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e2) {
            // The callback hears of the failure before it is logged.
            this.c.d(e2);
            jm.c("Exception while getting advertising Id info", e2);
        }
    }
}
