/*
 * Drives the camera torch from a Runnable that each caller starts on its own thread. A generation
 * counter, guarded by the instance monitor, lets run() and stop() end a run: each run takes a new
 * generation and every pause checks it. cameraLock keeps two runs from holding the camera at once,
 * so a newer run opens it only after the older one has turned the torch off and released it.
 */
package com.belterex.flashnotification.alert;

import android.hardware.Camera;
import android.util.Log;

/**
 * Blinks the camera torch: timeOn ms on, timeOff ms off, for a number of cycles (0 means until
 * stop()). There is one shared instance; starting it again on a new thread takes over from a run
 * still going.
 */
public class FlashManager implements Runnable {
    private static FlashManager instance;

    private final Object cameraLock = new Object();
    private volatile int timeOn = 500;
    private volatile int timeOff = 500;
    private volatile int times;
    private volatile boolean running;
    /**
     * Bumped by stop() and by each run(), and compared by pause() to tell a run whether it is
     * still the current one.
     */
    private int generation;

    private FlashManager() {
    }

    public static synchronized FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    /**
     * Overwrites the shared settings, which also reach a run already going: timeOn and timeOff are
     * reread every phase, times only when a run starts.
     */
    public static synchronized FlashManager getInstance(int timeOn, int timeOff, int times, boolean isOnThisRingerMode) {
        FlashManager flashManager = getInstance();
        flashManager.timeOn = timeOn;
        flashManager.timeOff = timeOff;
        flashManager.times = times;
        return flashManager;
    }

    public void setTimeOn(int timeOn) {
        this.timeOn = timeOn;
    }

    public void setTimeOff(int timeOff) {
        this.timeOff = timeOff;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        // Wakes a run parked in pause() so it sees the new generation at once instead of after the
        // rest of its wait.
        generation++;
        notifyAll();
    }

    @Override
    public void run() {
        int myGeneration;
        synchronized (this) {
            // A newer run replaces an older one, which sees the change and ends.
            myGeneration = ++generation;
            notifyAll();
        }
        // Read once, so changing times later does not alter this run's count. Example: times 3
        // gives three on and three off phases, then the loop ends.
        int cycles = times;
        synchronized (cameraLock) {
            Camera camera = null;
            try {
                camera = Camera.open();
                running = true;
                for (int i = 0; cycles == 0 || i < cycles; i++) {
                    setTorch(camera, true);
                    if (!pause(myGeneration, timeOn)) {
                        break;
                    }
                    setTorch(camera, false);
                    if (!pause(myGeneration, timeOff)) {
                        break;
                    }
                }
            } catch (RuntimeException e) {
                Log.e("FlashManager", "camera unavailable", e);
            } finally {
                // Turning the torch off can throw; catching it here keeps release() from being
                // skipped.
                if (camera != null) {
                    try {
                        setTorch(camera, false);
                    } catch (RuntimeException ignored) {
                    }
                    camera.release();
                }
                running = false;
            }
        }
    }

    private void setTorch(Camera camera, boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Waits the given time; false when stop() or a newer run ended this one meanwhile.
     */
    private synchronized boolean pause(int myGeneration, long millis) {
        // Keeps a deadline because wait() can return early on notifyAll or a spurious wakeup; left
        // is recomputed from it.
        long end = System.currentTimeMillis() + millis;
        long left = millis;
        while (generation == myGeneration && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the run as if stopped.
                Thread.currentThread().interrupt();
                return false;
            }
            left = end - System.currentTimeMillis();
        }
        return generation == myGeneration;
    }
}
