// Stand-in for the Google Mobile Ads SDK (not served here): no ad network, loads succeed at once with a blank ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
