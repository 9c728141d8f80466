// Stand-in for the Google Mobile Ads SDK (not served here): no ad network, loads succeed at once with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot; the blank ad it loads draws nothing. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The blank ad loads at once and shows nothing. */
    public void loadAd(AdRequest request) {
    }
}
