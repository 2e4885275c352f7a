/*
 * Checks that a new user's login records screen views starting with "Start" and including
 * NotFoundData, gives AppsFlyer the app's key with exactly one more tracking call, and leaves
 * Fabric running with Crashlytics as its first kit.
 */
package com.quadaza.scade;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.quadaza.scade.ui.activity.NotFoundData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J33: analytics, attribution and crash reports start with the app; each screen's start records its view. */
public class AnalyticsTest extends MapJobTest {

    @Test
    public void eachScreenStartRecordsAScreenView() throws Exception {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Counts taken before the login mark where this test's records begin, so earlier records
        // stay out of the checks.
        int before = analytics.getScreenViews().size();
        int launches = AppsFlyerLib.getTrackingCalls().size();

        loginNewUser();

        List<String> views = analytics.getScreenViews();
        // With 3 views before and 6 now, this holds views 3 to 5.
        List<String> mine = views.subList(before, views.size());
        assertEquals("Start", mine.get(0));
        assertTrue(mine.toString(), mine.contains(NotFoundData.class.getSimpleName()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.af_id), AppsFlyerLib.getAppsFlyerKey());
        assertEquals(launches + 1, AppsFlyerLib.getTrackingCalls().size());
        assertTrue(Fabric.isInitialized());
        assertTrue(Fabric.with(RuntimeEnvironment.getApplication()).getKits().get(0) instanceof Crashlytics);
    }
}
