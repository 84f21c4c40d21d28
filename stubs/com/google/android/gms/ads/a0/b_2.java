// Stand-in for the Mobile Ads SDK (no ad network here): the reward item.
package com.google.android.gms.ads.a0;

public class b_2 {
}
