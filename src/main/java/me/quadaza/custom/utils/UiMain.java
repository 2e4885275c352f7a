/*
 * Static helpers that run work on the main thread, either at once, posted or delayed, or on a new
 * thread.
 */
package me.quadaza.custom.utils;

import android.os.Handler;
import android.os.Looper;

public final class UiMain {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void workInMainThread(Runnable run) {
        try {
            // Runs inline when already on the main thread; only exceptions from that inline run
            // are caught and logged here.
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                run.run();
            } else {
                uiHandler.post(run);
            }
        } catch (Exception e) {
            ApiLogWriter.exceptionToFile("UiMain:workInMainThread", e);
        }
    }

    public static void workInMainThreadWithDelay(long delayInMillis, Runnable run) {
        uiHandler.postDelayed(run, delayInMillis);
    }

    public static void workInBackgroundThread(final Runnable run) {
        new Thread(run).start();
    }
}
