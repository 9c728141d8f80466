/*
 * Robolectric tests that drive the main settings screen through its views and dialogs, then check
 * what lands in prefs() or the default shared preferences. Each test opens a fresh MainActivity. A
 * second open in the same test shows which values are read back on start. The call, SMS and
 * battery dialogs are found with getLatestDialog after a row click; their seek bars are set
 * directly and their OK or cancel buttons pressed. The preview buttons run FlashManager, so the
 * tests wait for its running state to change.
 */
package com.belterex.flashnotification;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.belterex.flashnotification.activities.ChargeScreenActivity;
import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.dialog.BatterySettingDialog;
import com.belterex.flashnotification.dialog.CallSettingDialog;
import com.belterex.flashnotification.dialog.SmsSettingDialog;
import com.belterex.flashnotification.utils.ExceptionHandler;
import com.belterex.flashnotifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: its switches, dialogs, charge-screen row, permissions and crash report. */
public class SettingsTest extends TestBase {

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void masterSwitchOffSavesAndGreysTheRowsAndIsRestored() {
        MainActivity main = open();
        main.findViewById(R.id.ivFlashOnOff).performClick();
        assertFalse(prefs().isFlashOnOff());
        assertFalse(main.findViewById(R.id.ivCallOnOff).isEnabled());
        assertFalse(main.findViewById(R.id.rlBattery).isClickable());
        assertEquals(ContextCompat.getColor(main, R.color.lollipop_light_text_disable),
                ((TextView) main.findViewById(R.id.tvCallOnOff)).getCurrentTextColor());

        // A second screen reads the saved off state back: the master switch is unchecked, and the
        // SMS row is unclickable too.
        MainActivity again = open();
        assertFalse(((SwitchCompat) again.findViewById(R.id.ivFlashOnOff)).isChecked());
        assertFalse(again.findViewById(R.id.rlSMSOnOff).isClickable());
    }

    @Test
    public void crashReporterIsRegistered() {
        open();
        // The default uncaught-exception handler is process-wide, so opening the screen once
        // leaves ExceptionHandler installed for every thread.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }

    @Test
    public void callDialogPreviewsSavesOnOkAndCancelKeeps() {
        MainActivity main = open();
        main.findViewById(R.id.rlCallOnOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CallSettingDialog);
        ((SeekBar) dialog.findViewById(R.id.call_setting_onlength_seekbar)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.call_setting_offlength_seekbar)).setProgress(1);
        // Position 3 shows 200 ms and position 1 saves 100 ms. Both points, and the SMS ones
        // below, match 50 + 50 × position.
        assertEquals("200 ms", text(dialog, R.id.call_setting_onlength_count));

        // Test starts a preview on the shared FlashManager and relabels the button to test_off. A
        // second tap stops it. The waits poll until the running state flips.
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        waitFor(() -> FlashManager.getInstance().isRunning());
        assertEquals(main.getString(R.string.test_off), text(dialog, R.id.call_setting_bt_test));
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        waitFor(() -> !FlashManager.getInstance().isRunning());

        dialog.findViewById(R.id.call_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(200, prefs().getCallOnLength());
        assertEquals(100, prefs().getCallOffLength());

        // Reopening shows the saved 200 ms. Moving the bar to 9 and cancelling leaves the stored
        // value at 200.
        main.findViewById(R.id.rlCallOnOff).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("200 ms", text(second, R.id.call_setting_onlength_count));
        ((SeekBar) second.findViewById(R.id.call_setting_onlength_seekbar)).setProgress(9);
        second.findViewById(R.id.call_setting_bt_cancel).performClick();
        assertEquals(200, prefs().getCallOnLength());
    }

    @Test
    public void smsDialogPreviewsAndSavesItsThreeValues() {
        MainActivity main = open();
        main.findViewById(R.id.rlSMSOnOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SmsSettingDialog);
        assertEquals("3 time(s)", text(dialog, R.id.sms_setting_times_count));
        ((SeekBar) dialog.findViewById(R.id.sms_setting_onlength_seekbar)).setProgress(1);
        ((SeekBar) dialog.findViewById(R.id.sms_setting_offlength_seekbar)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.sms_setting_times_seekbar)).setProgress(4);

        dialog.findViewById(R.id.sms_setting_bt_test).performClick();
        waitFor(() -> FlashManager.getInstance().isRunning());
        dialog.findViewById(R.id.sms_setting_bt_ok).performClick();
        // Lets the dialog's dismiss callbacks run before waiting for the preview to end.
        idle();
        // Closing the dialog stops the preview.
        waitFor(() -> !FlashManager.getInstance().isRunning());
        assertEquals(100, prefs().getSMSOnLength());
        assertEquals(300, prefs().getSMSOffLength());
        assertEquals(5, prefs().getTimes());
    }

    @Test
    public void ringerModeRowsToggleAndSave() {
        MainActivity main = open();
        // One tap on each row turns all three modes off, so each starts on. A second tap on
        // vibrate turns it back on and checks its switch.
        main.findViewById(R.id.rlNormalMode).performClick();
        main.findViewById(R.id.rlVibrateMode).performClick();
        main.findViewById(R.id.rlSilentMode).performClick();
        assertFalse(prefs().isNormalMode());
        assertFalse(prefs().isVibrateMode());
        assertFalse(prefs().isSilentMode());
        main.findViewById(R.id.rlVibrateMode).performClick();
        assertTrue(prefs().isVibrateMode());
        assertTrue(((SwitchCompat) main.findViewById(R.id.ivVibrateMode)).isChecked());
    }

    @Test
    public void batteryDialogSavesAndShowsThePercent() {
        MainActivity main = open();
        main.findViewById(R.id.rlBattery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BatterySettingDialog);
        ((SeekBar) dialog.findViewById(R.id.battery_setting_seekbar)).setProgress(30);
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertEquals(30, prefs().getBattery());
        assertEquals("30 %", ((TextView) main.findViewById(R.id.tvBatteryPercent)).getText().toString());
    }

    @Test
    public void dndPickersSaveHhmmAndShowHhColonMm() {
        MainActivity main = open();
        // Turning do-not-disturb on makes the start and end rows clickable.
        main.findViewById(R.id.ivDNDTitle).performClick();
        assertTrue(prefs().isDNDOnOff());
        assertTrue(main.findViewById(R.id.rlDNDStart).isClickable());

        main.findViewById(R.id.rlDNDStart).performClick();
        // Times are stored as hour × 100 + minute, so 22:05 becomes 2205 and 6:30 becomes 630.
        // They are shown zero-padded, so 630 reads 06:30.
        setTime(22, 5);
        main.findViewById(R.id.rlDNDEnd).performClick();
        setTime(6, 30);
        assertEquals(2205, prefs().getDNDStartTime());
        assertEquals(630, prefs().getDNDStopTime());
        assertEquals("22:05", ((TextView) main.findViewById(R.id.tvDNDStartTime)).getText().toString());
        assertEquals("06:30", ((TextView) main.findViewById(R.id.tvDNDEndTime)).getText().toString());
    }

    /**
     * Pressing the positive button is what delivers the chosen time to the screen's listener.
     */
    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chargeScreenSwitchSavesOffAndTheRowTurnsItOnThenOpensIt() {
        MainActivity main = open();
        // The switch turns the charge screen off. While it is off, a tap on the row only turns it
        // back on and checks the switch. A tap while it is on opens ChargeScreenActivity.
        main.findViewById(R.id.ivChargeScreen).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_open_lockscreens", true));

        main.findViewById(R.id.rlChargeScreen).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_open_lockscreens", false));
        assertTrue(((SwitchCompat) main.findViewById(R.id.ivChargeScreen)).isChecked());
        // Discards earlier starts, so the next one read comes from the row tap below.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.rlChargeScreen).performClick();
        assertEquals(ChargeScreenActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionAsksAgainWithRationaleElseFinishes() {
        // CAMERA is denied and READ_PHONE_STATE granted, so only CAMERA decides which branch the
        // result takes.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        MainActivity main = open();
        // Kept to compare by identity: asking again records a new request object.
        Object firstRequest = shadowOf(main).getLastRequestedPermission();
        // When a rationale is due, a dialog appears. Positive asks again and negative finishes the
        // screen. When none is due, a toast points to settings and the screen finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.onRequestPermissionsResult(5, asked, denied);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(firstRequest, shadowOf(main).getLastRequestedPermission());
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(5, asked, denied);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        MainActivity other = open();
        // Clears toasts raised while the new screen opened, so the latest toast comes from the
        // result handler.
        ShadowToast.reset();
        other.onRequestPermissionsResult(5, asked, denied);
        assertEquals(other.getString(R.string.request_permission_settings), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}
