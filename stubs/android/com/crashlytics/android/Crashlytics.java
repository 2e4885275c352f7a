// Stand-in for the Crashlytics kit (the crash-report service can't be had here): once started by
// Fabric.with it records uncaught exceptions on the device, in memory, with no network, then hands
// them on to the handler that was installed before it. A test reads them through getCrashes().
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
    private static final List<Throwable> crashes = new ArrayList<Throwable>();

    @Override
    protected void onStart(Context context)
    {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                synchronized (crashes)
                {
                    crashes.add(throwable);
                }
                if (previous != null)
                    previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** The recorded uncaught exceptions, oldest first. */
    public static List<Throwable> getCrashes()
    {
        synchronized (crashes)
        {
            return Collections.unmodifiableList(new ArrayList<Throwable>(crashes));
        }
    }
}
