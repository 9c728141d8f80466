/*
 * Listens to posted notifications and, for each one, decides whether to start a FlashManager run
 * on a new thread. The decision reads stored preferences through SharePreferenceUtils: the source
 * package must be in the saved app list, the ringer mode must be enabled, the clock must be
 * outside an active do-not-disturb window, flashing must be on, and the battery must be above the
 * saved threshold. onBind loads the preferences object that the first notification needs.
 * onDestroy and onTaskRemoved ask AlarmFun to restart the service when allowed.
 */
package com.belterex.flashnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.belterex.flashnotification.repeatservice.AlarmFun;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class NotificationService extends NotificationListenerService {
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    private AudioManager audioManager;
    private int battery;

    private boolean isOnThisRingerMode;
    public ArrayList<ApplicationInfo> appList;
    private SharePreferenceUtils sharePreferenceUtils;
    private FlashManager flashManager;
    /**
     * Static so other classes can check it without a reference to the service; it is true from
     * onCreate or onBind until onDestroy.
     */
    public static boolean isActive = false;
    private String appPackageName;
    /**
     * Set for each notification by the package match, and cleared after a flash starts, on removal
     * and on ranking updates.
     */
    private boolean isAppSelected = false;

    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        isActive = true;

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Check whether this notification comes from a selected app
        appList = sharePreferenceUtils.getAppList();
        // The list above is read through the preferences object set in onBind, because the refresh
        // below runs only after the search; the flag is reset so an earlier match cannot carry
        // over.
        isAppSelected = false;
        for (ApplicationInfo info : appList) {
            if (info.getPackageName().equals(getStatusPackageName(sbn))) {
                isAppSelected = true;
                break;
            }
        }
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        battery = getBatteryLevel(context);
        // Maps the current ringer mode to its stored per-mode switch; any other mode counts as
        // disabled.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (sharePreferenceUtils.isSilentMode()) {
                    this.isOnThisRingerMode = true;
                } else {
                    this.isOnThisRingerMode = false;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (sharePreferenceUtils.isVibrateMode()) {
                    this.isOnThisRingerMode = true;
                } else {
                    this.isOnThisRingerMode = false;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (sharePreferenceUtils.isNormalMode()) {
                    this.isOnThisRingerMode = true;
                } else {
                    this.isOnThisRingerMode = false;
                }
                break;
            default:
                isOnThisRingerMode = false;
                break;
        }
        Calendar calendar = Calendar.getInstance();
        // Clock time as HHMM, so 21:45 becomes 2145, the same form as the stored DND times.
        int timeNow = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        int timerStart = sharePreferenceUtils.getDNDStartTime();
        int timerStop = sharePreferenceUtils.getDNDStopTime();
        // A window that crosses midnight has its stop moved to the next day: start 2200 and stop
        // 0700 becomes stop 3100.
        if (timerStop < timerStart) {
            timerStop += 2400;
        }
        // Times before the start count as the next day: at 01:30, 130 becomes 2530, which lies
        // inside [2200, 3100), so there is no flash; at 12:00, 3600 is outside. With a 0900–1700
        // window, 08:00 becomes 3200, which is also outside.
        if (timeNow < timerStart) {
            timeNow += 2400;
        }
        //Dont disturb
        if (timeNow >= timerStart && timeNow < timerStop && sharePreferenceUtils.isDNDOnOff()) {
            return;
        }
        if (sharePreferenceUtils.isFlashOnOff()) {
            // Strictly greater: with a threshold of 20, a battery of exactly 20 does not flash.
            if (battery > sharePreferenceUtils.getBattery()) {
                if (isOnThisRingerMode && isAppSelected) {
                    flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);
                    isAppSelected = false;
                    // Runs on its own thread so this listener callback returns at once.
                    new Thread(flashManager).start();
                }
            }
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        isAppSelected = false;
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        super.onNotificationRankingUpdate(rankingMap);
        isAppSelected = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding first loads the preferences object and the app list that onNotificationPosted
        // relies on.
        isActive = true;
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
        // AlarmFun.neverEnding is called only when allowStartNotificationService permits it;
        // onTaskRemoved does the same.
        if (AlarmFun.allowStartNotificationService(NotificationService.this)) {
            AlarmFun.neverEnding(this);
        }
    }

    /**
     * This is called if service is killed in task manager.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (AlarmFun.allowStartNotificationService(NotificationService.this)) {
            AlarmFun.neverEnding(this);
        }
        super.onTaskRemoved(rootIntent);

    }

    public int getBatteryLevel(Context context) {
        // Battery Level
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 150 of scale 200 gives 75; if either extra is missing, the method returns 50.
        if (level != -1 && scale != -1) {
            return (int) ((level / (float) scale) * 100.0f);
        }
        return 50;
    }

    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    private boolean isTimeNowDND() {
        int dndStartTime = this.sharePreferenceUtils.getDNDStartTime();
        int dndStopTime = this.sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();
        boolean isInWindow = true;
        // A same-day window is inclusive at both ends. A window crossing midnight matches at or
        // after the start or at or before the stop, so 2200–0700 matches 0630. Equal start and
        // stop match only that one minute.
        if (dndStartTime < dndStopTime) {
            if (timeNow > dndStopTime || timeNow < dndStartTime) {
                isInWindow = false;
            }
            return isInWindow;
        } else if (dndStartTime > dndStopTime) {
            if (timeNow >= dndStartTime || timeNow <= dndStopTime) {
                return true;
            }
            return false;
        } else if (dndStartTime == dndStopTime) {
            if (timeNow != dndStartTime) {
                isInWindow = false;
            }
            return isInWindow;
        } else {
            return false;
        }
    }

    private String getStatusPackageName(StatusBarNotification statusBarNotification) {
        return statusBarNotification.getPackageName();
    }

}
