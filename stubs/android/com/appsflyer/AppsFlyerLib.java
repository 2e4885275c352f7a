// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the attribution service can't be had here): keeps
// the developer key and every tracking call on the device, in memory, with no network. A test
// reads them through getAppsFlyerKey() and getTrackingCalls().
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib
{
    private static String appsFlyerKey;
    private static final List<String> trackingCalls = new ArrayList<String>();

    public static synchronized void setAppsFlyerKey(String key)
    {
        appsFlyerKey = key;
    }

    /**
     * Records a launch of the app, by its package name.
     */
    public static synchronized void sendTracking(Context context)
    {
        trackingCalls.add(context.getPackageName());
    }

    public static synchronized String getAppsFlyerKey()
    {
        return appsFlyerKey;
    }

    /** The package names of the recorded tracking calls, oldest first. */
    public static synchronized List<String> getTrackingCalls()
    {
        return Collections.unmodifiableList(new ArrayList<String>(trackingCalls));
    }
}
