/*
 * Handles the alarms armed by AlarmFun. While the flash flag is on, it holds a partial wake lock
 * for the duration of the check. If the intent carries the RepeatService extra and
 * NotificationService is not running but may start, it toggles and rebinds the listener.
 */
package com.belterex.flashnotification.repeatservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharePreferenceUtils.getInstance(context).isFlashOnOff()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BRUNO:WAKE_LOCK");
            // Acquired with no timeout; it is released only by the release call at the end of this
            // block.
            wakeLock.acquire();
            Bundle bundle = intent.getExtras();
            // An intent without extras only takes and releases the lock.
            if (bundle != null) {
                boolean repeatService = bundle.getBoolean(AlarmFun.REPEATSERVICE, false);


                //do anything when receiver is invoked
                if (repeatService
                        && !AlarmFun.isMyServiceRunning(NotificationService.class, context)
                        && AlarmFun.allowStartNotificationService(context)) {
                    //Start Service Code goes here
                    AlarmFun.tryReconnectService(context);
                }
            }
            wakeLock.release();
        }
    }
}
