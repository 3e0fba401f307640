// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the callbacks an ad
// reports. No ad is ever loaded here, so none of them is called by the stand-in.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
