/*
 * Puts Google Mobile Ads banners and interstitials on screen and holds the static goHome flag that
 * the share screen and the editor use to close the editor. Every member is static, so there is no
 * per-instance state.
 */
package com.hsmobile.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obronor.magcover.R;

/**
 * The ads of all three screens: a banner in each screen's ad area, and an interstitial on request.
 */
public class AdManager {
    /**
     * Set by the share screen's Home button, so that the editor finishes when it resumes.
     * ChooseTypeActivity clears it whenever it opens the editor.
     */
    public static boolean goHome = false;

    /**
     * The banner is added to the area before an ad is requested, so the area's first child is the
     * AdView even before any ad arrives.
     */
    public static void showBanner(LinearLayout adArea) {
        AdView banner = new AdView(adArea.getContext());
        adArea.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial and shows it as soon as it has loaded.
     */
    public static void showInterstitial(Activity activity) {
        // final so that the anonymous listener can call show() on this same instance; each call
        // builds and loads a separate interstitial, and the listener overrides only onAdLoaded.
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.ADMOBIDFULL));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
