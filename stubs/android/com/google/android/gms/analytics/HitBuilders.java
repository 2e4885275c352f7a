// Stand-in for Google Analytics' HitBuilders (the analytics service can't be had here): builds the
// parameter map of a hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    static final String KEY_HIT_TYPE = "&t";
    static final String HIT_SCREENVIEW = "screenview";

    public static class ScreenViewBuilder
    {
        public ScreenViewBuilder()
        {
        }

        public Map<String, String> build()
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put(KEY_HIT_TYPE, HIT_SCREENVIEW);
            return params;
        }
    }
}
