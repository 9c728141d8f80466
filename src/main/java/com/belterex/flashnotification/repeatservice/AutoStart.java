/*
 * Handles a broadcast (it logs "reboot") in four steps. It posts a dismissable notification saying
 * whether flash alerts are enabled. It registers a CallEvent receiver for phone state changes on
 * the application context. It reconnects NotificationService when that service is not running but
 * allowed. All steps share one try block, so an exception is printed and the steps after it are
 * skipped.
 */
package com.belterex.flashnotification.repeatservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.listener.CallEvent;
import com.belterex.flashnotifications.R;

public class AutoStart extends BroadcastReceiver {

    /**
     * Used by both the builder and createNotificationChannel; on O and later the two must match
     * for the notification to be posted to this channel.
     */
    private String channelId = "fa_ch_1";
    /**
     * Static but overwritten at the start of each onReceive and read only within that call.
     */
    private static SharedPreferences pre;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("status", "reboot");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // MODE_MULTI_PROCESS is available from Honeycomb; both branches read the same
                // "data1" file as SharePreferenceUtils.
                pre = context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);
            } else {
                pre = context.getSharedPreferences("data1", Context.MODE_PRIVATE);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.drawable.ic_flash_on_white_24dp)
                            .setContentText("Touch for other options.");
            Intent myIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(myIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one PendingIntent, which
            // opens MainActivity on top of its declared parent stack.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);

            // Same key and default as SharePreferenceUtils.isFlashOnOff, so an unset flag shows as
            // enabled.
            if (pre.getBoolean("flash_alert", true)) {
                mBuilder.setContentTitle(context.getResources().getString(R.string.app_name) + " is Enabled");
            } else {
                mBuilder.setContentTitle(context.getResources().getString(R.string.app_name) + " is Disabled");
            }

            // On O and later a notification needs a channel; creating a channel whose id already
            // exists only updates its name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context);
                mBuilder.setChannelId(channelId);
            }
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 100, so each run replaces the earlier notification instead of adding
            // another.
            mNotificationManager.notify(100, mBuilder.build());

            // Registered on the application context so it is not tied to this receiver call; each
            // run registers a new instance.
            context.getApplicationContext().registerReceiver(new CallEvent(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

            if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) && AlarmFun.allowStartNotificationService(context)) {
                //Start Service Code goes here
                AlarmFun.tryReconnectService(context);
            }


            Log.e("status", "register again");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the app name as both the channel name and description, at default importance. The inner
     * version check lets callers invoke it without their own guard. Errors are only printed.
     */
    private void createNotificationChannel(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                String description = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
