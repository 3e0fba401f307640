// Stand-in for the in-app billing helper's SkuDetails (Google Play billing sample code): a
// product's store details. No store answers here, so no price is ever known: the stand-in
// inventory holds none of these.
package az.ustad.vgadajslovo.billingutil;

public class SkuDetails {
    String mPrice;

    public String getPrice() {
        return mPrice;
    }
}
