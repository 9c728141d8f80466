/*
 * Builds a title-less dialog whose seek bar starts at the saved battery threshold. Moving the bar
 * only updates the percentage label; only OK writes the value through MainActivity's preference
 * helper and refreshes MainActivity's battery label.
 */
package com.belterex.flashnotification.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotifications.R;

/**
 * Lets the user set the battery level in percent at or below which no flash fires; OK saves it
 * and shows it on the settings screen.
 */
public class BatterySettingDialog extends Dialog {

    public BatterySettingDialog(MainActivity main, int theme) {
        super(main, theme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_battery_setting);

        TextView tvCount = findViewById(R.id.battery_setting_count);
        SeekBar sbBattery = findViewById(R.id.battery_setting_seekbar);
        sbBattery.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Follows the bar live without saving, so Cancel or a touch outside leaves the
                // stored threshold as it was.
                tvCount.setText(progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int battery = main.getSharePreferenceUtils().getBattery();
        sbBattery.setProgress(battery);
        // Set explicitly because setProgress fires onProgressChanged only when the position
        // changes; a saved 0 on a bar already at 0 would otherwise leave the label empty.
        tvCount.setText(battery + " %");

        findViewById(R.id.battery_setting_bt_ok).setOnClickListener(v -> {
            int value = sbBattery.getProgress();
            main.getSharePreferenceUtils().setBattery(value);
            main.updateBattery(value + " %");
            dismiss();
        });
        findViewById(R.id.battery_setting_bt_cancel).setOnClickListener(v -> dismiss());
    }
}
