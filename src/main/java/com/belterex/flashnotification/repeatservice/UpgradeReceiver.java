/*
 * On its broadcast, reconnects NotificationService when it is not running and allowed. Then it
 * registers a new CallEvent receiver for phone state changes on the application context.
 */
package com.belterex.flashnotification.repeatservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.listener.CallEvent;

public class UpgradeReceiver extends BroadcastReceiver {

    /**
     * Replaced with the latest context on every call; this class does not read it otherwise.
     */
    Context context;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx;

        if (!AlarmFun.isMyServiceRunning(NotificationService.class, ctx) && AlarmFun.allowStartNotificationService(ctx)) {
            //Start Service Code goes here
            AlarmFun.tryReconnectService(ctx);
        }

        ctx.getApplicationContext().registerReceiver(new CallEvent(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

}
