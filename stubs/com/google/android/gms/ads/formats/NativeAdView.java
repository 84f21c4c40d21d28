// Stand-in for the Mobile Ads SDK (no ad network here): the view that holds a native ad and
// the asset views that show it; the two kinds of ad view share it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, imageView;
    private c_2 nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getHeadlineView() { return headlineView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getBodyView() { return bodyView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setImageView(View view) { imageView = view; }

    public View getImageView() { return imageView; }

    public void setNativeAd(c_2 ad) { nativeAd = ad; }

    /** Destroy: drops the ad. */
    public void a() { nativeAd = null; }
}
