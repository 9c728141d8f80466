/*
 * Registers itself at construction for both activity callbacks and the process lifecycle, so it
 * tracks the latest started or resumed activity. On each process start it either requests an ad,
 * when none is held, or shows the held one over that activity. Dismissal clears the ad and
 * requests the next, so a start before a load has finished only requests one.
 */
package com.belterex.flashnotification.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Keeps an app-open ad loaded and shows it over the current activity each time the app comes to
 * the foreground, unless an interstitial is showing then. AppOpenManager_LifecycleAdapter calls
 * onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";

    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;
    private boolean isShowingAd = false;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Another full-screen ad is on screen, so this start neither shows nor loads an app-open
        // ad.
        if (InterstitialUtils.getShareInstance().isShowingAd) {
            return;
        }
        // The first start only loads an ad; later starts show the one loaded.
        if (appOpenAd == null) {
            // Only the success callback stores an ad, so after a failed load the next start
            // requests again.
            fetchAd();
        } else if (!isShowingAd && currentActivity != null) {
            appOpenAd.show(currentActivity, new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                    LogUtil.d(TAG, "app open ad shown");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // A shown ad is discarded; the new load fills the field for a later start.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }
            });
        }
    }

    private void fetchAd() {
        // The ad unit id is read from remote config at each load, so a changed id applies from the
        // next request.
        AppOpenAd.load(application, FirebaseRemoteConfig.getInstance().getString("app_open_ad_unit_id"),
                new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the one held, so a newer current activity is
        // kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
