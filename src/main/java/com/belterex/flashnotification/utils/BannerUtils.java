package com.belterex.flashnotification.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belterex.flashnotifications.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Puts a banner ad into a screen's bannerAdsBottom container and loads it; a new call replaces the
 * banner already there.
 */
public class BannerUtils {

    public static void loadAdsBanner(Activity activity) {
        loadAdsBanner(activity.findViewById(R.id.bannerAdsBottom));
    }

    /**
     * The container must be a ViewGroup. The unit id is read on every call.
     */
    public static void loadAdsBanner(View container) {
        ViewGroup group = (ViewGroup) container;
        AdView adView = new AdView(group.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString("banner_ad_unit_id"));
        // Old views are removed first, so repeated calls leave exactly one banner.
        group.removeAllViews();
        group.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
