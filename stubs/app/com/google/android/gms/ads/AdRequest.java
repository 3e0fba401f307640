// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest and its Builder: a request
// that carries nothing, since no ad network is contacted.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
