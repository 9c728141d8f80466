/*
 * Edits the SMS flash pattern in a dialog with three seek bars: on length, off length and repeat
 * count. Each bar's label follows it as it moves, and OK writes the values back through the
 * activity's preference helper. The test button runs a FlashManager on its own thread with the
 * current on/off lengths, and moving the length bars during a test pushes the new lengths into it.
 * Both the cancel and the dismiss listener stop a running test, so it ends however the dialog
 * closes.
 */
package com.belterex.flashnotification.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotifications.R;

public class SmsSettingDialog extends Dialog {
    private MainActivity main;
    /**
     * Non-null only while a test flash is running; the test button, the close listeners and the
     * length bars all check it.
     */
    private FlashManager flashManager;
    private TextView tvOnLengthCount;
    private TextView tvOffLengthCount;
    private TextView tvTimesCount;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvTest;

    private SeekBar sbTimes;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;

    public SmsSettingDialog(MainActivity main, int theme) {
        super(main, theme);
        this.main = main;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_sms_setting);

        tvOnLengthCount = findViewById(R.id.sms_setting_onlength_count);
        tvOffLengthCount = findViewById(R.id.sms_setting_offlength_count);
        tvTimesCount = findViewById(R.id.sms_setting_times_count);
        tvOk = findViewById(R.id.sms_setting_bt_ok);
        tvCancel = findViewById(R.id.sms_setting_bt_cancel);
        tvTest = findViewById(R.id.sms_setting_bt_test);

        sbOnLength = findViewById(R.id.sms_setting_onlength_seekbar);
        sbOffLength = findViewById(R.id.sms_setting_offlength_seekbar);
        sbTimes = findViewById(R.id.sms_setting_times_seekbar);

        // The listener fields are instance initializers, which run after super() returns and
        // before this constructor body, so they are already set when registered here.
        sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);

        tvOk.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        tvTest.setOnClickListener(onClickListener);

        // Stored milliseconds become a slider step by dividing by 50 and subtracting one: 300 ms
        // gives progress 5, and 325 ms also gives 5 because the division rounds down. The listener
        // is already attached, so these calls can fire onProgressChanged while flashManager is
        // still null, which only updates labels.
        sbOnLength.setProgress(main.getSharePreferenceUtils().getSMSOnLength() / 50 - 1);
        sbOffLength.setProgress(main.getSharePreferenceUtils().getSMSOffLength() / 50 - 1);
        sbTimes.setProgress(main.getSharePreferenceUtils().getTimes() - 1);

        // Labels show the stored values as they are, overwriting any text onProgressChanged just
        // set from the rounded steps.
        tvOnLengthCount.setText(main.getSharePreferenceUtils().getSMSOnLength() + " ms");
        tvOffLengthCount.setText(main.getSharePreferenceUtils().getSMSOffLength() + " ms");
        tvTimesCount.setText(main.getSharePreferenceUtils().getTimes() + " time(s)");

        // Cancelling, for example by touching outside the dialog, stops a running test so the
        // flash does not outlive the dialog.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (flashManager != null) {
                    flashManager.stop();
                }
            }
        });
        // OK and Cancel both call dismiss, so this also stops a running test on those paths.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (flashManager != null) {
                    flashManager.stop();
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sms_setting_bt_ok:
                    // Inverse of the constructor mapping: on progress 5 is saved as (5+1)*50 = 300
                    // ms, and times progress 2 is saved as 3. Only this branch saves, so Cancel
                    // and outside touches leave the preferences unchanged.
                    main.getSharePreferenceUtils().setSMSOnLength((sbOnLength.getProgress() + 1) * 50);
                    main.getSharePreferenceUtils().setSMSOffLength((sbOffLength.getProgress() + 1) * 50);
                    main.getSharePreferenceUtils().setTimes(sbTimes.getProgress()+1);
                    dismiss();
                    break;

                case R.id.sms_setting_bt_test:
                    // Toggle: with no test running, start one; otherwise stop it. The label
                    // switches to the opposite action each time.
                    if (flashManager == null) {
                        tvTest.setText(main.getResources().getString(R.string.test_off));
                        // The test uses the bars' current, unsaved lengths and passes 0 and false
                        // for the last two arguments, so the times bar does not feed into it.
                        flashManager = FlashManager.getInstance((sbOnLength.getProgress() + 1) * 50,
                                (sbOffLength.getProgress() + 1) * 50, 0, false);
                        // The flash loop runs on a new thread so the dialog stays responsive.
                        new Thread(flashManager).start();
                    } else {
                        tvTest.setText(main.getResources().getString(R.string.test_on));
                        if (flashManager.isRunning()) {
                            flashManager.stop();
                        }
                        // Clearing the field lets the next press start a fresh test and makes the
                        // close listeners skip stopping.
                        flashManager = null;
                    }
                    break;

                case R.id.sms_setting_bt_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sms_setting_onlength_seekbar:
                    if (flashManager != null) {
                        // While a test runs, the new length is set on the running manager without
                        // restarting it.
                        flashManager.setTimeOn((progress + 1) * 50);
                    }
                    tvOnLengthCount.setText((progress + 1) * 50 + " ms");
                    break;

                case R.id.sms_setting_offlength_seekbar:
                    if (flashManager != null) {
                        flashManager.setTimeOff((progress + 1) * 50);
                    }
                    tvOffLengthCount.setText((progress + 1) * 50 + " ms");
                    break;
                case R.id.sms_setting_times_seekbar:
                    // The count only changes the label; nothing is updated until OK saves it.
                    tvTimesCount.setText((progress + 1 )+ " time(s)");
                default:
                    break;
            }
        }
    };

}
