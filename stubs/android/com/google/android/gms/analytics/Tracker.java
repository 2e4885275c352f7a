// Stand-in for Google Analytics' Tracker (the analytics service can't be had here): each hit it
// sends, with the tracker's own fields (tracking id, screen name) added, is kept by its
// GoogleAnalytics instance in memory; nothing goes over the network.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker
{
    static final String KEY_TRACKING_ID = "&tid";
    static final String KEY_SCREEN_NAME = "&cd";

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId)
    {
        this.analytics = analytics;
        if (trackingId != null)
            fields.put(KEY_TRACKING_ID, trackingId);
    }

    public synchronized void setScreenName(String screenName)
    {
        if (screenName == null)
            fields.remove(KEY_SCREEN_NAME);
        else
            fields.put(KEY_SCREEN_NAME, screenName);
    }

    public void send(Map<String, String> params)
    {
        Map<String, String> hit;
        synchronized (this)
        {
            hit = new HashMap<String, String>(fields);
        }
        if (params != null)
            hit.putAll(params);
        analytics.addHit(hit);
    }
}
