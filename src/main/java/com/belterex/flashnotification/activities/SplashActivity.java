/*
 * Shows a pulsing star while the interstitial ad helper initialises, then after five seconds asks
 * it to show an ad and opens the main screen from the ad's completion callback. The handler
 * posting that step is cleared in onDestroy.
 */
package com.belterex.flashnotification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belterex.flashnotification.utils.InterstitialUtils;
import com.belterex.flashnotifications.R;

public class SplashActivity extends Activity {

    private ImageView mStar;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mStar = findViewById(R.id.star);
        // Fades from invisible to opaque over 800 ms and reverses without end, so the star pulses.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(800);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        mStar.setAnimation(animation);

        InterstitialUtils.getShareInstance().init(getApplicationContext());

        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main screen opens only when the ad helper runs this callback.
                InterstitialUtils.getShareInstance().showInterstitialAd(() -> {
                    startIntentMain();
                });
            }
        }, 5000);
    }

    private void startIntentMain() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        // Opens the main screen without a transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the five seconds pass cancels the ad step and the main screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
