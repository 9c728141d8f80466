/*
 * Keeps a service alive that watches the phone's call state and flashes while a call rings.
 * onCreate registers a screen-off receiver, reads the preferences, the ringer service and the
 * battery level once, then subscribes MyPhoneStateListener to call-state changes; onDestroy undoes
 * both registrations. On ringing, the listener checks the ringer mode, the do-not-disturb window,
 * the enable switches and the battery threshold before starting a FlashManager thread, and going
 * off-hook stops it. The flashManager field is shared by the listener and the screen-off receiver,
 * and either may stop and clear it.
 */
package com.belterex.flashnotification.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.utils.SharePreferenceUtils;
import com.belterex.flashnotifications.R;

import java.util.Calendar;

public class CallService extends Service {
    /**
     * The flash this service started for the current ring; null when there is none.
     */
    private FlashManager flashManager;
    MyPhoneStateListener myPhoneStateListener;
    /**
     * Battery percentage sampled once in onCreate and never refreshed, so the threshold is
     * compared against the level at service start.
     */
    private int mBattery;
    private AudioManager audioManager;
    /**
     * When the screen turns off, this service's flash is stopped and its reference dropped, so the
     * next ring builds a new one.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("flashflash", "Case Callservice tat flash ");
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; an unbalanced unregister throws, which
     * the catch there absorbs.
     */
    public void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
    }

    private SharePreferenceUtils sharePreferenceUtils;
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("bruno", "Case onCreateService()");
        Log.e("bruno", "Case onStartCommand()");
        registerScreenOffReceiver();
        myPhoneStateListener = new MyPhoneStateListener();
        // A failure in this block is only printed and leaves later fields null; the call-state
        // listener is attached last, so it stays unregistered if an earlier step throws.
        try {
            sharePreferenceUtils = SharePreferenceUtils.getInstance(CallService.this);
            mContext = this;
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mBattery = getBatteryLevel(mContext);
            Log.e("status", "myPhoneStateListener()");
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_CALL_STATE routes every ring, answer and hang-up to onCallStateChanged
                // below.
                telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LISTEN_NONE ends the call-state subscription so the listener does not fire after the
        // service is gone.
        try {
                unregisterReceiver(mReceiver);
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService on Android 8+ must promote itself
        // promptly, or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInForeground();
        }
        // START_STICKY asks the system to recreate the service after it is killed, so call
        // monitoring resumes.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; binding is not supported.
        return null;
    }

    public int getBatteryLevel(Context context) {
        try {
            // Passing a null receiver reads the sticky ACTION_BATTERY_CHANGED broadcast without
            // registering anything.
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level == -1 || scale == -1) {
                return 50;
            }
            // Percentage is level over scale: level 45 of scale 100 gives 45, level 3 of scale 4
            // gives 75. Missing extras or any exception give 50.
            return (int) (((float) level / scale) * 100.0f);
        } catch (Exception e) {
            return 50;
        }
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
           Log.e("status", "Case : 00000 " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                       // True when the user enabled flashing for the current ringer mode; an
                       // unknown mode leaves it false.
                       boolean isOnThisAudioMode = false;
                        int ringerMode = audioManager.getRingerMode();
                        switch (ringerMode) {
                            case AudioManager.RINGER_MODE_SILENT:
                                isOnThisAudioMode = sharePreferenceUtils.isSilentMode();
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                isOnThisAudioMode = sharePreferenceUtils.isVibrateMode();
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                isOnThisAudioMode = sharePreferenceUtils.isNormalMode();
                                break;
                            default:
                                break;
                        }

                        final Calendar calendar = Calendar.getInstance();
                        // Clock time in HHMM form, so 9:05 pm is 2105.
                        int timeNow = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
                        int start = sharePreferenceUtils.getDNDStartTime();
                        int stop = sharePreferenceUtils.getDNDStopTime();
                        // Times are HHMM; shift past midnight so a wrapping DND range compares linearly
                        if (stop < start) {
                            stop += 2400;
                        }
                        // Example: DND 2200 to 0600 makes stop 3000; at 0130 timeNow becomes 2530,
                        // inside the range, so there is no flash; at 1200 it becomes 3600,
                        // outside. With 0900 to 1700, an 0800 call becomes 3200 and is also
                        // outside.
                        if (timeNow < start) {
                            timeNow += 2400;
                        }
                        // Inside the window with DND switched on, the ring is ignored: break
                        // leaves the switch without touching any running flash, and the start is
                        // inclusive while the stop is exclusive.
                        if (timeNow >= start && timeNow < stop && sharePreferenceUtils.isDNDOnOff()) {
                            break;
                        }
                        // Every switch must allow it, and the battery must be strictly above the
                        // threshold, so a level of 20 does not pass a setting of 20.
                        if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && isOnThisAudioMode
                                && mBattery > sharePreferenceUtils.getBattery()) {
                            Log.e("status", "CALL_STATE_RINGING Case : 111111");
                            // A previous flash from this service is stopped and released before a
                            // new one is created.
                            if (flashManager != null) {
                                flashManager.stop();
                                flashManager = null;
                                Log.e("status", "Case : 111111 stop");

                            }
                            // Uses the call on/off lengths, 0 for the third argument and
                            // isOnThisAudioMode, which is always true here because the condition
                            // above requires it.
                            flashManager = FlashManager.getInstance(
                                    sharePreferenceUtils.getCallOnLength(),
                                    sharePreferenceUtils.getCallOffLength(), 0, isOnThisAudioMode);
                            new Thread(flashManager).start();

                            Log.e("status", "Case : 111111 start");
                        }else {
                            Log.e("status", "Case : 22222 ");
                            if(FlashManager.getInstance().isRunning()){
                                FlashManager.getInstance().stop();
                            }
                        }
                    break;
                // Off-hook means the call was answered or placed, so the flash ends.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("status", "Case : 22222 ");
                    if(FlashManager.getInstance().isRunning()){
                        FlashManager.getInstance().stop();
                    }
                    break;

                // Nothing is needed here; CallEvent stops the flash and this service for every
                // non-ringing state.
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    Log.e("status", "Case : default " + state);
                    break;
            }
        }
    }


    private void startInForeground() {
        // The channel id is the app name string, the same id the channel below is created with on
        // Android 8+.
        Notification notification =
                new NotificationCompat.Builder(this, getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_flash_on_white_24dp)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("is Enabled")
                        .setTicker("TICKER")
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class), 0)).build();
        // Creating a channel that already exists does not duplicate it, so this can run on every
        // onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getResources().getString(R.string.app_name);
            String channelName = getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("is Enabled");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // Promotes the service to the foreground under notification id 1, as the
        // startForegroundService contract requires.
        startForeground(1, notification);


    }
}
