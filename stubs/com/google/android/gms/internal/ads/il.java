// Stand-in for the Mobile Ads SDK (no ad network here): the owner of the advertising-id lookup
// (ll); nothing of it is called.
package com.google.android.gms.internal.ads;

public class il {
}
