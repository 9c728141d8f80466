/*
 * Lazily created singleton that owns one interstitial ad. init starts the Mobile Ads SDK and sets
 * Remote Config defaults; once that completes, it creates the ad from the Remote Config unit id
 * and loads it. showInterstitialAd shows the ad only when it is loaded and at least
 * "interstitial_interval" seconds have passed since the last show. Otherwise it requests a load
 * and calls the listener at once. Closing an ad calls the listener, clears isShowingAd and loads
 * the next ad.
 */
package com.belterex.flashnotification.utils;

import android.content.Context;

import com.belterex.flashnotifications.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

public class InterstitialUtils {

    private static InterstitialUtils shareInstance;
    private InterstitialAd interstitialAd;
    private AdCloseListener adCloseListener;
    /**
     * Epoch seconds of the last show; it starts at 0, so the first loaded ad always passes the
     * interval check.
     */
    private long lastTimeShow;
    /**
     * Permits one automatic retry after a failed load; showing an ad resets it, so each show cycle
     * gets at most one retry.
     */
    private boolean isReloaded = false;

    /**
     * True from the moment an ad is shown until it is closed.
     */
    public boolean isShowingAd = false;

    public interface AdCloseListener {
        void onAdClosed();
    }


    /**
     * Created on the first call and kept for the life of the process.
     */
    public static InterstitialUtils getShareInstance() {
        if (shareInstance == null) {
            shareInstance = new InterstitialUtils();
        }

        return shareInstance;
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public void init(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The ad is made once the defaults are in place, so its unit id is never read empty.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                //create interstitial ad
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(mFirebaseRemoteConfig.getString("interstitial_ad_unit_id"));

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (adCloseListener != null) {
                            adCloseListener.onAdClosed();
                        }
                        isShowingAd = false;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (!isReloaded) {
                            isReloaded = true;
                            loadInterstitialAd();
                        }
                    }
                });

                loadInterstitialAd();
            }
        });
    }

    public void showInterstitialAd(AdCloseListener adCloseListener) {
        long currentTime = getCurrentTime();
        // Example with interval 60 and last show at 1000 s: at 1050 s, 50 < 60, so no ad and the
        // listener runs immediately; at 1060 s the ad shows.
        if (canShowInterstitialAd() && currentTime - lastTimeShow >= getLimitTime()) {
            isReloaded = false;
            this.adCloseListener = adCloseListener;
            lastTimeShow = currentTime;
            isShowingAd = true;
            interstitialAd.show();
        } else {
            loadInterstitialAd();

            // The listener is called directly in this branch, so it must be non-null; callers
            // continue whether or not an ad appeared.
            adCloseListener.onAdClosed();
        }
    }

    private boolean canShowInterstitialAd() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    private void loadInterstitialAd() {
        // Skips the load when there is no ad yet, a load is in progress or an ad is already
        // loaded, so repeated calls never stack requests.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private long getLimitTime() {
        // Read on every call, in seconds, to match getCurrentTime.
        return FirebaseRemoteConfig.getInstance().getLong("interstitial_interval");
    }

    private long getCurrentTime() {
        // Whole seconds, e.g. 1,234,567 ms becomes 1,234.
        return new Date().getTime() / 1000;
    }

}
