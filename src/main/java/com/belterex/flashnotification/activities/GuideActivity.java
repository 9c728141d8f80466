package com.belterex.flashnotification.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belterex.flashnotifications.R;

/**
 * Shown on top of the notification-access settings: tells the user to allow this app there.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Closing only finishes this screen, so the user lands back on whatever was shown beneath
        // it.
        findViewById(R.id.guide_bt_close).setOnClickListener(v -> finish());
    }
}
