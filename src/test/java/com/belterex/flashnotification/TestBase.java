/*
 * Base class for the Robolectric tests that gives each test a fresh process state. Before each
 * test, reflection nulls the static singleton fields of SharePreferenceUtils, InterstitialUtils
 * and FirebaseRemoteConfig, clears NotificationService.isActive and the torch counters, and posts
 * a sticky battery broadcast at 80. After each test, the saved uncaught-exception handler is
 * restored and the code waits until FlashManager stops running. The TorchCamera shadow, registered
 * through @Config, counts off-to-torch changes of a camera's flash mode. Subclasses use waitFor to
 * poll for work done on other threads, and idle or idleFor to run queued main-looper tasks.
 */
package com.belterex.flashnotification;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.utils.InterstitialUtils;
import com.belterex.flashnotification.utils.SharePreferenceUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh process state per test (the app's singletons live in statics that the
 * sandbox keeps between tests) and a camera that counts how often the torch was switched on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestBase.TorchCamera.class)
public abstract class TestBase {
    protected Application app;
    /**
     * The default uncaught-exception handler from before the test, put back in endFlash.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /**
         * Static, so tests read the count without a handle on the shadow; resetProcess sets it to
         * zero.
         */
        public static final AtomicInteger torchOns = new AtomicInteger();
        public static volatile boolean lit;

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            // Only an off-to-torch change counts: setting torch twice in a row adds one, and any
            // other flash mode clears lit, so the next torch counts again.
            if (on && !lit) {
                torchOns.incrementAndGet();
            }
            lit = on;
        }
    }

    @Before
    public void resetProcess() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Nulling these static fields drops objects an earlier test left behind;
        // FirebaseRemoteConfig.getInstance, for one, then builds a new instance.
        clear(SharePreferenceUtils.class, "sharePreferenceUtils");
        clear(InterstitialUtils.class, "shareInstance");
        clear(FirebaseRemoteConfig.class, "instance");
        NotificationService.isActive = false;
        TorchCamera.torchOns.set(0);
        TorchCamera.lit = false;
        app = RuntimeEnvironment.getApplication();
        // Tests can call battery again with another level.
        battery(80);
    }

    /** The system's sticky battery broadcast, which a device always holds. */
    protected void battery(int level) {
        // The scale is 100, so battery(15) means 15 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void endFlash() {
        // MainActivity installs the crash reporter, whose report ends the process.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        FlashManager.getInstance().stop();
        // Waiting here keeps a flash still running from spilling into the next test.
        waitFor(() -> !FlashManager.getInstance().isRunning());
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms against a 5-second wall-clock deadline; a condition that is already
        // true returns before any sleep.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        // Runs the tasks that are already due, without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the clock by millis, so tasks posted with delays inside that window also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected SharePreferenceUtils prefs() {
        return SharePreferenceUtils.getInstance(app);
    }
}
