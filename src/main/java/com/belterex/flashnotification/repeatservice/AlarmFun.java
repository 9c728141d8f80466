/*
 * Static helpers that keep NotificationService connected. Each alarm scheduler arms a one-shot
 * exact alarm aimed at AlarmRepeatReceiver. That receiver calls isMyServiceRunning and
 * allowStartNotificationService and, when needed, tryReconnectService. Both schedulers use request
 * code 1111, but their actions differ, so their PendingIntents are distinct and each cancel
 * affects only its own alarm.
 */
package com.belterex.flashnotification.repeatservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.Calendar;

public class AlarmFun {

    /**
     * Extra key set to true on both alarm intents; AlarmRepeatReceiver attempts a reconnect only
     * when it reads true under this key.
     */
    public static final String REPEATSERVICE = "RepeatService";

    public static void setAlarmRepeat(Context context) {
        Intent intent = new Intent(context, AlarmRepeatReceiver.class);
        intent.setAction("com.alarmfun.repeat");

        //use this to start and trigger a service
        intent.putExtra(REPEATSERVICE, true);
        // FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent, and the
        // cancel below drops any pending alarm for it, so at most one alarm with this action is
        // armed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // One minute ahead, e.g. now = 1,000,000 ms gives 1,060,000 ms; the alarm fires once and
        // this method does not re-arm it.
        long setTime = System.currentTimeMillis() + (60 * 1000);
        // RTC_WAKEUP: the time is wall-clock milliseconds and the device is woken to deliver it.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, setTime, pendingIntent);
    }

    /**
     * Matches by exact class name against the running services the system reports; on Android O
     * and later getRunningServices returns only the caller's own services, which is enough for
     * checking this app's service.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }


    //Restart the receiver after 51ms
    public static void neverEnding(Context ctx) {
        // The broadcast is implicit, with no target component; the alarm scheduled after it uses a
        // different action from setAlarmRepeat.
        ctx.sendBroadcast(new Intent("vipsoft.restart.service"));
        Intent intent = new Intent(ctx, AlarmRepeatReceiver.class);
        intent.setAction("com.vipsoft.repeat");

        //use this to start and trigger a service
        intent.putExtra(REPEATSERVICE, true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
        long setTime = System.currentTimeMillis() + 51;
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarm, AlarmManager.RTC_WAKEUP, setTime, pendingIntent);
    }

    /**
     * Turns an HHMM integer into the next occurrence of that time. 2330 gives hour 23 and minute
     * 30; if 23:30:00 today has already passed, the date moves to tomorrow. Milliseconds are kept
     * from the current instant. Calendar is lenient by default, so 0075 rolls over to 01:15.
     */
    public static Calendar getCalendar(int time) {
        int hour = time / 100;
        int minute = time % 100;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }


    /**
     * Disables and then re-enables the listener component, each time with DONT_KILL_APP so the app
     * process is not killed. On Android N and later requestRebind also asks the system to bind the
     * listener again.
     */
    public static void tryReconnectService(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(ctx, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(ctx, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(ctx, NotificationService.class));
        }

    }


    /**
     * True when this package is among those granted notification-listener access.
     */
    public static boolean isNotificationListenerServiceEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * All three must hold: listener access granted, the "flash_alert" flag on and the "sms" flag
     * on; both flags read as true when never written.
     */
    public static boolean allowStartNotificationService(Context context) {
        return isNotificationListenerServiceEnabled(context)
                && SharePreferenceUtils.getInstance(context).isFlashOnOff()
                && SharePreferenceUtils.getInstance(context).isSMS();
    }
}
