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

/**
 * On each received SMS broadcast, flashes with the saved SMS timing if flash and SMS alerts are
 * on, the battery is above the threshold, the ringer mode is enabled and now is outside the
 * do-not-disturb window.
 */
public class SMSEvent extends BroadcastReceiver {
    /**
     * smsEvent is always this instance, so its fields are the same ones onReceive sets above.
     */
    private SMSEvent smsEvent = this;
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

        battery = smsEvent.getBatteryLevel(context);

        int ringerMode = smsEvent.audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                isOnThisRingerMode = smsEvent.sharePreferenceUtils.isSilentMode();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isOnThisRingerMode = smsEvent.sharePreferenceUtils.isVibrateMode();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isOnThisRingerMode = smsEvent.sharePreferenceUtils.isNormalMode();
                break;
            default:
                // Unknown ringer modes count as disabled so no flash fires.
                isOnThisRingerMode = false;
                break;
        }

        if (smsEvent.sharePreferenceUtils.isFlashOnOff()
                && smsEvent.sharePreferenceUtils.isSMS()
                && smsEvent.battery > smsEvent.sharePreferenceUtils.getBattery()
                && smsEvent.isOnThisRingerMode
                && (!smsEvent.sharePreferenceUtils.isDNDOnOff() || (smsEvent.sharePreferenceUtils.isDNDOnOff() && !smsEvent.isTimeNowDND()))) {

            flashManager = FlashManager.getInstance(
                    smsEvent.sharePreferenceUtils.getSMSOnLength(),
                    smsEvent.sharePreferenceUtils.getSMSOffLength(),
                    smsEvent.sharePreferenceUtils.getTimes(),
                    isOnThisRingerMode);

            new Thread(smsEvent.flashManager).start();
        }
    }

    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50;
        }
        // Same percentage rule as CallService, but without the try, so a null battery intent
        // throws here.
        return (int) (((float) level / (float) scale) * 100);
    }

    public int getTimeNow() {
        final Calendar calendar = Calendar.getInstance();
        int timeNow = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        return timeNow;
    }

    /**
     * Returns true when now lies in the window, with both ends inclusive; when start > stop the
     * window wraps midnight, for example 2200 to 0600 includes 2330 and 0500; when start == stop
     * only that exact minute counts.
     */
    private boolean isTimeNowDND() {
        boolean flag = true;

        int start = smsEvent.sharePreferenceUtils.getDNDStartTime();
        int stop = smsEvent.sharePreferenceUtils.getDNDStopTime();
        int timeNow = smsEvent.getTimeNow();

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
