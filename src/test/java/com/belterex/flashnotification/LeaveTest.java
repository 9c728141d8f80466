/*
 * Builds MainActivity through Robolectric and checks where the back key and the store and share
 * rows lead, by reading the activities and dialogs it starts. Back offers a rating when online and
 * unrated, a promotion once rated, and ThankActivity when offline.
 */
package com.belterex.flashnotification;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.activities.ThankActivity;
import com.belterex.flashnotification.dialog.AppDialog;
import com.belterex.flashnotification.dialog.DialogRate;
import com.belterex.flashnotifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the settings screen, and its store and share rows. */
public class LeaveTest extends TestBase {

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the started-activity queue is cleared, so each test
        // reads only the intents it triggers.
        idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private String nextUri(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void firstBackOnlineAndNotRatedAsksForARating() {
        MainActivity main = open();
        main.onBackPressed();
        idle();
        // Looked up by fragment tag; the idle() above lets the fragment transaction commit first.
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("show_dialog");
        assertTrue(rate instanceof DialogRate);
        rate.getView().findViewById(R.id.rate_bt_rate).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("RATE", false));
        // The network is left as set up, which this test treats as online; Rate then stores the
        // flag and opens the market link.
        assertEquals("market://details?id=" + app.getPackageName(), nextUri(main));
    }

    @Test
    public void ratedAndOnlineShowsTheConfiguredPromotion() {
        // commit() writes at once, so MainActivity can read RATE when it is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("RATE", true).commit();
        MainActivity main = open();
        main.onBackPressed();
        idle();
        AppDialog promotion = (AppDialog) main.getSupportFragmentManager().findFragmentByTag("show_install");
        assertEquals("Color Phone", ((TextView) promotion.getView().findViewById(R.id.app_dialog_title)).getText().toString());
        promotion.getView().findViewById(R.id.app_dialog_bt_install).performClick();
        // Install hands over to MainActivity's listener, which is expected to open the promoted
        // package's page and finish the activity.
        assertEquals("market://details?id=com.colorcaller.colorphone", nextUri(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineBackGoesThroughTheInterstitialToTheThankScreen() {
        MainActivity main = open();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onBackPressed();
        // Read without idle(), because the ThankActivity intent is started during onBackPressed
        // itself.
        Intent thanks = shadowOf(main).getNextStartedActivity();
        assertEquals(ThankActivity.class.getName(), thanks.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ThankActivity thank = Robolectric.buildActivity(ThankActivity.class, thanks).setup().get();
        // Advances the main looper by 2 s, after which ThankActivity is expected to have finished
        // by itself.
        idleFor(2000);
        assertTrue(thank.isFinishing());
    }

    @Test
    public void storeAndShareRowsSendTheirIntents() {
        MainActivity main = open();
        main.findViewById(R.id.rlMoreApps).performClick();
        // rlMoreApps and the animation view lead to the same developer search; each row's intent
        // is taken from the queue in turn.
        assertEquals("market://search?q=pub:ACME%20APPS", nextUri(main));
        main.findViewById(R.id.animation_view).performClick();
        assertEquals("market://search?q=pub:ACME%20APPS", nextUri(main));
        main.findViewById(R.id.rlRate5Star).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextUri(main));
        main.findViewById(R.id.rlPremium).performClick();
        assertEquals("market://details?id=com.example.flashnotification.premium", nextUri(main));
        main.findViewById(R.id.rlUpdate).performClick();
        assertEquals("market://details?id=com.colorcaller.colorphone", nextUri(main));
        main.findViewById(R.id.rlShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
