// Stand-in for the Mobile Ads SDK (no ad network here): the callback of the advertising-id
// lookup (ll), handed in by its caller.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface an {
    void c(AdvertisingIdClient.Info info);

    void d(Exception e);
}
