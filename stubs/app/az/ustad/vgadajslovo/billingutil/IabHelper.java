// Stand-in for the in-app billing helper IabHelper (Google Play billing sample code). No store is
// reached: setup succeeds, a query finds nothing owned and no price, and a purchase always ends
// unpaid. Only a test's own call to MarkOwnedForTest makes a product come back as owned.
// Results are posted to the main thread, as the real helper reports them there.
package az.ustad.vgadajslovo.billingutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_PAYMENT_NOT_AVAILABLE = -1005;

    private static final Set<String> ownedForTest = new HashSet<String>();

    Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test use only: the product is reported owned by later inventory queries. */
    public static void MarkOwnedForTest(String sku) {
        synchronized (ownedForTest) {
            ownedForTest.add(sku);
        }
    }

    /** Test use only: no product is owned any more. */
    public static void ClearOwnedForTest() {
        synchronized (ownedForTest) {
            ownedForTest.clear();
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                            "Setup successful (stand-in)"));
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (ownedForTest) {
            if (moreSkus != null) {
                for (String sku : moreSkus) {
                    if (ownedForTest.contains(sku)) {
                        inventory.addPurchase(new Purchase(sku));
                    }
                }
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                            "Inventory refresh successful (stand-in)"), inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        mHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_PAYMENT_NOT_AVAILABLE,
                            "Purchase not completed: payment not available (stand-in)"), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
