/*
 * Process-wide setup that runs once when the app starts: it starts the Mobile Ads SDK, registers
 * four device IDs as ad test devices through a global request configuration, and constructs
 * AppOpenManager with the Application as its argument.
 */
package com.belterex.flashnotification;

import android.app.Application;

import com.belterex.flashnotification.utils.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class BelteRex extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The completion listener is empty, so the steps below do not wait for the SDK to finish
        // initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("1B836852859B9E73EBD345D395557530");
        testDeviceIds.add("B3C9D77AB4A968AF71D7C22F1D5A53F7");
        testDeviceIds.add("2C4867D7F03AD701227AAF359D037927");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        new AppOpenManager(this);

    }
}
