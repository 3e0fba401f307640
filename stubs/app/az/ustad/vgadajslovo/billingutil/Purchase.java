// Stand-in for the in-app billing helper's Purchase (Google Play billing sample code): an owned
// product. The stand-in makes one only for a product a test marked owned.
package az.ustad.vgadajslovo.billingutil;

public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
