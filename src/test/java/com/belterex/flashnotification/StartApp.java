/*
 * Follows the same path the launcher does: the manifest's launch intent, then five seconds of
 * main-looper time, then at most one activity the first screen started. It prints each step and
 * saves a PNG of the window in front. Native graphics mode makes drawing the decor view produce
 * real pixels.
 */
package com.belterex.flashnotification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (not part of the test run; see README): the launcher activity
 * from the manifest, the splash's 5 s, then whatever it opened. Prints the activity in front and
 * writes its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Installs ProcessLifecycleOwner so screens that observe the process lifecycle get its
        // events.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = launch(launch);
        System.out.println("Started " + front.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only the most recent start is followed, and only once. A screen that itself hands on
        // again is still the one captured.
        Intent next = shadowOf(front).getNextStartedActivity();
        if (next != null) {
            front = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("In front: " + front.getClass().getSimpleName());
        View root = front.getWindow().getDecorView();
        // Setup and idle have laid out the decor view, so its size sizes the bitmap. A zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
