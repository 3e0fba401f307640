// Stand-in for the in-app billing helper's Inventory (Google Play billing sample code): the
// owned products a query returned. getPurchase gives null for a product that is not owned;
// getSkuDetails gives null, as no store tells product details (prices) here.
package az.ustad.vgadajslovo.billingutil;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
