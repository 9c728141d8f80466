/*
 * Triggers calls, SMS and notifications through broadcasts and Robolectric-built services, then
 * watches the flash through TorchCamera's counters and FlashManager.isRunning. FlashManager blinks
 * on its own thread, so checks for a running flash poll with waitFor, while checks that nothing
 * blinked sleep briefly and expect zero torch-ons. prefs() sets lengths, cycle counts, ringer
 * mode, battery threshold, do-not-disturb and selected apps before each trigger.
 */
package com.belterex.flashnotification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.belterex.flashnotification.listener.CallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flash on calls, SMS and notifications, and the FlashManager rules they rest on. */
public class FlashTest extends TestBase {

    @Test
    public void timesCyclesEndByThemselvesAndZeroRunsUntilStop() throws Exception {
        // 20 ms on and 20 ms off for 3 cycles ends by itself after about 120 ms; join allows up to
        // 5 s before the asserts check three torch-ons, the torch off and running cleared.
        Thread counted = new Thread(FlashManager.getInstance(20, 20, 3, true));
        counted.start();
        counted.join(5000);
        assertEquals(3, TorchCamera.torchOns.get());
        assertFalse(TorchCamera.lit);
        assertFalse(FlashManager.getInstance().isRunning());

        // times 0 loops until stop(); reaching eight torch-ons shows the run went past any small
        // count before stop() ends it.
        new Thread(FlashManager.getInstance(20, 20, 0, true)).start();
        waitFor(() -> TorchCamera.torchOns.get() >= 8);
        assertTrue(FlashManager.getInstance().isRunning());
        FlashManager.getInstance().stop();
        waitFor(() -> !FlashManager.getInstance().isRunning());
        assertFalse(TorchCamera.lit);
    }

    @Test
    public void ringingStartsCallServiceWhichBlinksUntilOffHook() {
        prefs().setCallOnLength(50);
        prefs().setCallOffLength(50);
        // A RINGING phone-state broadcast is expected to start CallService; the test checks the
        // started intent, then runs that service itself.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());

        TelephonyManager telephony = startCallService(started);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        waitFor(() -> TorchCamera.torchOns.get() >= 3);
        // Switching the shadowed call state to OFFHOOK is expected to end the blinking and leave
        // the torch off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
        waitFor(() -> !FlashManager.getInstance().isRunning());
        assertFalse(TorchCamera.lit);
    }

    @Test
    public void ringingDoesNotBlinkWhenRingerModeOffOrBatteryAtThreshold() throws Exception {
        // Two cases that must not blink: ringer-mode flashing turned off, then a battery threshold
        // of 80. Each 200 ms sleep gives a wrongly started run time to light the torch.
        prefs().setNormalMode(false);
        TelephonyManager telephony = startCallService(new Intent(app, CallService.class));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Thread.sleep(200);
        assertEquals(0, TorchCamera.torchOns.get());

        prefs().setNormalMode(true);
        prefs().setBattery(80);
        telephony = startCallService(new Intent(app, CallService.class));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Thread.sleep(200);
        assertEquals(0, TorchCamera.torchOns.get());
    }

    @Test
    public void screenOffOrAnIdleBroadcastStopsTheCallFlash() {
        TelephonyManager telephony = startCallService(new Intent(app, CallService.class));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        waitFor(() -> FlashManager.getInstance().isRunning());
        // The flash must end both on screen-off and, after ringing again on the same service, on a
        // phone-state broadcast with EXTRA_STATE_IDLE.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        waitFor(() -> !FlashManager.getInstance().isRunning());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        waitFor(() -> FlashManager.getInstance().isRunning());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        waitFor(() -> !FlashManager.getInstance().isRunning());
        assertFalse(TorchCamera.lit);
    }

    @Test
    public void aDestroyedCallServiceNoLongerBlinks() throws Exception {
        // Created and destroyed before any call state, so a later RINGING must light nothing.
        Robolectric.buildService(CallService.class).create().destroy();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Thread.sleep(200);
        assertEquals(0, TorchCamera.torchOns.get());
    }

    private TelephonyManager startCallService(Intent intent) {
        ServiceController<CallService> controller = Robolectric.buildService(CallService.class, intent);
        // Runs onCreate, then onStartCommand with flags 0 and start id 1; the returned
        // TelephonyManager is the one whose shadow the tests drive.
        controller.create().startCommand(0, 1);
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void smsBlinksTheSavedTimesOutsideDndOnly() {
        prefs().setSMSOnLength(50);
        prefs().setSMSOffLength(50);
        prefs().setTimes(2);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        waitFor(() -> TorchCamera.torchOns.get() == 2 && !FlashManager.getInstance().isRunning());

        Calendar now = Calendar.getInstance();
        // HHMM form, e.g. 14:05 gives 1405; start and stop both set to now are expected to count
        // as inside the do-not-disturb window.
        int hhmm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        prefs().setDNDOnOff(true);
        prefs().setDNDStartTime(hhmm);
        prefs().setDNDStopTime(hhmm);
        // Reset so the second SMS is judged only on its own torch-ons.
        TorchCamera.torchOns.set(0);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        assertFalse(FlashManager.getInstance().isRunning());
        assertEquals(0, TorchCamera.torchOns.get());
    }

    @Test
    public void notificationFromSelectedAppBlinksOthersDoNot() throws Exception {
        // Only "com.example.chat" is selected, so the other package's notification must leave the
        // count at zero.
        prefs().saveAppList(new ArrayList<>(Collections.singletonList(new ApplicationInfo("Chat", "com.example.chat"))));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().bind().get();

        service.onNotificationPosted(posted("com.example.other"));
        Thread.sleep(200);
        assertEquals(0, TorchCamera.torchOns.get());

        service.onNotificationPosted(posted("com.example.chat"));
        waitFor(() -> TorchCamera.torchOns.get() >= 1);
        assertTrue(FlashManager.getInstance().isRunning());
    }

    private static StatusBarNotification posted(String pkg) {
        // A notification posted by pkg with id 1, this process's uid and user, no tag and an empty
        // Notification; only the package differs between calls.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
