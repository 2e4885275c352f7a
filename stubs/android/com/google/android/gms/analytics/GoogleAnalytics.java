// Stand-in for Google Analytics' GoogleAnalytics (the analytics service can't be had here): makes
// trackers and keeps every hit they send and every activity start / stop reported, on the device,
// in memory, with no network. A test reads them through getHits(), getScreenViews() and
// getActivityReports() of GoogleAnalytics.getInstance(context).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final List<String> activityReports = new ArrayList<String>();

    private GoogleAnalytics(Context context)
    {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(this, trackingId);
    }

    /**
     * A tracker configured by an XML resource; its tracking id is the string "ga_trackingId".
     */
    public Tracker newTracker(int configResId)
    {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try
        {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG)
                    name = "string".equals(parser.getName()) ? parser.getAttributeValue(null, "name") : null;
                else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name))
                    trackingId = parser.getText().trim();
                else if (event == XmlPullParser.END_TAG)
                    name = null;
            }
        } catch (Exception e)
        {
            throw new IllegalArgumentException("Bad tracker configuration " + configResId, e);
        } finally
        {
            parser.close();
        }
        return new Tracker(this, trackingId);
    }

    public void reportActivityStart(Activity activity)
    {
        synchronized (activityReports)
        {
            activityReports.add("start " + activity.getClass().getName());
        }
    }

    public void reportActivityStop(Activity activity)
    {
        synchronized (activityReports)
        {
            activityReports.add("stop " + activity.getClass().getName());
        }
    }

    void addHit(Map<String, String> hit)
    {
        synchronized (hits)
        {
            hits.add(Collections.unmodifiableMap(new HashMap<String, String>(hit)));
        }
    }

    /** Every hit sent by this instance's trackers, oldest first. */
    public List<Map<String, String>> getHits()
    {
        synchronized (hits)
        {
            return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
        }
    }

    /** The screen names of the screen-view hits, oldest first. */
    public List<String> getScreenViews()
    {
        List<String> screens = new ArrayList<String>();
        for (Map<String, String> hit : getHits())
            if (HitBuilders.HIT_SCREENVIEW.equals(hit.get(HitBuilders.KEY_HIT_TYPE)))
                screens.add(hit.get(Tracker.KEY_SCREEN_NAME));
        return screens;
    }

    /** "start <class name>" / "stop <class name>" for each reported activity, oldest first. */
    public List<String> getActivityReports()
    {
        synchronized (activityReports)
        {
            return Collections.unmodifiableList(new ArrayList<String>(activityReports));
        }
    }
}
