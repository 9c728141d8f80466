// Stand-in for the Google Mobile Ads SDK (not served here): no ad network, loads succeed at once with a blank ad.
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
