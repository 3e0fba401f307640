// Stand-in for the AdinCube SDK's com.adincube.sdk.AdinCube (its Interstitial part): an
// interstitial that is never ready; show() displays nothing and no listener call is made.
package com.adincube.sdk;

import android.content.Context;

public class AdinCube {
    public static class Interstitial {
        private static AdinCubeInterstitialEventListener eventListener;

        public static void init(Context context) {
        }

        public static void setEventListener(AdinCubeInterstitialEventListener listener) {
            eventListener = listener;
        }

        public static boolean isReady(Context context) {
            return false;
        }

        public static void show(Context context) {
        }
    }
}
