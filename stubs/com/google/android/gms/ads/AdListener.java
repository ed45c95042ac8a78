// Stand-in for the Google Mobile Ads listener, which no registry here serves: does nothing unless
// overridden.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
