/*
 * Keeps one static logger that forwards text to the callback given to init; init must run before
 * writeToLog.
 */
package me.quadaza.lib.logger;

import android.util.Log;

import me.quadaza.lib.interfaces.DataBaseLogCallback;

public final class lLogger {
    private static lLogger instance;
    private final DataBaseLogCallback logCallback;

    lLogger(DataBaseLogCallback logCallback) {
        this.logCallback = logCallback;
    }

    public static void init(DataBaseLogCallback logCallback) {
        // Each call replaces any earlier instance and its callback.
        instance = new lLogger(logCallback);
        Log.i(instance.getClass().getSimpleName(), "Create logger class with blocked state is " + logCallback);
    }

    public static void writeToLog(String log) {
        // With a null callback, messages are silently dropped.
        if (instance.logCallback != null) instance.logCallback.write(log);
    }
}
