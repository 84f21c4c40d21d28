// Stand-in for the Mobile Ads SDK (no ad network here): a native content ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public class h extends c_2 {
    private final CharSequence headline, body, callToAction, advertiser;
    private final List<b_2> images;
    private final b_2 logo;

    public h(CharSequence headline, CharSequence body, CharSequence callToAction, CharSequence advertiser,
             List<b_2> images, b_2 logo) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.images = images;
        this.logo = logo;
    }

    public CharSequence e() { return headline; }

    public CharSequence c() { return body; }

    public CharSequence d() { return callToAction; }

    public CharSequence b() { return advertiser; }

    public List<b_2> f() { return images; }

    public b_2 g() { return logo; }

    public interface a_2 {
        /** A content ad was loaded. */
        void d(h ad);
    }
}
