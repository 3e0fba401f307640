// Stand-in for the AdinCube SDK's com.adincube.sdk.AdinCubeInterstitialEventListener: the
// callbacks of an interstitial (never called, as the stand-in never has one ready).
package com.adincube.sdk;

public interface AdinCubeInterstitialEventListener {
    void onAdCached();

    void onAdClicked();

    void onAdShown();

    void onAdHidden();

    void onError(String s);
}
