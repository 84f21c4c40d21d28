/*
 * Shows a dialog that cannot be cancelled, asking the user to exit or stay, and fills a
 * placeholder frame in its layout with a native ad that arrives asynchronously. onCreateDialog
 * inflates the layout, wires its two buttons, sets dialogShowing and starts a load. The callbacks
 * registered on the builder inflate an ad view, fill it through a Populate method and swap it into
 * the placeholder, or hide the progress bar on failure. dismiss and onDestroy clear the flag and
 * then release any stored ad views through destroyNativeAds.
 */
package com.synovia.handdrawing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.c_2;
import com.google.android.gms.ads.formats.h;
import com.google.android.gms.ads.t;

import java.util.List;

/**
 * Holds the inflated dialog layout and the latest ad view of each kind it has added, so they can
 * be released when the dialog goes away.
 */
public class ExitAdDialogFragment extends DialogFragment {

    private static final String TAG = ExitAdDialogFragment.class.getSimpleName();
    /**
     * Set once in onCreateDialog; the load callbacks look up the placeholder and progress bar
     * inside it, so it must be set before any callback acts.
     */
    private View dialogView = null;
    /**
     * Written by the load callbacks and reset to null by destroyNativeAds, so a second release
     * call finds nothing to act on.
     */
    private NativeAppInstallAdView appInstallAdView  = null;
    private NativeContentAdView    contentAdView     = null;
    /**
     * Ad callbacks arrive asynchronously. They only touch dialogView while this is true.
     * onCreateDialog sets it before loading and dismiss or onDestroy clears it, so a late callback
     * does nothing.
     */
    private boolean  dialogShowing  = false;
    
    // PopulateAppInstallAdView
    // ************************
    private void PopulateAppInstallAdView (com.google.android.gms.ads.formats.g nativeAppInstallAd,
                                           NativeAppInstallAdView adView) {
        // vc is read again below: its a() result picks between the media view and the image view.
        // The listener given to b only calls super.
        com.google.android.gms.ads.s vc = nativeAppInstallAd.j();
        vc.b (new com.google.android.gms.ads.s.a_2() {
            @Override
            public void a() {
                super.a();
            }
        });

        // Each asset view is registered before any text is set and before setNativeAd at the end.
        // If an id is missing from R.layout.ad_app_install, a cast below throws
        // NullPointerException, which the load callback catches and logs, and the placeholder is
        // then left as it was.
        adView.setHeadlineView (adView.findViewById (R.id.appinstall_headline));
        adView.setBodyView (adView.findViewById (R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById (R.id.appinstall_call_to_action));
        adView.setIconView (adView.findViewById (R.id.appinstall_app_icon));
        adView.setPriceView (adView.findViewById (R.id.appinstall_price));
        adView.setStarRatingView (adView.findViewById (R.id.appinstall_stars));
        adView.setStoreView (adView.findViewById (R.id.appinstall_store));

        // Wiring
        // ******
        ((TextView) adView.getHeadlineView()).setText (nativeAppInstallAd.d());
        ((TextView) adView.getBodyView()).setText (nativeAppInstallAd.b());
        ((Button) adView.getCallToActionView()).setText (nativeAppInstallAd.c());
        ((ImageView) adView.getIconView()).setImageDrawable (nativeAppInstallAd.e().a());

        MediaView mediaView = adView.findViewById (R.id.appinstall_media);
        ImageView imageView = adView.findViewById (R.id.appinstall_image);

        // When vc.a() is true the media view is registered and the image view is removed from
        // layout. Otherwise the image view is registered, the media view is gone, and only the
        // first entry of f() is shown.
        if (vc.a()) {
            adView.setMediaView (mediaView);
            imageView.setVisibility (View.GONE);
        }
        else {
            adView.setImageView (imageView);
            mediaView.setVisibility (View.GONE);

            List<c_2.b_2> images = nativeAppInstallAd.f();
            // An empty list leaves the image view registered but without a drawable.
            if (images.size () > 0)
                imageView.setImageDrawable (images.get (0).a());
        }

        // These assets aren't guaranteed to be in every ad, so it's important to
        // check before trying to display them.
        // *****************------------------------------------------------------
        if (nativeAppInstallAd.g() == null) {
            // INVISIBLE rather than GONE keeps the view's space, so the rest of the ad layout does
            // not shift when the value is absent.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.g());
        }

        if (nativeAppInstallAd.i() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.i());
        }

        // h() is null-checked before floatValue(); the rating is set first and the bar is then
        // shown.
        if (nativeAppInstallAd.h() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        else {
            ((RatingBar) adView.getStarRatingView())
                                    .setRating(nativeAppInstallAd.h().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    // PopulateContentAdView
    // *********************
    private void PopulateContentAdView (h nativeContentAd,
                                        NativeContentAdView adView) {
        // Unlike the app install variant, there is no media branch here: the image view is always
        // registered, even when the ad has no images.
        adView.setHeadlineView (adView.findViewById (R.id.contentad_headline));
        adView.setImageView (adView.findViewById (R.id.contentad_image));
        adView.setBodyView (adView.findViewById (R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById (R.id.contentad_call_to_action));
        adView.setLogoView (adView.findViewById (R.id.contentad_logo));
        adView.setAdvertiserView (adView.findViewById (R.id.contentad_advertiser));

        // Wiring.
        // *******
        ((TextView) adView.getHeadlineView()).setText (nativeContentAd.e());
        ((TextView) adView.getBodyView()).setText (nativeContentAd.c());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.d());
        ((TextView) adView.getAdvertiserView()).setText (nativeContentAd.b());

        List<c_2.b_2> images = nativeContentAd.f();

        // Only index 0 is used; an empty list leaves the image view blank.
        if (images.size () > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable (images.get (0).a());
        }

        // Assets that aren't guaranteed to be in every ad.
        // *************------------------------------------
        c_2.b_2 logoImage = nativeContentAd.g();

        // Same absent-asset rule as the price, store and rating views: a null logo hides the view
        // but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility (View.INVISIBLE);
        }
        else {
            ((ImageView) adView.getLogoView()).setImageDrawable (logoImage.a());
            adView.getLogoView().setVisibility (View.VISIBLE);
        }

        adView.setNativeAd (nativeContentAd);
    }

    // LoadNativeAds
    // *************
    private void loadNativeAds (boolean loadAppInstallAds, boolean loadContentAds) {
        // Only the ad types whose flag is set get a listener. onCreateDialog asks for app install
        // ads only, so contentAdView stays null on that path.
        String ad_unit_id = getString(R.string.ad_unit_id_native_advanced);
        // The builder collects one listener per requested ad type, the ad options and a failure
        // listener before a() builds the loader at the end of this method.
        com.google.android.gms.ads.d.a_2 builder = new com.google.android.gms.ads.d.a_2(getActivity(), ad_unit_id);

        // AppInstallAd
        // ************
        if (loadAppInstallAds) {
            // Each delivery inflates a fresh view with no parent, fills it, and then calls
            // removeAllViews, so the placeholder holds only the newest ad view.
            builder.b (new com.google.android.gms.ads.formats.g.a_2() {
                @Override
                public void l (com.google.android.gms.ads.formats.g nativeAppInstallAd) {
                    try {
                        if (dialogShowing) {
                            FrameLayout adPlaceHolder = dialogView.findViewById (R.id.fl_adplaceholder);

                            appInstallAdView = (NativeAppInstallAdView)
                                    getLayoutInflater().inflate (R.layout.ad_app_install, null);
                            PopulateAppInstallAdView (nativeAppInstallAd, appInstallAdView);
                            adPlaceHolder.removeAllViews();
                            adPlaceHolder.addView (appInstallAdView);
                        }
                    }
                    catch (Exception e) {
                        // Any exception, such as a failed cast in PopulateAppInstallAdView, is
                        // only logged, and the dialog keeps its buttons working.
                        Log.e (TAG, "onAppInstallAdLoaded(), exception = " + e);
                    }
                }
            });
        }

        // ContentAd
        // *********
        if (loadContentAds) {
            // Follows the same pattern as the app install listener, storing into contentAdView. It
            // is never registered from onCreateDialog, which passes false.
            builder.c (new h.a_2() {
                @Override
                public void d (h nativeContentAd) {
                    try {
                        if (dialogShowing) {
                            FrameLayout adPlaceHolder = dialogView.findViewById (R.id.fl_adplaceholder);

                            contentAdView = (NativeContentAdView)
                                                             getLayoutInflater().inflate (R.layout.ad_content, null);
                            PopulateContentAdView (nativeContentAd, contentAdView);
                            adPlaceHolder.removeAllViews ();
                            adPlaceHolder.addView (contentAdView);
                        }
                    }
                    catch (Exception e) {
                        Log.e (TAG, "onContentAdLoaded(), exception = " + e);
                    }
                }
            });
        }

        // Video options are built with b(true), wrapped in ad options and attached to the builder
        // with g before the loader is built.
        t.a_2 videoOptionsBuilder = new t.a_2();
        videoOptionsBuilder.b (true);
        t videoOptions = videoOptionsBuilder.a();

        com.google.android.gms.ads.formats.d.a_2 adOptionBuilder = new com.google.android.gms.ads.formats.d.a_2();
        adOptionBuilder.f (videoOptions);
        com.google.android.gms.ads.formats.d adOptions = adOptionBuilder.a();

        builder.g (adOptions);

        // The error code is not used. On failure the only visible change is hiding the progress
        // bar, and only while the dialog is showing.
        builder.f(new com.google.android.gms.ads.c_2() {
            @Override
            public void F (int errorCode) {
                try {
                    if (dialogShowing)
                        dialogView.findViewById (R.id.progressBar).setVisibility (View.GONE);
                }
                catch (Exception e) {
                    Log.e (TAG, "onAdFailedToLoad(), exception = " + e);
                }
            }
        });
        com.google.android.gms.ads.d adLoader = builder.a();

        // A single request starts the load. Results come back later through the listeners above,
        // possibly after the dialog has closed.
        adLoader.a (MainActivity.buildAdRequest());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after super.dismiss, so callbacks that arrive later skip their work.
        dialogShowing = false;
        destroyNativeAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also when the dialog goes without either button, as on rotation or system teardown.
        dialogShowing = false;
        // If dismiss already ran, both ad fields are null and this call does nothing.
        destroyNativeAds();
    }

    // onCreateDialog
    // **************
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog.Builder.setView supplies the container.
        dialogView = getActivity().getLayoutInflater().inflate (R.layout.fragment_native_ad_dialog, null);
        Button btnExitApp = dialogView.findViewById(R.id.btnExitApp);

        btnExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, so the ads are destroyed before the activity finishes.
                ExitAdDialogFragment.this.dismiss();
                ExitAdDialogFragment.this.getActivity().finish();
            }
        });

        // Stay only dismisses the dialog; the activity keeps running.
        Button btnStayApp = dialogView.findViewById (R.id.btnStayApp);
        btnStayApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitAdDialogFragment.this.dismiss();
            }
        });

        // Set before loadNativeAds, so a callback delivered at any point after the load starts
        // sees true.
        dialogShowing = true;

        // Non-cancelable on both the fragment and the builder, so back presses do not close it;
        // only the two layout buttons do.
        setCancelable (false);
        loadNativeAds (true, false);

        AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
        builder.setView (dialogView);
        builder.setCancelable (false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // disable buttons
        AlertDialog alertDialog = (AlertDialog)this.getDialog();
        // The AlertDialog's built-in positive, negative and neutral buttons are turned off, and
        // taps outside the dialog are ignored.
        Button btnPositive = alertDialog.getButton (Dialog.BUTTON_POSITIVE);
        btnPositive.setEnabled (false);
        Button btnNegative = alertDialog.getButton (Dialog.BUTTON_NEGATIVE);
        btnNegative.setEnabled (false);
        Button btnNeutral = alertDialog.getButton (Dialog.BUTTON_NEUTRAL);
        btnNeutral.setEnabled (false);
        alertDialog.setCanceledOnTouchOutside (false);
    }

    /**
     * For each non-null ad view, calls a() and then nulls the field. This makes repeated calls
     * from dismiss and onDestroy safe to make in either order.
     */
    public void destroyNativeAds() {
        if (appInstallAdView != null) {
            appInstallAdView.a();
            appInstallAdView = null;
        }

        if (contentAdView != null) {
            contentAdView.a();
            contentAdView = null;
        }
    }
}
