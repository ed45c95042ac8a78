// Stand-in for the Google Mobile Ads interstitial, which no registry here serves. It serves no ad:
// loadAd marks it loaded, and show() stands for an ad shown and closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * onAdLoaded fires at once; a real load reports later.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * onAdClosed fires at once; a real ad closes when dismissed.
     */
    public void show() {
        adListener.onAdClosed();
    }
}
