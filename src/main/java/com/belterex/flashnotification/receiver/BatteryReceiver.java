/*
 * Reacts to power broadcasts only while the default preference "key_open_lockscreens" is on, and
 * it counts as on when never set. Plugging in opens ChargeScreenActivity in a new task. Unplugging
 * stops ScreenStatusService on versions before Android O. A boot-completed broadcast takes no
 * action.
 */
package com.belterex.flashnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belterex.flashnotification.activities.ChargeScreenActivity;
import com.belterex.flashnotification.service.ScreenStatusService;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_open_lockscreens", true)) {
            Log.d("BIN", "BatteryReceiver " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                Log.d("BIN", "android.intent.action.ACTION_POWER_CONNECTED ");
                Intent it = new Intent(context, ChargeScreenActivity.class);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);

            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                Log.d("BIN", "android.intent.action.ACTION_POWER_DISCONNECTED ");
                // On Android O and later the service is left running here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.stopService(new Intent(context, ScreenStatusService.class));
                }
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                }
            }
        }
    }

}
