/*
 * Full-screen charging screen that shows the clock, the date and the battery's level, temperature,
 * voltage and health, and closes on a swipe or on the up button. A receiver registered in onCreate
 * and removed in onDestroy updates the battery views on each battery broadcast, and the clock on
 * time ticks and on time or time-zone changes. setupAdView binds a native ad view and keeps it
 * hidden, and the loader callback shows it once an ad arrives. Opening an ad requests a
 * replacement into the same view.
 */
package com.belterex.flashnotification.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.belterex.flashnotification.utils.LogUtil;
import com.belterex.flashnotifications.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChargeScreenActivity extends FragmentActivity implements View.OnClickListener {
    private FrameLayout bt_setting_container;
    private FrameLayout bt_up_container;
    private FrameLayout shimmer_view_container_container;
    private FrameLayout lockscreen_container;

    private AppCompatTextView tvTime, tvDate, tv_percent;
    private AppCompatTextView tvBatteryStatus1, tvBatteryStatus2, tvBatteryStatus3;
    private ProgressBar progressBarBattery;
    private BatteryChangedReceiver batteryChangedReceiver;
    /**
     * Set once a loaded ad is placed in the view and cleared in onAdClosed.
     */
    public boolean isAdLoaded = false;
    /**
     * Kept in a field so the load callback can ask whether loading has finished; each call to
     * loadNativeAds replaces it.
     */
    private AdLoader adLoader;
    private static final String TAG = "ChargeScreenActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_screen);
        bt_setting_container = findViewById(R.id.bt_setting_container);
        bt_up_container = findViewById(R.id.bt_up_container);
        shimmer_view_container_container = findViewById(R.id.shimmer_view_container_container);
        lockscreen_container = findViewById(R.id.lockscreen_container);

        tvTime = findViewById(R.id.tvTime);
        tvDate = findViewById(R.id.tvDate);
        tvBatteryStatus1 = findViewById(R.id.tvBatteryStatus1);
        tvBatteryStatus2 = findViewById(R.id.tvBatteryStatus2);
        tvBatteryStatus3 = findViewById(R.id.tvBatteryStatus3);
        progressBarBattery = findViewById(R.id.progressBarBattery);
        tv_percent = findViewById(R.id.tv_percent);

        bt_up_container.setOnClickListener(this);
        bt_setting_container.setOnClickListener(this);
        // These are the initial time and date; later updates come from the receiver through
        // setDateTime.
        tvTime.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        tvDate.setText(new SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(new Date()));

        batteryChangedReceiver = new BatteryChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // TIME_TICK arrives once a minute and is delivered only to receivers registered in code,
        // so the clock depends on this runtime registration.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Battery changed is a sticky broadcast, so registering delivers the current battery state
        // at once and fills the views before any real change occurs.
        registerReceiver(batteryChangedReceiver, filter);

        // This cast requires lockscreen_container's parent to be a CoordinatorLayout; otherwise it
        // throws ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) lockscreen_container.getLayoutParams();
        SwipeDismissBehavior swipeDismissBehavior = new SwipeDismissBehavior();
        swipeDismissBehavior.setStartAlphaSwipeDistance(2.0f);
        // Swiping the container away finishes the activity, which has the same result as the up
        // button.
        swipeDismissBehavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            public void onDismiss(View view) {
                finish();
            }

            public void onDragStateChanged(int i) {

            }
        });
        layoutParams.setBehavior(swipeDismissBehavior);
        setupAdView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives for the activity's
        // lifetime.
        unregisterReceiver(batteryChangedReceiver);
    }

    public void setDateTime() {
        tvTime.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        tvDate.setText(new SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(new Date()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_setting_container:
                // Settings opens MainActivity on top without finishing this screen, so going back
                // returns here.
                startActivity(new Intent(ChargeScreenActivity.this, MainActivity.class));
                break;
            case R.id.bt_up_container:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The raw level is shown and used as progress without dividing by EXTRA_SCALE; a
                // missing extra shows 0%.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                tv_percent.setText(level + "%");
                progressBarBattery.setProgress(level);

                // Temperature arrives in tenths of a degree, and integer division truncates: 315
                // shows as 31°C.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                tvBatteryStatus1.setText(temperature + "°C");

                // Voltage arrives in millivolts: 4180 shows as 4.18V, and a missing extra falls
                // back to 5.00V. String.format uses the default locale, so the decimal separator
                // may be a comma.
                float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000.0f;
                tvBatteryStatus2.setText(String.format("%.2fV", voltage));

                int healthInt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                // GOOD and any code not listed below, including the missing-extra default of 0,
                // display as Good.
                String healthString = "Good";
                switch (healthInt) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healthString = "Cold";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthString = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthString = "Over Heat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthString = "Over Voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthString = "Unknown";
                        break;
                }
                tvBatteryStatus3.setText(healthString);

            } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIME_TICK) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Each minute tick, clock change or time-zone change redraws both the time and the
                // date.
                setDateTime();
            }
        }
    }


    /**
     * Fills the bound headline, body and call-to-action views from the ad, so these casts need
     * setupAdView to have registered views of those types. A missing icon is made INVISIBLE, which
     * keeps its space in the layout. setNativeAd is called last, after the asset views are filled,
     * to register the ad with the view.
     */
    public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    public void loadNativeAds(Context context, UnifiedNativeAdView nativeAdView, int adId) {
        // Video ads start muted, AdChoices sits at the top right, and multiple images are
        // requested.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).setVideoOptions(videoOptions).setRequestMultipleImages(true)
                .build();
        adLoader = new AdLoader.Builder(context, context.getString(adId))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // adLoader is read when the callback runs, which is after the assignment
                        // below has completed. The ad is placed only once the loader reports it is
                        // no longer loading.
                        if (!adLoader.isLoading()) {
                            populateNativeAdView(nativeAd, nativeAdView);
                            nativeAdView.setVisibility(View.VISIBLE);
                            isAdLoaded = true;
                        }
                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Opening an ad starts a fresh load into the same view. This replaces the
                        // adLoader field and makes the view visible again when the new ad arrives.
                        loadNativeAds(ChargeScreenActivity.this, nativeAdView, adId);
                        LogUtil.d(TAG, "onAdOpened");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        LogUtil.d(TAG, "onAdImpression");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failure is only logged, and the view keeps its current visibility,
                        // which is hidden if no ad has loaded yet.
                        LogUtil.d("Settings", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                    }

                    @Override
                    public void onAdClosed() {
                        isAdLoaded = false;
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        LogUtil.d(TAG, "onAdClicked");
                        // A click hides the ad view, and it becomes visible again only when
                        // another ad loads.
                        nativeAdView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    private void setupAdView() {
        // The asset views must be registered before any ad is populated, because
        // populateNativeAdView reads them back through these getters.
        UnifiedNativeAdView adView = shimmer_view_container_container.findViewById(R.id.ad_view);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        // The view stays hidden until the loader callback shows it, so no empty ad frame appears
        // before an ad arrives.
        adView.setVisibility(View.GONE);
        // loadNativeAds reads the ad unit ID from this string resource.
        loadNativeAds(this, adView, R.string.native_charge_screen_ad_unit_id);
    }


}
