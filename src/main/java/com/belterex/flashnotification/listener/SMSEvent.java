/*
 * Decides on each received broadcast whether to flash, and if so starts a FlashManager thread with
 * the SMS on length, off length and repeat count. It reads the preferences, ringer mode and
 * battery level fresh each time. The do-not-disturb window is consulted only when DND is switched
 * on.
 */
package com.belterex.flashnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private int battery;
    private boolean isOnThisRingerMode;
    private SharePreferenceUtils sharePreferenceUtils;
    private FlashManager flashManager;
    private AudioManager audioManager;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        battery = getBatteryLevel(context);

        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                break;
            default:
                // Unknown ringer modes never allow a flash.
                isOnThisRingerMode = false;
                break;
        }

        // All conditions must hold; the last clause reduces to "DND off, or the current time is
        // outside the window", and the battery must be strictly above the threshold.
        if (sharePreferenceUtils.isFlashOnOff()
                && sharePreferenceUtils.isSMS()
                && battery > sharePreferenceUtils.getBattery()
                && isOnThisRingerMode
                && (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {

            flashManager = FlashManager.getInstance(
                    sharePreferenceUtils.getSMSOnLength(),
                    sharePreferenceUtils.getSMSOffLength(),
                    sharePreferenceUtils.getTimes(),
                    isOnThisRingerMode);

            // The flash loop runs on a new thread so onReceive is not blocked by it.
            new Thread(flashManager).start();
        }
    }

    public int getBatteryLevel(Context context) {
        // A null receiver returns the sticky battery intent; level 3 of scale 4 gives 75, and
        // missing extras give 50.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50;
        }
        return (int) (((float) level / scale) * 100);
    }

    public int getTimeNow() {
        final Calendar calendar = Calendar.getInstance();
        // HHMM form, so 14:30 gives 1430.
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    private boolean isTimeNowDND() {
        boolean flag = true;

        int start = sharePreferenceUtils.getDNDStartTime();
        int stop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();

        // Both ends count as inside: with start 900 and stop 1700, 1700 is in the window and 1701
        // is not.
        if (start < stop) {
            if (timeNow > stop || timeNow < start) {
                flag = false;
            }
        } else if (start > stop) {
            if (timeNow < start && timeNow > stop) {
                flag = false;
            }
        } else if (start == stop) {
            if (timeNow != start) {
                flag = false;
            }
        }

        return flag;
    }
}
