/*
 * Plays the thank-you animation and closes itself two seconds later.
 */
package com.belterex.flashnotification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;

import com.belterex.flashnotifications.R;

public class ThankActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        findViewById(R.id.thank_container).startAnimation(AnimationUtils.loadAnimation(this, R.anim.thanks));
        // The delay counts from onCreate, so the animation has two seconds to run before finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
