/*
 * Maps each seek bar position to a length in milliseconds, loads the saved call lengths into the
 * bars, and previews them through the shared FlashManager. Test toggles between starting an
 * endless run on a new thread and stopping it, with the flashManager field null when no preview
 * was started from here. Seek bar moves push new lengths into a running preview, and any dismissal
 * stops it.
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

/**
 * Lets the user tune the call flash on-length and off-length, with a live preview, and persists
 * them to shared preferences only on OK.
 */
public class CallSettingDialog extends Dialog {
    private MainActivity main;
    /**
     * Non-null only while a preview started by Test should be running; the dismiss listener and
     * the seek bar listener both check it.
     */
    private FlashManager flashManager;
    private TextView tvOnLengthCount;
    private TextView tvOffLengthCount;
    private TextView tvTest;

    private SeekBar sbOnLength;
    private SeekBar sbOffLength;

    public CallSettingDialog(MainActivity main, int theme) {
        super(main, theme);
        this.main = main;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_call_setting);

        tvOnLengthCount = findViewById(R.id.call_setting_onlength_count);
        tvOffLengthCount = findViewById(R.id.call_setting_offlength_count);
        tvTest = findViewById(R.id.call_setting_bt_test);

        sbOnLength = findViewById(R.id.call_setting_onlength_seekbar);
        sbOffLength = findViewById(R.id.call_setting_offlength_seekbar);

        sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);

        findViewById(R.id.call_setting_bt_ok).setOnClickListener(onClickListener);
        findViewById(R.id.call_setting_bt_cancel).setOnClickListener(onClickListener);
        tvTest.setOnClickListener(onClickListener);

        // Progress p stands for (p + 1) * 50 ms, as in SmsSettingDialog.
        sbOnLength.setProgress(main.getSharePreferenceUtils().getCallOnLength() / 50 - 1);
        // Example: a saved 300 ms gives progress 300 / 50 - 1 = 5, shown again as (5 + 1) * 50 =
        // 300; a saved 325 ms also lands on 5, since the integer division rounds down.
        sbOffLength.setProgress(main.getSharePreferenceUtils().getCallOffLength() / 50 - 1);

        tvOnLengthCount.setText(main.getSharePreferenceUtils().getCallOnLength() + " ms");
        tvOffLengthCount.setText(main.getSharePreferenceUtils().getCallOffLength() + " ms");

        // Closing the dialog in any way stops a running preview.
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
                case R.id.call_setting_bt_ok:
                    // Uses the same (progress + 1) * 50 mapping, so progress 0 stores 50 ms;
                    // dismiss() below also ends any preview still running.
                    main.getSharePreferenceUtils().setCallOnLength((sbOnLength.getProgress() + 1) * 50);
                    main.getSharePreferenceUtils().setCallOffLength((sbOffLength.getProgress() + 1) * 50);
                    dismiss();
                    break;

                case R.id.call_setting_bt_test:
                    if (flashManager == null) {
                        tvTest.setText(main.getResources().getString(R.string.test_off));
                        // times 0 makes FlashManager blink until stopped; the instance is shared,
                        // so these lengths replace whatever another caller set.
                        flashManager = FlashManager.getInstance((sbOnLength.getProgress() + 1) * 50,
                                (sbOffLength.getProgress() + 1) * 50, 0, false);
                        // Its own thread, because run() blocks for the whole preview.
                        new Thread(flashManager).start();
                    } else {
                        tvTest.setText(main.getResources().getString(R.string.test_on));
                        // The run may already have ended, for example when the camera could not be
                        // opened; the field is cleared either way so the next Test starts a new
                        // run.
                        if (flashManager.isRunning()) {
                            flashManager.stop();
                        }
                        flashManager = null;
                    }
                    break;

                case R.id.call_setting_bt_cancel:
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
            if (seekBar.getId() == R.id.call_setting_onlength_seekbar) {
                if (flashManager != null) {
                    // Reaches the running preview at its next on phase, since FlashManager rereads
                    // timeOn each phase.
                    flashManager.setTimeOn((progress + 1) * 50);
                }
                tvOnLengthCount.setText((progress + 1) * 50 + " ms");
            } else {
                if (flashManager != null) {
                    // Likewise reread at the next off phase.
                    flashManager.setTimeOff((progress + 1) * 50);
                }
                tvOffLengthCount.setText((progress + 1) * 50 + " ms");
            }
        }
    };
}
