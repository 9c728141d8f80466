/*
 * Starts CallService when a phone-state broadcast reports ringing, and for any other state stops
 * the shared flash and the service if it is running.
 */
package com.belterex.flashnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.repeatservice.AlarmFun;

public class CallEvent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("status", "Case onReceive " + intent.getExtras().getString("state"));
        Log.e("status", "Case action " + intent.getAction());
            try {
                if (intent.getExtras() != null && intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // From Android 8 on, a background start must go through
                    // startForegroundService, and the service must then call startForeground
                    // itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
                    } else {
                        context.startService(new Intent(context, CallService.class));
                    }
                } else {
                    // Any state other than ringing ends the flash through the shared FlashManager
                    // instance.
                    FlashManager.getInstance().stop();
                    if (AlarmFun.isMyServiceRunning(CallService.class, context)) {
                        Log.e("status", "Case : 00000 BroadcastReceiver");
                        Intent serviceIntent = new Intent(context, CallService.class);
                        context.stopService(serviceIntent);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


    }

}
