/*
 * Robolectric tests for how the app starts. The manifest's launch intent resolves to
 * SplashActivity, which must start MainActivity and finish once five seconds pass but not before,
 * and must start nothing if left with Back. The main screen's config-driven views are checked
 * after the fetch fails, then again with a promoted package installed.
 */
package com.belterex.flashnotification;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.activities.SplashActivity;
import com.belterex.flashnotifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher start and the remote-config defaults. */
public class StartTest extends TestBase {

    @Test
    public void launcherSplashHandsOverToTheSettingsScreenAfterFiveSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 4900 ms and then 200 ms more bracket the five-second delay: nothing has started at 4.9
        // s, and MainActivity has by 5.1 s.
        idleFor(4900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftWithBackOpensNothingLater() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Runs well past the five-second mark, so a handoff still pending after Back and teardown
        // would show up as a started activity.
        idleFor(6000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void defaultsReachTheScreenAndSurviveTheFailedFetch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fetch fails (no config server); its listener re-reads the defaults.
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.animation_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlUpdate).getVisibility());

        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "com.colorcaller.colorphone";
        // Once that package is installed, a fresh screen hides the update row and shows the shadow
        // view instead.
        shadowOf(app.getPackageManager()).installPackage(promoted);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rlUpdate).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.shadow).getVisibility());
    }
}
