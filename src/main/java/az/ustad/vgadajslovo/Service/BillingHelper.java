/*
 * Tracks which in-app products the user owns in a static InappStatusItem that mirrors a JSON cache
 * in local storage. The constructor derives four product ids from the package name, loads the
 * cache and starts billing setup. On success it queries the inventory, writes the owned flags back
 * as JSON, reloads CurrentStatus from that cache, builds price-bearing titles and calls the
 * OnComplete listener. The static setters edit the same cached JSON and reload, and a cached
 * campaign purchase turns every flag on. GetCurrentStatus serves cached values even before any
 * query finishes.
 */
package az.ustad.vgadajslovo.Service;

import android.app.Activity;
import android.util.Log;

import az.ustad.vgadajslovo.Model.InappStatusItem;
import az.ustad.vgadajslovo.R;
import az.ustad.vgadajslovo.billingutil.IabHelper;
import az.ustad.vgadajslovo.billingutil.IabResult;
import az.ustad.vgadajslovo.billingutil.Inventory;

import java.util.ArrayList;

public class BillingHelper {

    /**
     * Product ids and titles are static and shared by all instances; ids stay null until a
     * BillingHelper is constructed, titles until an inventory query succeeds.
     */
    public static String ITEM_REMOVEAD;
    /**
     * LoadFromCache updates this object in place, so a reference returned by GetCurrentStatus sees
     * later reloads until a new BillingHelper replaces it.
     */
    private static InappStatusItem CurrentStatus;
    private static String TAG;
    public IabHelper mHelper;
    public static String ITEM_REMOVEAD_TITLE;


    public static String ITEM_BONUSVERSION;
    public static String ITEM_BONUSVERSION_TITLE;

    public static String ITEM_CAMPAIGN;
    public static String ITEM_CAMPAIGN_TITLE;


    public static String ITEM_FULLDUEL;
    public static String ITEM_FULLDUEL_TITLE;


    OnComplete onComplete = null;

    public BillingHelper(Activity activity) {
        try {
            // Each id is the package name plus a suffix, so a package p gives p.removead.
            ITEM_REMOVEAD = UtilHelper.GetPackageName() + ".removead";
            ITEM_BONUSVERSION = UtilHelper.GetPackageName() + ".bonusversion";
            ITEM_CAMPAIGN = UtilHelper.GetPackageName() + ".campaign";
            ITEM_FULLDUEL = UtilHelper.GetPackageName() + ".fullduel";

            // Status is reset and refilled from the cache before setup, so cached purchases apply
            // while billing is still starting.
            CurrentStatus = new InappStatusItem();

            LoadFromCache();

            TAG = activity.getClass().getName();

            mHelper = new IabHelper(activity, UtilHelper.settings.AppLicenceKey);
            // Setup finishes asynchronously; only a successful setup triggers the inventory query,
            // and a failure is just logged, leaving the cached status as is.
            mHelper.startSetup(new
                                       IabHelper.OnIabSetupFinishedListener() {
                                           public void onIabSetupFinished(IabResult result) {
                                               if (!result.isSuccess()) {
                                                   Log.d(TAG, "In-app Billing setup failed: " + result);
                                               } else {
                                                   Log.d(TAG, "In-app Billing is set up OK");
                                                   QueryInventory();
                                               }
                                           }
                                       });

        } catch (Exception e) {
        }
    }

    public void setOnCompleteQuery(OnComplete eventListener) {
        this.onComplete = eventListener;
    }

    /**
     * The true flag asks for product details too, which the listener needs for prices; the four
     * ids are the products looked up.
     */
    public void QueryInventory() {
        mHelper.queryInventoryAsync(true, new ArrayList<String>() {
            {
                add(ITEM_REMOVEAD);
                add(ITEM_CAMPAIGN);
                add(ITEM_BONUSVERSION);
                add(ITEM_FULLDUEL);
            }
        }, mReceivedInventoryListener);
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            try {
                // A failed query leaves the cache, the titles and the OnComplete listener
                // untouched.
                if (!result.isFailure()) {
                    InappStatusItem status = new InappStatusItem();

                    if (inventory.getPurchase(ITEM_FULLDUEL) == null)
                        status.IsBuyFullDuel = false;
                    else
                        status.IsBuyFullDuel = true;

                    if (inventory.getPurchase(ITEM_REMOVEAD) == null)
                        status.IsBuyRemoveAd = false;
                    else
                        status.IsBuyRemoveAd = true;

                    if (inventory.getPurchase(ITEM_BONUSVERSION) == null)
                        status.IsBuyBonusVersion = false;
                    else
                        status.IsBuyBonusVersion = true;

                    if (inventory.getPurchase(ITEM_CAMPAIGN) == null)
                        status.IsBuyCampaign = false;
                    else
                        status.IsBuyCampaign = true;

                    Log.i("billing", status.toString());
                    // The fresh flags are stored as JSON and read back through LoadFromCache, so
                    // the campaign rule applies exactly as for cached data.
                    UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyCacheBillingStatus,
                            UtilHelper.gson.toJson(status));
                    LoadFromCache();

                    // Each price defaults to "*", so when its details are missing the title keeps
                    // its "*" placeholder instead of a price.
                    String removeAdPrice = "*";
                    try {
                        removeAdPrice = inventory.getSkuDetails(ITEM_REMOVEAD).getPrice();
                    } catch (Exception e) {
                        Log.e(TAG, "In-app Billing exception removeAdPrice " + e);
                    }
                    String bonusVersionPrice = "*";
                    try {
                        bonusVersionPrice = inventory.getSkuDetails(ITEM_BONUSVERSION).getPrice();
                    } catch (Exception e) {
                        Log.e(TAG, "In-app Billing exception bonusVersionPrice " + e);
                    }
                    String campaignPrice = "*";
                    try {
                        campaignPrice = inventory.getSkuDetails(ITEM_CAMPAIGN).getPrice();
                    } catch (Exception e) {
                        Log.e(TAG, "In-app Billing exception campaignPrice " + e);
                    }
                    String fullDuelPrice = "*";
                    try {
                        fullDuelPrice = inventory.getSkuDetails(ITEM_FULLDUEL).getPrice();
                    } catch (Exception e) {
                        Log.e(TAG, "In-app Billing exception fullDuelPrice " + e);
                    }

                    // Each title is a string resource whose "*" is replaced by the price, e.g.
                    // "Remove ads *" with price 0.99 becomes "Remove ads 0.99".
                    ITEM_REMOVEAD_TITLE = UtilHelper.context.getString(R.string.str_inapp_removead_buy).replace("*", removeAdPrice);
                    ITEM_FULLDUEL_TITLE = UtilHelper.context.getString(R.string.str_inapp_fullduel_buy).replace("*", fullDuelPrice);
                    ITEM_BONUSVERSION_TITLE = UtilHelper.context.getString(R.string.str_inapp_bonus_buy).replace("*", bonusVersionPrice);
                    ITEM_CAMPAIGN_TITLE = UtilHelper.context.getString(R.string.str_inapp_campaign_buy).replace("*", campaignPrice);

                    // The listener fires only after status and titles are set, so it can read
                    // both.
                    if (onComplete != null) {
                        onComplete.completeQuery();
                    }
                }
            } catch (Exception ex) {
                String e = ex.toString();
                Log.e(TAG, "In-app Billing exception " + e);

            }
        }
    };



    /**
     * Does nothing when the cache is empty or parses to null; copies three flags, then a cached
     * campaign purchase forces all four flags true.
     */
    private static void LoadFromCache() {
        String cache = UtilHelper.localDataHelper.GetData(LocalDataHelper.KeyCacheBillingStatus);
        if (cache.isEmpty()) return;
        InappStatusItem status = UtilHelper.gson.fromJson(cache, InappStatusItem.class);
        if (status == null) return;

        CurrentStatus.IsBuyBonusVersion = status.IsBuyBonusVersion;
        CurrentStatus.IsBuyRemoveAd = status.IsBuyRemoveAd;
        CurrentStatus.IsBuyFullDuel = status.IsBuyFullDuel;
        if (status.IsBuyCampaign) {
            CurrentStatus.IsBuyBonusVersion = true;
            CurrentStatus.IsBuyRemoveAd = true;
            CurrentStatus.IsBuyCampaign = true;
            CurrentStatus.IsBuyFullDuel = true;
        }
    }


    /**
     * Each setter rewrites one flag in the cached JSON and reloads CurrentStatus; when no status
     * has been cached yet it does nothing.
     */
    public static void SetIsBuyBonusVersion(Boolean value) {
        String cache = UtilHelper.localDataHelper.GetData(LocalDataHelper.KeyCacheBillingStatus);
        if (cache.isEmpty()) return;
        InappStatusItem status = UtilHelper.gson.fromJson(cache, InappStatusItem.class);
        if (status == null) return;

        status.IsBuyBonusVersion = value;
        UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyCacheBillingStatus,
                UtilHelper.gson.toJson(status));
        LoadFromCache();
    }

    public static void SetIsBuyRemoveAd(Boolean value) {
        String cache = UtilHelper.localDataHelper.GetData(LocalDataHelper.KeyCacheBillingStatus);
        if (cache.isEmpty()) return;
        InappStatusItem status = UtilHelper.gson.fromJson(cache, InappStatusItem.class);
        if (status == null) return;

        status.IsBuyRemoveAd = value;
        UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyCacheBillingStatus,
                UtilHelper.gson.toJson(status));
        LoadFromCache();
    }


    public static void SetIsBuyCampaign(Boolean value) {
        String cache = UtilHelper.localDataHelper.GetData(LocalDataHelper.KeyCacheBillingStatus);
        if (cache.isEmpty()) return;
        InappStatusItem status = UtilHelper.gson.fromJson(cache, InappStatusItem.class);
        if (status == null) return;

        status.IsBuyCampaign = value;
        UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyCacheBillingStatus,
                UtilHelper.gson.toJson(status));
        LoadFromCache();
    }


    public static void SetIsBuyFullDuel(Boolean value) {
        String cache = UtilHelper.localDataHelper.GetData(LocalDataHelper.KeyCacheBillingStatus);
        if (cache.isEmpty()) return;
        InappStatusItem status = UtilHelper.gson.fromJson(cache, InappStatusItem.class);
        if (status == null) return;

        status.IsBuyFullDuel = value;
        UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyCacheBillingStatus,
                UtilHelper.gson.toJson(status));
        LoadFromCache();
    }


    /**
     * Returns the raw cached JSON when bonus version, ad removal or campaign is owned, else an
     * empty string; full duel alone does not count.
     */
    public static String GetUserBillingInfo() {
        String information = "";
        if (CurrentStatus.IsBuyBonusVersion || CurrentStatus.IsBuyRemoveAd || CurrentStatus.IsBuyCampaign) {
            information = UtilHelper.localDataHelper.GetData(LocalDataHelper.KeyCacheBillingStatus);
        }
        return information;
    }

    /**
     * Creates and loads the status when no BillingHelper has set it yet, so callers always get a
     * non-null object.
     */
    public static InappStatusItem GetCurrentStatus() {
        if (CurrentStatus == null) {
            CurrentStatus = new InappStatusItem();
            LoadFromCache();
        }
        return CurrentStatus;
    }

    public interface OnComplete {
        public void completeQuery();
    }
}
