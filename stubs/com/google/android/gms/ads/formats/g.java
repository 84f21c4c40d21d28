// Stand-in for the Mobile Ads SDK (no ad network here): a native app-install ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.s;

import java.util.List;

public class g extends c_2 {
    private final CharSequence headline, body, callToAction, price, store;
    private final b_2 icon;
    private final List<b_2> images;
    private final Double starRating;
    private final s videoController = new s();

    /**
     * Unlike the SDK, whose native ad is abstract, this stub takes every asset in its constructor
     * and returns it unchanged.
     */
    public g(CharSequence headline, CharSequence body, CharSequence callToAction, b_2 icon, List<b_2> images,
             CharSequence price, Double starRating, CharSequence store) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.images = images;
        this.price = price;
        this.starRating = starRating;
        this.store = store;
    }

    public CharSequence d() { return headline; }

    public CharSequence b() { return body; }

    public CharSequence c() { return callToAction; }

    public b_2 e() { return icon; }

    public List<b_2> f() { return images; }

    public CharSequence g() { return price; }

    public Double h() { return starRating; }

    public CharSequence i() { return store; }

    public s j() { return videoController; }

    public interface a_2 {
        /** An app-install ad was loaded. */
        void l(g ad);
    }
}
