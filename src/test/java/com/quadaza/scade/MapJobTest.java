package com.quadaza.scade;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.quadaza.scade.ui.activity.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the map, the search deck, calls and timed chats: the backend runs with short timers, the
 * app's user (a Facebook stand-in account with a whole profile) logs in and reaches Map.
 */
public abstract class MapJobTest extends JobTest {

    /** The app's own session, as the app got it at login. */
    protected String session;
    protected String myId;

    /** Ring time, chat time and decision time of the backend in these tests, in seconds. */
    protected static final double LATITUDE = 59.94, LONGITUDE = 30.31;

    protected int ringSeconds() {
        return 6;
    }

    protected int chatSeconds() {
        return 60;
    }

    protected int decisionSeconds() {
        return 30;
    }

    @Before
    public void restartBackendWithShortTimers() throws Exception {
        System.setProperty("backend.ringSeconds", String.valueOf(ringSeconds()));
        System.setProperty("backend.chatSeconds", String.valueOf(chatSeconds()));
        System.setProperty("backend.decisionSeconds", String.valueOf(decisionSeconds()));
        backend.Server.start();
        // the phone knows where it is
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    @After
    public void clearTimers() {
        System.clearProperty("backend.ringSeconds");
        System.clearProperty("backend.chatSeconds");
        System.clearProperty("backend.decisionSeconds");
    }

    /** The app's user signs in with the Facebook stand-in; the account already has its name, birthday, gender and photo. */
    protected Map loginToMap(String name) throws Exception {
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.standin.account", Context.MODE_PRIVATE).edit()
                .putString("access_token", token).putString("user_id", "100000000000001").commit();
        JSONObject account = new JSONObject(request("/user/facebook.php?access_token=" + token, null));
        String s = account.getJSONObject("session").getString("id");
        myId = account.getString("user_id");
        request("/user/update.php?name=" + name + "&birthday=3%2F4%2F1992&gender=male&s=" + s, null);
        request("/photo/upload.php?raw=1&s=" + s, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        login("login_button_fb");
        assertTrue("not on Map: " + host.top(), host.runUntil(10000, () -> host.top() instanceof Map));
        session = me.quadaza.lib.CoreApiManager.getSession();
        return (Map) host.top();
    }

    /** A GET (or a POST with a body) of the app's user, with its session. */
    protected String rest(String pathAndQuery) throws Exception {
        return request(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "s=" + session, null);
    }

    static String request(String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090" + pathAndQuery).openConnection();
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    protected boolean shown(String idName) {
        View view = host.find(idName);
        return view != null && view.isShown();
    }
}
