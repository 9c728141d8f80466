/*
 * Robolectric tests for the app's background wiring and ads. They cover the banner and native ad
 * slots, the app-open ad on return to the foreground, and the power-connected broadcast that opens
 * the charge screen with its battery readings. They also cover the boot and listener-destroyed
 * paths that post the status notification and re-enable the notification listener. Broadcasts go
 * to the shared app, and idle() drains the main looper before started activities, receivers or
 * notifications are read. The app-open ad is detected only through a log line.
 */
package com.belterex.flashnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.belterex.flashnotification.activities.ChargeScreenActivity;
import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.activities.ManageAppActivity;
import com.belterex.flashnotification.listener.CallEvent;
import com.belterex.flashnotification.repeatservice.AlarmRepeatReceiver;
import com.belterex.flashnotification.utils.InterstitialUtils;
import com.belterex.flashnotifications.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The charge screen, staying alive after boot and after the listener is destroyed, and the ads. */
public class PlumbingTest extends TestBase {

    @Test
    public void screensGetTheirBannerAndBothNativeSlots() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout banner = main.findViewById(R.id.bannerAdsBottom);
        // The banner container must hold exactly one child, and it must be an AdView. Both native
        // slots must be visible after setup.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_2).getVisibility());

        ManageAppActivity manage = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        assertTrue(((FrameLayout) manage.findViewById(R.id.bannerAdsBottom)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void appOpenAdShowsOnReturnToForegroundButNotOverAnInterstitial() {
        // Installs ProcessLifecycleOwner, so process start and stop events follow the activity's
        // lifecycle and a restart counts as a return to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        toBackground(main);
        // While the shared InterstitialUtils instance says an ad is showing, coming back must not
        // log the app-open ad. Once the flag is cleared, the next return must log it.
        InterstitialUtils.getShareInstance().isShowingAd = true;
        main.restart().resume();
        assertFalse(appOpenAdShown());

        toBackground(main);
        InterstitialUtils.getShareInstance().isShowingAd = false;
        main.restart().resume();
        assertTrue(appOpenAdShown());
    }

    /**
     * After pausing and stopping, the clock advances one second. That is past
     * ProcessLifecycleOwner's short delay before it reports the process as stopped. The log is
     * then cleared, so only lines from the next return are checked.
     */
    private static void toBackground(ActivityController<MainActivity> main) {
        main.pause().stop();
        idleFor(1000);
        ShadowLog.clear();
    }

    /**
     * True if any line logged under that tag since the last clear contains the app-open message.
     */
    private static boolean appOpenAdShown() {
        return ShadowLog.getLogsForTag("InstaSaveLog").stream().anyMatch(l -> l.msg.contains("app open ad shown"));
    }

    @Test
    public void powerConnectedOpensTheChargeScreenWhichShowsTheBattery() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeScreenActivity.class.getName(), opened.getComponent().getClassName());

        // The charge screen is built from the very intent the broadcast started, so it sees the
        // same extras.
        ChargeScreenActivity screen = Robolectric.buildActivity(ChargeScreenActivity.class, opened).setup().get();
        // Temperature arrives in tenths of a degree and voltage in millivolts. So 325 is shown as
        // 32°C and 4215 as 4.22V, and level 64 is both the percent text and the progress value.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 325).putExtra(BatteryManager.EXTRA_VOLTAGE, 4215)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD));
        TextView time = screen.findViewById(R.id.tvTime);
        // Blanking the time first proves the time-tick broadcast rewrote it, rather than setup
        // having filled it.
        time.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("64%", text(screen, R.id.tv_percent));
        assertEquals(64, ((ProgressBar) screen.findViewById(R.id.progressBarBattery)).getProgress());
        assertEquals("32°C", text(screen, R.id.tvBatteryStatus1));
        assertEquals("4.22V", text(screen, R.id.tvBatteryStatus2));
        assertEquals("Cold", text(screen, R.id.tvBatteryStatus3));
        assertEquals(DateFormat.format("HH:mm", Calendar.getInstance().getTime()).toString(), time.getText().toString());
        // The native slot shows the stand-in's ad: visible, and filled (the blank ad has no icon).
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_view).getVisibility());
        // isAdLoaded is the screen's own flag that the native ad arrived. The icon stays INVISIBLE
        // because that ad carries no icon.
        assertTrue(screen.isAdLoaded);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ad_icon).getVisibility());

        // The settings control opens MainActivity, and the up control finishes the charge screen.
        screen.findViewById(R.id.bt_setting_container).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.bt_up_container).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void powerConnectedOpensNothingWhenTheChargeScreenIsOff() {
        // This is the same default-preferences key the charge-screen switch writes. With it false,
        // the broadcast must start nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_open_lockscreens", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Lists NotificationService as an enabled notification listener in secure settings, in the
     * flattened component form that setting holds. Returns the component for the enabled-state
     * checks.
     */
    private ComponentName listener() {
        ComponentName listener = new ComponentName(app, NotificationService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        return listener;
    }

    @Test
    public void bootPostsTheStatusRegistersCallEventAndReconnectsTheListener() {
        ComponentName listener = listener();
        // Counting before and after the broadcast isolates the one CallEvent registration that
        // boot adds.
        long callEvents = callEventReceivers();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 100 carries the status title. Reusing the id on the second boot replaces
        // it, so getNotification(100) sees the newer title.
        assertEquals("Flash Alert is Enabled", shadowOf(manager).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(callEvents + 1, callEventReceivers());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));

        prefs().setFlashOnOff(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("Flash Alert is Disabled", shadowOf(manager).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
    }

    private long callEventReceivers() {
        // Counts registered receivers whose instance is a CallEvent.
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof CallEvent).count();
    }

    @Test
    public void listenerDestroyedSchedulesTheAlarmWhichReconnectsIt() {
        ComponentName listener = listener();
        // Creating, binding and destroying the service runs its teardown, which must leave an
        // alarm scheduled.
        Robolectric.buildService(NotificationService.class).create().bind().destroy();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Robolectric does not fire the alarm, so its saved intent is handed to
        // AlarmRepeatReceiver directly, as the alarm would deliver it.
        new AlarmRepeatReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
        // The most recent wake lock must no longer be held once onReceive returns.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());
    }
}
