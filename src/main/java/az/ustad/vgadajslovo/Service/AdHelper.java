/*
 * Decides whether a full-screen ad is due and shows it from AdMob or AdinCube, sending each step
 * to analytics through trackAd. ShowAdPopup is the entry point. It skips ads when ad removal was
 * bought. Otherwise it shows at once (ADCOUNT 0) or counts calls per screen in LocalDataHelper and
 * shows on every ADCOUNT-th call. AdinCube falls back to AdMob when it has no ad ready or reports
 * an error. The caller is released through mAdCallback.onPopupClosed, and some AdMob paths then
 * clear mAdCallback, so setAdCallback must be called again before the next release is wanted.
 */
package az.ustad.vgadajslovo.Service;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import az.ustad.vgadajslovo.Util.ConfigHelper;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeInterstitialEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Shows a full-screen ad from AdMob or AdinCube, depending on the ConfigHelper flags (the AdinCube
 * path sits behind the Startapp flags). Each step is reported through trackAd, and
 * waiting callers are released through AdCallback.onPopupClosed.
 */
public class AdHelper {
    /**
     * Receives the release signal; the AdMob close and give-up paths set it back to null after
     * calling it.
     */
    public AdCallback mAdCallback;
    AdinCube adinCube;
    Activity context;
    InterstitialAd admobInterstitialAd;
    /**
     * Counts consecutive AdMob attempts that found no loaded ad; it tags the analytics category
     * (Admob, Admob1) and limits retries to one.
     */
    int twiceCall = 0;

    public AdHelper(Activity context) {
        this.context = context;
        twiceCall = 0;

        // The interstitial starts loading here so an ad may be ready by the first show request; a
        // load that throws is only tracked.
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(UtilHelper.settings.AdmobPopupId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        try {
            admobInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            trackAd("Admob", "loadAd Exception");
        }

        // AdinCube initialisation is posted to the UI thread, so it may run after the constructor
        // returns.
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                AdinCube.Interstitial.init(context);
            }
        });
    }

    public void setAdCallback(AdCallback eventListener) {
        mAdCallback = eventListener;
    }

    /**
     * Any exception from ShowAdPopupTry still releases a caller that set a callback, after
     * tracking it under the screen name.
     */
    public void ShowAdPopup(String activity, int ADCOUNT) {
        try {
            ShowAdPopupTry(activity, ADCOUNT);
        } catch (Exception e) {
            if (mAdCallback != null) {
                trackAd(activity, "Exception");
                mAdCallback.onPopupClosed();
            }
        }
    }

    public void ShowAdPopupTry(String activity, int ADCOUNT) {
        if (BillingHelper.GetCurrentStatus().IsBuyRemoveAd) {
            if (mAdCallback != null) {
                mAdCallback.onPopupClosed();
            }
            return;
        }

        // ADCOUNT 0 means show now, and the screen name "game" switches to the QRefresh flag pair.
        if (ADCOUNT == 0) {
            if (activity.equals("game")) {
                QRefreshSelectPopupAd();
            } else {
                SelectPopupAd();
            }
        } else {
            // A counted show is gated only by the general flags, even for "game"; with both off
            // the counter is not touched.
            if (!ConfigHelper.AdmobPopup && !ConfigHelper.StartappPopup) {
                if (mAdCallback != null) {
                    mAdCallback.onPopupClosed();
                }
            } else {
                String key = activity + "_AdCount";
                LocalDataHelper dataHelper = new LocalDataHelper(context);
                // An unset counter, or ADCOUNT 1, restarts from 0; with ADCOUNT 1 the counter goes
                // from 0 to 1, which meets the limit, so every call shows an ad.
                if (dataHelper.GetData(key).equals("") || ADCOUNT == 1) {
                    dataHelper.SetData(key, "0");
                }
                int count = Integer.parseInt(dataHelper.GetData(key));
                dataHelper.SetData(key, String.valueOf(count + 1));

                // Example with ADCOUNT 3 and a fresh counter: calls one and two store 1 and 2 and
                // just release the caller; call three stores 3, resets it to 0 and picks an ad.
                if (Integer.parseInt(dataHelper.GetData(key)) >= ADCOUNT) {
                    dataHelper.SetData(key, "0");

                    SelectPopupAd();
                } else {
                    if (mAdCallback != null) {
                        mAdCallback.onPopupClosed();
                    }
                }
            }
        }
    }

    /**
     * With both flags set, each provider is picked half the time. With both cleared, nothing is
     * shown and the caller is released at once.
     */
    private void SelectPopupAd() {
        if (ConfigHelper.AdmobPopup && !ConfigHelper.StartappPopup) {
            Admob();
        } else if (!ConfigHelper.AdmobPopup && ConfigHelper.StartappPopup) {
            AdinCubePopup();
        } else if (ConfigHelper.AdmobPopup && ConfigHelper.StartappPopup) {
            if (new Random().nextInt(100) < 50) {
                Admob();
            } else {
                AdinCubePopup();
            }
        } else if (mAdCallback != null) {
            mAdCallback.onPopupClosed();
        }
    }

    /**
     * Same selection as SelectPopupAd, read from the QRefresh flags.
     */
    private void QRefreshSelectPopupAd() {
        if (ConfigHelper.QRefreshAdmobPopup && !ConfigHelper.QRefreshStartappPopup) {
            Admob();
        } else if (!ConfigHelper.QRefreshAdmobPopup && ConfigHelper.QRefreshStartappPopup) {
            AdinCubePopup();
        } else if (ConfigHelper.QRefreshAdmobPopup && ConfigHelper.QRefreshStartappPopup) {
            if (new Random().nextInt(100) < 50) {
                Admob();
            } else {
                AdinCubePopup();
            }
        } else if (mAdCallback != null) {
            mAdCallback.onPopupClosed();
        }
    }

    private void AdinCubePopup() {
        trackAd("Adin", "enter");

        // The listener is replaced on each call; onAdHidden releases the caller, while an error
        // hands over to AdMob, which then does the release.
        AdinCube.Interstitial.setEventListener(new AdinCubeInterstitialEventListener() {
            @Override
            public void onAdCached() {
                trackAd("Adin", "AdCached");
            }

            @Override
            public void onAdClicked() {
                trackAd("Adin", "AdClicked");
            }

            @Override
            public void onAdShown() {
                trackAd("Adin", "AdShown");
            }

            @Override
            public void onAdHidden() {
                trackAd("Adin", "AdClosed");
                if (mAdCallback != null) {
                    mAdCallback.onPopupClosed();
                }
            }

            @Override
            public void onError(String s) {
                trackAd("Adin", "AdFailedToLoad");
                Admob();
            }
        });

        // An AdinCube ad that is not cached yet is not waited for; AdMob is tried instead.
        if (AdinCube.Interstitial.isReady(context)) {
            AdinCube.Interstitial.show(context);
            trackAd("Adin", "show");
        } else {
            trackAd("Adin", "not ready");
            Admob();
        }


    }

    private void Admob() {

        final String category;

        if(twiceCall>=1)
        {
            category = "Admob" + String.valueOf(twiceCall);
        }
        else{
            category = "Admob";
        }

        trackAd(category, "enter");

        if (admobInterstitialAd != null) {

            admobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    trackAd(category, "AdCached");
                }

                @Override
                public void onAdOpened() {
                    trackAd(category, "AdShown");
                }

                @Override
                public void onAdClosed() {
                    trackAd(category, "AdClosed");
                    // A new load starts as soon as the ad closes so the next show can find one
                    // ready; the callback is then cleared so later events cannot release the
                    // caller again.
                    final AdRequest adRequest = new AdRequest.Builder().build();
                    admobInterstitialAd.loadAd(adRequest);
                    if (mAdCallback != null) {
                        mAdCallback.onPopupClosed();
                        mAdCallback = null;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    trackAd(category, "AdFailedToLoad");
                    // A failed load releases the caller only while UtilHelper.isConnected reports
                    // a connection.
                    if (mAdCallback != null && UtilHelper.isConnected()) {
                        mAdCallback.onPopupClosed();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    trackAd(category, "AdLeftApplication");
                }
            });

            if (admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
                trackAd(category, "show");
            } else {
                trackAd(category, "not ready");
                // loadAd returns before the ad arrives, so the recursive retry checks isLoaded
                // again at once; on the second miss (twiceCall 2) the caller is released and the
                // counter reset.
                twiceCall++;
                if (twiceCall < 2) {
                    final AdRequest adRequest = new AdRequest.Builder().build();
                    admobInterstitialAd.loadAd(adRequest);
                    Admob();
                } else {
                    if (mAdCallback != null) {
                        mAdCallback.onPopupClosed();
                        twiceCall=0;
                        // Released once: the load still running must not release it again.
                        mAdCallback = null;
                    }
                }
            }
        }
    }

    /**
     * Keeps the given banner only when the AdmobBanner flag is on; otherwise removes it from
     * adLayout and redraws the layout.
     */
    public void setBanner(ViewGroup adLayout, AdView adView) {
        if (ConfigHelper.AdmobBanner) {
            trackAd("Admob Banner", "AdmobBanner");
        } else {
            adLayout.removeView(adView);
            adLayout.invalidate();
            trackAd("Admob Banner", "no AdmobBanner");
        }
    }

    /**
     * Sends one analytics event with category "Advert2" and label "adType - action", e.g. "Adin -
     * show"; failures are only logged so tracking cannot interrupt the ad flow.
     */
    public void trackAd(String adType, String action) {
        try {
            String label = adType + " - " + action;
            String category = "Advert2";

            AppController.getInstance().trackEvent(category, label, "");
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    public interface AdCallback {
        public void onPopupClosed();
    }
}
