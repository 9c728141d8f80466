/*
 * A settings screen for flash alerts. onCreate binds every view in initView, copies the stored
 * flags from SharePreferenceUtils into the switches, asks for the camera and phone-state
 * permissions, starts a Firebase Remote Config fetch, and uses remote flags to show or hide a
 * promo row, the animated "more apps" view and two native ad slots. One shared click listener
 * opens the setting dialogs, time pickers and store pages, or flips a row's switch. One shared
 * checked-change listener writes each flag back to storage and enables or dims the rows that
 * depend on it, and flash() applies the master switch to all of them. Back presses step through a
 * rating dialog, a cross-promotion dialog built from the fetched config, and finally an
 * interstitial followed by ThankActivity.
 */
package com.belterex.flashnotification.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.dialog.AppDialog;
import com.belterex.flashnotification.dialog.BatterySettingDialog;
import com.belterex.flashnotification.dialog.CallSettingDialog;
import com.belterex.flashnotification.dialog.DialogRate;
import com.belterex.flashnotification.dialog.SmsSettingDialog;
import com.belterex.flashnotification.listener.InstallEvent;
import com.belterex.flashnotification.utils.BannerUtils;
import com.belterex.flashnotification.utils.Constant;
import com.belterex.flashnotification.utils.DeviceUtils;
import com.belterex.flashnotification.utils.ExceptionHandler;
import com.belterex.flashnotification.utils.InterstitialUtils;
import com.belterex.flashnotification.utils.LogUtil;
import com.belterex.flashnotification.utils.SharePreferenceUtils;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initView looks up the views once and keeps them in fields. That lets flash(), onResume and both
 * listeners change clickability, checked state and text colour later without further lookups.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Its visibility follows the remote flag KEY_SHOW_OTHERS_APP twice: once from the values
     * available in onCreate, and again after the fetch completes. Clicking it opens the
     * developer's store listing.
     */
    private LottieAnimationView animationView;
    /**
     * Bound to the main looper, so the fetch callback can post its UI change onto the UI thread.
     */
    private Handler mHandler;
    /**
     * isCrossPromotion, link, pack, title and des are assigned only in the fetch completion
     * listener. Until that runs, isCrossPromotion is false, so onBackPressed cannot reach the
     * cross-promotion branch before the fetch finishes.
     */
    private boolean isCrossPromotion;
    private String link;
    private String pack;
    private String title;
    private String des;
    /**
     * Set in onCreate before initView. initView and every listener read and write flags through
     * this field.
     */
    private SharePreferenceUtils sharePreferenceUtils;
    private RelativeLayout relativeCallOnOff;
    private RelativeLayout relativeSmsOnOff;
    private RelativeLayout relativeNormal;
    private RelativeLayout relativeVibrate;
    private RelativeLayout relativeSilent;
    private RelativeLayout relativeAppSetting;
    private RelativeLayout relativeBattery;
    private RelativeLayout relativeDNDStart;
    private RelativeLayout relativeDNDEnd;
    private RelativeLayout relativeMoreApps;
    private RelativeLayout relativeRate;
    private RelativeLayout relativeShare;
    private RelativeLayout relativePremium;

    /**
     * Row that opens ChargeScreenActivity, or first turns the charge-screen switch on (see the
     * rlChargeScreen case).
     */
    private RelativeLayout rlChargeScreen;

    private TextView tvCallOnOff;
    private TextView tvCallOnOff_2nd;
    private TextView tvSmsOnOff;
    private TextView tvSmsOnOff_2nd;
    private TextView tvNormalMode;
    private TextView tvVibrateMode;
    private TextView tvSilentMode;
    private TextView tvAppSetting;
    private TextView tvBattery;
    private TextView tvBatteryPercent;
    private TextView tvDNDStart;
    private TextView tvDNDEnd;
    private TextView tvDNDStartTime;
    private TextView tvDNDEndTime;

    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivSMSOnOff;
    private SwitchCompat ivNormalMode;
    private SwitchCompat ivVibrateMode;
    private SwitchCompat ivSilentMode;
    private SwitchCompat ivAppSetting;
    private SwitchCompat ivDNDTitle;
    private SwitchCompat ivChargeScreen;

    /**
     * Holds the most recent call, SMS or battery settings dialog. The click handler checks it so a
     * second tap while one of these dialogs is showing does not open another on top.
     */
    private Dialog dialog;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Becomes true after the first back press shows either the rating dialog or the
     * cross-promotion dialog. Every later press then falls through to the interstitial-and-exit
     * branch.
     */
    private boolean isBackPress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of setup, so an uncaught exception thrown later on any thread
        // without its own handler goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Must be set before initView, which reads every stored flag through this field.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        setContentView(R.layout.activity_setting);
        mHandler = new Handler(Looper.getMainLooper());

        // Passes the application context, not this activity, to the shared interstitial helper
        // that the flash switch, the app-settings row and the back press use.
        InterstitialUtils.getShareInstance().init(getApplicationContext());

        // Must run before the remote-config block below, which sets the visibility of
        // animationView.
        initView();

        checkAndRequestPermissions();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // With a 300-second minimum interval, a fetch made within five minutes of the last
        // successful one is answered from the cached values.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(300)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        // Defaults come from an XML resource, so the getBoolean and getString calls in this class
        // return defined values even before any fetch has succeeded.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The fetch is asynchronous. The read just below sees only the values active at this
        // moment, meaning defaults or an earlier activation, and the fetch callback repeats the
        // same visibility decision with fresh data.
        fetchConfigRemote();
        boolean showAppOther = mFirebaseRemoteConfig.getBoolean(Constant.KEY_SHOW_OTHERS_APP);
        if (showAppOther) {
            animationView.setVisibility(View.VISIBLE);
        } else {
            animationView.setVisibility(View.GONE);
        }

        // initAds and setupAdView read Remote Config synchronously as well, so they reflect the
        // values available in onCreate, not the result of the fetch started above.
        initAds();
        setupAdView();
    }

    /**
     * Shows the in-house promo row only when the remote flag KEY_ADS_INHOUSE is on and the target
     * package is not installed; the shadow view is shown in every other case. Example: flag true
     * and app missing gives rlUpdate VISIBLE and shadow GONE; flag true and app installed gives
     * rlUpdate GONE and shadow VISIBLE.
     */
    private void initAds() {
        RelativeLayout rlUpdate = findViewById(R.id.rlUpdate);
        View shadow = findViewById(R.id.shadow);
        String pack = "com.colorcaller.colorphone";
        boolean isInHouse = mFirebaseRemoteConfig.getBoolean(Constant.KEY_ADS_INHOUSE);
        boolean isInstalled = isAppInstalled(pack);
        if (!isInstalled && isInHouse) {
            rlUpdate.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.GONE);
        } else {
            rlUpdate.setVisibility(View.GONE);
            shadow.setVisibility(View.VISIBLE);
        }
        // The click listener is attached even when the row is hidden. It tries the market: scheme
        // first and falls back to the web listing for the same package id when no activity handles
        // that scheme.
        rlUpdate.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack + "&hl=en")));
            }
        });
    }

    /**
     * The only signal used is whether getPackageInfo throws NameNotFoundException: no exception
     * means installed, the exception means not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs in onStart, so a new banner load into bannerAdsBottom starts each time the activity
        // becomes visible again, not only on first creation.
        BannerUtils.loadAdsBanner(findViewById(R.id.bannerAdsBottom));
    }

    /**
     * Sets up two native ad slots, each gated by its own remote flag. Before loading, each slot
     * registers its asset child views so that populateNativeAdView can cast them. Each slot starts
     * GONE and becomes VISIBLE only inside the load callback once an ad arrives.
     */
    private void setupAdView() {
        // FirebaseRemoteConfig.getInstance() returns the same default instance that is stored in
        // mFirebaseRemoteConfig.
        boolean checkAdvance = FirebaseRemoteConfig.getInstance().getBoolean(Constant.KEY_SHOW_NATIVE_ADVANCE_MAIN1);
        boolean checkAdvance2 = FirebaseRemoteConfig.getInstance().getBoolean(Constant.KEY_SHOW_NATIVE_ADVANCE_MAIN2);
        final UnifiedNativeAdView adView = findViewById(R.id.ad_view);
        if (checkAdvance) {
            // These lookups run on adView, not on the activity, so the ids resolve inside this
            // slot even though the second slot uses the same child ids.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            // Hidden until an ad is populated, so a slot whose load fails never shows empty asset
            // views.
            adView.setVisibility(View.GONE);
            // The ad unit id is a remote string read by literal key, so changing the unit needs no
            // app release.
            String adUnitId = mFirebaseRemoteConfig.getString("ads_id_native_advance_main");
            loadNativeAds(this, adView, adUnitId);
        } else {
            adView.setVisibility(View.GONE);
        }

        final UnifiedNativeAdView adView2 = findViewById(R.id.ad_view_2);
        if (checkAdvance2) {
            // Lookups scoped to adView2 pick its own ad_media, ad_headline and other children,
            // even though they share ids with the first slot.
            adView2.setMediaView(adView2.findViewById(R.id.ad_media));
            adView2.setHeadlineView(adView2.findViewById(R.id.ad_headline));
            adView2.setBodyView(adView2.findViewById(R.id.ad_body));
            adView2.setCallToActionView(adView2.findViewById(R.id.ad_call_to_action));
            adView2.setIconView(adView2.findViewById(R.id.ad_icon));
            adView2.setStarRatingView(adView2.findViewById(R.id.ad_stars));
            adView2.setVisibility(View.GONE);
            String adUnitId = mFirebaseRemoteConfig.getString("ads_id_native_advance_main_2");
            loadNativeAds2(this, adView2, adUnitId);
        } else {
            adView2.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a field because the load callback checks adLoader.isLoading(). A lambda could not
     * read a local variable that is only assigned by the builder expression it appears in.
     */
    private AdLoader adLoader;
    /**
     * Set to true when an ad is shown in the first slot; set to false on a load failure or when
     * the ad is closed.
     */
    public boolean isAdLoaded;

    /**
     * Fills the registered asset views from the ad. The casts require the headline and body views
     * to be TextViews and the call-to-action view to be a Button. A missing icon is made INVISIBLE
     * rather than GONE, so the layout keeps its space. setNativeAd comes after the assets are
     * filled, as the Mobile Ads SDK requires before it can track clicks and impressions for this
     * view.
     */
    public void populateNativeAdView(final UnifiedNativeAd nativeAd,
                                     UnifiedNativeAdView adView) {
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

    /**
     * Builds the request options (video starts muted, AdChoices top-right, multiple images
     * requested) and assigns the loader to adLoader before loadAd. This order lets the callback
     * read the field.
     */
    public void loadNativeAds(Context context, final UnifiedNativeAdView adView, String adUnitId) {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(true)
                .build();
        adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    // The AdLoader reports isLoading() as false once its request has finished.
                    // With a single loadAd call, the arriving ad is therefore populated and the
                    // slot shown.
                    if (!adLoader.isLoading()) {
                        populateNativeAdView(unifiedNativeAd, adView);
                        adView.setVisibility(View.VISIBLE);
                        isAdLoaded = true;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        // Opening the ad starts a fresh load into the same view and replaces
                        // adLoader. When the new ad arrives, the slot is filled with it.
                        loadNativeAds(MainActivity.this, adView, adUnitId);

                        LogUtil.d(TAG, "onAdOpened");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        LogUtil.d(TAG, "onAdImpression");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load only clears the flag. If the slot never became visible it
                        // stays GONE, and if an earlier ad is showing it stays in place.
                        isAdLoaded = false;
                        LogUtil.d("Settings", "The previous native ad failed to load. Attempting to load another.");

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
                        // A click hides the first slot. It reappears only if a later load, such as
                        // the one started in onAdOpened, delivers a new ad.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(nativeAdOptions)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A separate loader field for the second slot, so each slot's callback checks its own loader's
     * isLoading() and not the other's.
     */
    private AdLoader adLoader2;
    public boolean isAdLoaded2;

    /**
     * Same filling rules as populateNativeAdView, applied to the second slot's views.
     */
    public void populateNativeAdView2(final UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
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

    /**
     * Mirrors loadNativeAds, but uses adLoader2 and isAdLoaded2, so the two slots load and track
     * state independently.
     */
    public void loadNativeAds2(Context context, final UnifiedNativeAdView adView, String adUnitId) {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(true)
                .build();
        adLoader2 = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    if (!adLoader2.isLoading()) {
                        populateNativeAdView2(unifiedNativeAd, adView);
                        adView.setVisibility(View.VISIBLE);
                        isAdLoaded2 = true;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        // Opening an ad in this slot restarts a load for this slot only, and
                        // replaces adLoader2.
                        loadNativeAds2(MainActivity.this, adView, adUnitId);

                        LogUtil.d(TAG, "onAdOpened");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        LogUtil.d(TAG, "onAdImpression");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isAdLoaded2 = false;
                        LogUtil.d("Settings", "The previous native ad failed to load. Attempting to load another.");

                    }

                    @Override
                    public void onAdClosed() {
                        isAdLoaded2 = false;
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        LogUtil.d(TAG, "onAdClicked");
                        // A click hides the second slot in the same way the first slot is hidden.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(nativeAdOptions)
                .build();
        adLoader2.loadAd(new AdRequest.Builder().build());
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Log tag used by the ad listeners through LogUtil; the fetch callback logs under its own
     * tags.
     */
    private static final String TAG = "MainActivity";

    /**
     * Sets the text exactly as given. Unlike initView, which appends " %" to the stored number,
     * the caller must supply any suffix.
     */
    public void updateBattery(String strBatteryPercent) {
        tvBatteryPercent.setText(strBatteryPercent);
    }

    /**
     * Returns the field when onCreate has already set it. Otherwise it fetches an instance from
     * SharePreferenceUtils without storing it in the field.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        if (sharePreferenceUtils != null) return sharePreferenceUtils;
        return SharePreferenceUtils.getInstance(this);
    }

    /**
     * Binds every row, label and switch, attaches the two shared listeners, then loads stored
     * state into the switches. Listeners are attached before setChecked is called, so each switch
     * whose stored value differs from its current state fires onCheckedChanged. That call writes
     * the same value back and updates the row it controls.
     */
    public void initView() {
        relativeCallOnOff = findViewById(R.id.rlCallOnOff);
        relativeSmsOnOff = findViewById(R.id.rlSMSOnOff);
        relativeNormal = findViewById(R.id.rlNormalMode);
        relativeVibrate = findViewById(R.id.rlVibrateMode);
        relativeSilent = findViewById(R.id.rlSilentMode);
        relativeAppSetting = findViewById(R.id.rlAppSetting);
        relativeBattery = findViewById(R.id.rlBattery);
        relativeDNDStart = findViewById(R.id.rlDNDStart);
        relativeDNDEnd = findViewById(R.id.rlDNDEnd);
        LinearLayout llDNDSetting = findViewById(R.id.llDNDSetting);
        relativeMoreApps = findViewById(R.id.rlMoreApps);
        relativeRate = findViewById(R.id.rlRate5Star);
        relativeShare = findViewById(R.id.rlShare);
        relativePremium = findViewById(R.id.rlPremium);
        rlChargeScreen = findViewById(R.id.rlChargeScreen);

        tvCallOnOff = findViewById(R.id.tvCallOnOff);
        tvCallOnOff_2nd = findViewById(R.id.tvCallOnOff_2nd);
        tvSmsOnOff = findViewById(R.id.tvSMSOnOff);
        tvSmsOnOff_2nd = findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = findViewById(R.id.tvNormalMode);
        tvVibrateMode = findViewById(R.id.tvVibrateMode);
        tvSilentMode = findViewById(R.id.tvSilentMode);
        tvAppSetting = findViewById(R.id.tvAppSetting);
        tvBattery = findViewById(R.id.tvBattery);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvDNDStart = findViewById(R.id.tvDNDStart);
        tvDNDEnd = findViewById(R.id.tvDNDEnd);
        tvDNDStartTime = findViewById(R.id.tvDNDStartTime);
        tvDNDEndTime = findViewById(R.id.tvDNDEndTime);

        TextView tvChargeScreen = findViewById(R.id.tvChargeScreen);

        // Kept local because after this method the master flash state lives only in storage, read
        // back through sharePreferenceUtils.isFlashOnOff().
        SwitchCompat ivFlashOnOff = findViewById(R.id.ivFlashOnOff);
        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivAppSetting = findViewById(R.id.ivAppSetting);
        ivDNDTitle = findViewById(R.id.ivDNDTitle);

        ivChargeScreen = findViewById(R.id.ivChargeScreen);

        animationView = findViewById(R.id.animation_view);
        // Every clickable view shares one listener, and onClick dispatches on the view id.
        animationView.setOnClickListener(onClickListener);

        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeSmsOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        relativeMoreApps.setOnClickListener(onClickListener);
        relativeRate.setOnClickListener(onClickListener);
        relativeShare.setOnClickListener(onClickListener);
        // The app-settings switch is registered for clicks, not for checked changes. Tapping it
        // runs the same interstitial-then-ManageAppActivity path as its row, and onResume resets
        // its checked state.
        ivAppSetting.setOnClickListener(onClickListener);
        relativePremium.setOnClickListener(onClickListener);
        rlChargeScreen.setOnClickListener(onClickListener);

        sharePreferenceUtils.getCallOnLength();
        sharePreferenceUtils.getCallOffLength();

        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();

        sharePreferenceUtils.getTimes();

        // Example: a stored battery value of 20 displays as "20 %".
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // DND times are stored as hour * 100 + minute
        int dndStartTime = sharePreferenceUtils.getDNDStartTime();
        // Example: a stored 930 gives hourStart 9 and minuteStart 30, which %02d formats as
        // "09:30". A stored 2215 displays as "22:15".
        int hourStart = dndStartTime / 100;
        int minuteStart = dndStartTime % 100;
        tvDNDStartTime.setText(String.format("%02d", hourStart) + ":" + String.format("%02d", minuteStart));

        // Decoded the same way as the start time. Example: 700 displays as "07:00".
        int dndStopTime = sharePreferenceUtils.getDNDStopTime();
        int hourStop = dndStopTime / 100;
        int minuteStop = dndStopTime % 100;
        tvDNDEndTime.setText(String.format("%02d", hourStop) + ":" + String.format("%02d", minuteStop));

        // Order matters here. The master flash switch is set before the dependent switches, and
        // the dependent call, SMS and DND callbacks turn their rows on or off. flash() is called
        // again at the end so the master state has the last word.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivSMSOnOff.setChecked(sharePreferenceUtils.isSMS());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());

        // This listener writes to the default SharedPreferences key "key_open_lockscreens", not to
        // SharePreferenceUtils.
        ivChargeScreen.setOnCheckedChangeListener(onCheckedChangeListener);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the key is absent, so on first launch the charge-screen switch
        // shows as on.
        ivChargeScreen.setChecked(sharedPreferences.getBoolean("key_open_lockscreens", true));

        // Called explicitly because setChecked fires the listener only when the state changes.
        // Example: a stored false on a switch that is already unchecked triggers no callback. This
        // call also overrides any rows the dependent-switch callbacks above made clickable while
        // the master switch is off.
        flash(sharePreferenceUtils.isFlashOnOff());

        ((ImageView) findViewById(R.id.imageSms)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageAppSetting)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageDNDStart)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageDNDEnd)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.imageRate)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageShare)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageMoreApps)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imagePremium)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.imageChargeScreen)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.imageCall)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imageNormal)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imageVibration)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imageSlient)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imageBattery)).setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.SRC_ATOP);


    }

    /**
     * Applies the master flash state to the dependent controls. It enables or disables the
     * switches and sets every row's clickability to the master value. When the master is on, the
     * call, SMS and DND rows then follow their own stored flags. Label colours are derived last,
     * from the final clickability. Example: flash on and call off leaves relativeCallOnOff not
     * clickable and tvCallOnOff dimmed.
     */
    private void flash(boolean isFlashOn) {
        ivCallOnOff.setEnabled(isFlashOn);
        ivSMSOnOff.setEnabled(isFlashOn);
        ivNormalMode.setEnabled(isFlashOn);
        ivVibrateMode.setEnabled(isFlashOn);
        ivSilentMode.setEnabled(isFlashOn);
        ivAppSetting.setEnabled(isFlashOn);
        ivDNDTitle.setEnabled(isFlashOn);

        // First pass: all nine rows follow the master switch.
        relativeCallOnOff.setClickable(isFlashOn);
        relativeSmsOnOff.setClickable(isFlashOn);
        relativeNormal.setClickable(isFlashOn);
        relativeVibrate.setClickable(isFlashOn);
        relativeSilent.setClickable(isFlashOn);
        relativeAppSetting.setClickable(isFlashOn);
        relativeBattery.setClickable(isFlashOn);
        relativeDNDStart.setClickable(isFlashOn);
        relativeDNDEnd.setClickable(isFlashOn);
        // Second pass, only when the master is on: rows with their own sub-toggle follow that
        // toggle instead. When the master is off, they stay unclickable whatever is stored.
        if (isFlashOn) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeSmsOnOff.setClickable(sharePreferenceUtils.isSMS());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());
        }

        int colorEnable = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        // This pass colours the DND labels by the master state alone. The checks further down
        // recolour them by their final clickability.
        if (isFlashOn) {
            tvNormalMode.setTextColor(colorEnable);
            tvVibrateMode.setTextColor(colorEnable);
            tvSilentMode.setTextColor(colorEnable);
            tvAppSetting.setTextColor(colorEnable);
            tvBattery.setTextColor(colorEnable);
            tvDNDStart.setTextColor(colorEnable);
            tvDNDEnd.setTextColor(colorEnable);
        } else {
            tvNormalMode.setTextColor(colorDisable);
            tvVibrateMode.setTextColor(colorDisable);
            tvSilentMode.setTextColor(colorDisable);
            tvAppSetting.setTextColor(colorDisable);
            tvBattery.setTextColor(colorDisable);
            tvDNDStart.setTextColor(colorDisable);
            tvDNDEnd.setTextColor(colorDisable);
        }

        // Reads the clickability back, so the colour matches the combined outcome of both passes.
        // The secondary call label uses the seekbar-title colour rather than the normal text
        // colour.
        if (relativeCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(colorEnable);
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(colorDisable);
            tvCallOnOff_2nd.setTextColor(colorDisable);
        }

        if (relativeSmsOnOff.isClickable()) {
            tvSmsOnOff.setTextColor(colorEnable);
            tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvSmsOnOff.setTextColor(colorDisable);
            tvSmsOnOff_2nd.setTextColor(colorDisable);
        }

        if (relativeDNDStart.isClickable()) {
            tvDNDStart.setTextColor(colorEnable);
        } else {
            tvDNDStart.setTextColor(colorDisable);
        }

        if (relativeDNDEnd.isClickable()) {
            tvDNDEnd.setTextColor(colorEnable);
        } else {
            tvDNDEnd.setTextColor(colorDisable);
        }
    }

    /**
     * Runs on every return to this screen. The app-settings switch mirrors the static
     * NotificationService.isActive, and it has no checked listener, so this only changes what is
     * displayed.
     */
    @Override
    protected void onResume() {


        if (NotificationService.isActive)
            ivAppSetting.setChecked(true);
        else
            ivAppSetting.setChecked(false);

        // Re-read because the charge-screen key can change while another screen is in front. The
        // checked listener fires on a real change and writes the same value back.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ivChargeScreen.setChecked(sharedPreferences.getBoolean("key_open_lockscreens", true));

        super.onResume();
    }

    /**
     * One handler for every clickable view, keyed by view id. Rows that open a settings dialog
     * share the single dialog field.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Same target as rlMoreApps: the market: search URI first, then the web developer
                // page when no app handles the market: scheme.
                case R.id.animation_view:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "ACME%20APPS")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "ACME%20APPS")));
                    }
                    break;
                case R.id.rlCallOnOff:
                    // If the stored dialog is still showing, the tap is ignored. The return skips
                    // creating a second dialog.
                    if (dialog != null) {
                        if (dialog.isShowing()) return;
                    }
                    dialog = new CallSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;

                case R.id.rlSMSOnOff:
                    if (dialog != null) {
                        if (dialog.isShowing()) return;
                    }
                    dialog = new SmsSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;

                case R.id.rlNormalMode:
                    // The row only flips its switch. Storing the value happens in
                    // onCheckedChanged, which the flip triggers.
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    } else {
                        ivNormalMode.setChecked(true);
                    }
                    break;

                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    } else {
                        ivVibrateMode.setChecked(true);
                    }
                    break;

                case R.id.rlSilentMode:
                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    } else {
                        ivSilentMode.setChecked(true);
                    }
                    break;

                case R.id.rlBattery:
                    if (dialog != null) {
                        if (dialog.isShowing()) return;
                    }
                    dialog = new BatterySettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                // The switch and its row share this path. ManageAppActivity opens only from
                // onAdClosed, so navigation depends on InterstitialUtils calling that callback.
                case R.id.ivAppSetting:
                case R.id.rlAppSetting:
                    InterstitialUtils.getShareInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(MainActivity.this, ManageAppActivity.class));
                        }
                    });

                    break;

                case R.id.rlDNDStart: {
                    // Opens the picker at the stored time decoded as hour = time / 100 and minute
                    // = time % 100, with the 24-hour view enabled.
                    int time = sharePreferenceUtils.getDNDStartTime();
                    TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            // Encodes the choice back as hour * 100 + minute. Example: 7:05 stores
                            // 705 and displays "07:05".
                            int mytime = hourOfDay * 100 + minute;
                            sharePreferenceUtils.setDNDStartTime(mytime);
                            tvDNDStartTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, time / 100, time % 100, true);

                    timePickerDialog.setTitle(getString(R.string.start_time));
                    timePickerDialog.show();
                }
                break;

                case R.id.rlDNDEnd: {
                    // Same encoding as the start time but stored through setDNDStopTime. Example:
                    // 23:45 stores 2345.
                    int time = sharePreferenceUtils.getDNDStopTime();
                    TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            int mytime = hourOfDay * 100 + minute;
                            sharePreferenceUtils.setDNDStopTime(mytime);
                            tvDNDEndTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, time / 100, time % 100, true);

                    timePickerDialog.setTitle(getString(R.string.end_time));
                    timePickerDialog.show();
                }
                break;

                case R.id.rlMoreApps:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "ACME%20APPS")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "ACME%20APPS")));
                    }
                    break;

                // Opens this app's own listing, found with getPackageName(), in the store app, or
                // on the web when the market: scheme is unhandled.
                case R.id.rlRate5Star:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    break;

                // Shares the store URL as plain text. startActivity is called directly, without a
                // chooser.
                case R.id.rlShare:
                    String applicationPackageName = getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + applicationPackageName);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;

                case R.id.rlPremium:
                    // A fixed package id, tried with the market: scheme first and then the web
                    // listing.
                    final String premiumPackage = "com.example.flashnotification.premium";
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + premiumPackage)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + premiumPackage)));
                    }

                    break;
                case R.id.rlChargeScreen:
                    // When the switch is on, the row opens ChargeScreenActivity. When it is off,
                    // the first tap only turns the feature on and stores true, and a second tap
                    // opens the screen.
                    if (ivChargeScreen.isChecked()) {
                        Intent keyguardIntent = new Intent(MainActivity.this, ChargeScreenActivity.class);
                        startActivity(keyguardIntent);
                    } else {

                        ivChargeScreen.setChecked(true);

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putBoolean("key_open_lockscreens", true);
                        editor.apply();
                    }
                    break;
            }
        }
    };

    /**
     * Handles every stored switch. Each case writes its flag, and the call, SMS and DND cases also
     * update the clickability and colours of the row they control. These cases run during
     * initView's setChecked calls as well as on user toggles.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // Both directions store the flag, call flash() to update the dependent controls,
                // and request an interstitial whose close callback does nothing.
                case R.id.ivFlashOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        flash(true);
                        InterstitialUtils.getShareInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {

                            }
                        });
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                        InterstitialUtils.getShareInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {

                            }
                        });
                    }
                    break;

                // Updates only the call row, not the other rows. While the master switch is off,
                // flash() keeps this switch disabled, so the user cannot reach this case.
                case R.id.ivCallOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                case R.id.ivSMSOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setSMS(true);
                        relativeSmsOnOff.setClickable(true);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setSMS(false);
                        relativeSmsOnOff.setClickable(false);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                // The ring-mode switches only store their flag and change no other view.
                case R.id.ivNormalMode:
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                    } else {
                        sharePreferenceUtils.setNormalMode(false);

                    }
                    break;

                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                    } else {
                        sharePreferenceUtils.setVibrateMode(false);

                    }
                    break;

                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                    } else {
                        sharePreferenceUtils.setSilentMode(false);

                    }
                    break;

                // Turning DND on makes both time rows clickable and restores their label colour;
                // turning it off dims them and blocks the time pickers.
                case R.id.ivDNDTitle:
                    if (isChecked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                    } else {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                case R.id.ivChargeScreen:
                    // Stored under the same default-preferences key that initView, onResume and
                    // the rlChargeScreen click read.
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putBoolean("key_open_lockscreens", isChecked).apply();
                    break;
            }
        }
    };

    /**
     * super.onBackPressed is never called, so the activity ends only through finish() in a
     * callback. Example: on the first press, offline or unrated-but-online decides the branch,
     * while a second press always goes to the interstitial branch.
     */
    @Override
    public void onBackPressed() {
        // "RATE" is read from the default SharedPreferences and is false when the key is absent.
        boolean isRate = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("RATE", false);
        boolean isOnline = DeviceUtils.isOnline(getApplicationContext());
        // First press, not yet rated and online: show the rating dialog and flip isBackPress.
        if (!isBackPress && !isRate && isOnline) {
            DialogRate dialogRate = new DialogRate();
            dialogRate.setCancelable(true);
            dialogRate.show(getSupportFragmentManager(), "show_dialog");
            isBackPress = !isBackPress;
        } else if (!isBackPress && isRate && isOnline && isCrossPromotion) {
            AppDialog mAppDialog = AppDialog.newInstance(title, des);
            mAppDialog.setListener(new InstallEvent() {
                @Override
                public void install() {
                    // A store link opens the store app for the remote package id. If that throws,
                    // the link itself opens instead. Any other link opens as a plain view intent.
                    // The activity finishes in every case.
                    if (link.contains("play.google.com")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            e.printStackTrace();
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                    finish();
                }
            });
            mAppDialog.show(getSupportFragmentManager(), "show_install");
            isBackPress = !isBackPress;
        } else {
            InterstitialUtils.getShareInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, ThankActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Request code checked in onRequestPermissionsResult so other request results are ignored.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 5;

    /**
     * Requests only the permissions not yet granted. It returns false when a request is issued and
     * true when both are already granted. onCreate and the retry button ignore the return value.
     */
    private boolean checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Passes the same listener to both buttons, and the listener tells them apart by the which
     * argument. The dialog cannot be cancelled, so the user must choose OK or Cancel.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * If either permission is denied and the system would show a rationale, the user can retry or
     * close the activity. If either is denied and no rationale applies, a toast points to Settings
     * and the activity finishes. An empty result array changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                Map<String, Integer> perms = new HashMap<String, Integer>();

                // Both entries are pre-filled as granted, so a permission missing from this
                // result, such as one that was already granted and not requested, does not count
                // as a denial.
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index i pairs each name
                    // with its result.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                        {
                            showDialogOK(getString(R.string.request_permission),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // OK asks again, and the request is limited to the
                                                    // permissions still missing.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this,getString(R.string.request_permission_settings),Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
                break;
        }
    }


    private void fetchConfigRemote() {
        // The cache expires after the minimum fetch interval of the settings set in onCreate. The
        // fetched values are read in the completion listener whether or not the fetch succeeded,
        // so a failed fetch still leaves the activated or default values in place.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Only a successful fetch is followed by activate(), which makes the fetched
                // values the ones returned by the getters below.
                if (task.isSuccessful()) {
                    Log.d("devlog", "Fetch Succeeded");
                    mFirebaseRemoteConfig.activate();
                } else {
                    Log.d("devlog", "Fetch Failed");
                }
                // These fields are what onBackPressed uses to build and act on the cross-promotion
                // dialog.
                isCrossPromotion = mFirebaseRemoteConfig.getBoolean(Constant.KEY_CROSS_PROMOTION);
                link = mFirebaseRemoteConfig.getString(Constant.KEY_LINK);
                title = mFirebaseRemoteConfig.getString(Constant.KEY_TITLE);
                des = mFirebaseRemoteConfig.getString(Constant.KEY_DES);
                pack = mFirebaseRemoteConfig.getString(Constant.KEY_PACK);
                // Re-applies the show-others flag after the fetch, replacing the decision onCreate
                // made from earlier values. The listener is tied to this activity, and the Tasks
                // API drops such a listener when the activity stops.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean showAppOther = mFirebaseRemoteConfig.getBoolean(Constant.KEY_SHOW_OTHERS_APP);
                        Log.d("devlg", "Fetch show " + showAppOther);
                        if (showAppOther) {
                            animationView.setVisibility(View.VISIBLE);
                        } else {
                            animationView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

}
