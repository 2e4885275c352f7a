package com.quadaza.scade;

import android.app.Activity;

import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.NotFoundData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertTrue;

/**
 * Job tests that need a user who reaches Map: the app logs in with Facebook, the profile is completed
 * through the backend's REST with the app's own session, and the app is opened again.
 */
public abstract class MapJobTest extends JobTest {

    /** Logs in with Facebook as a new user, who is asked for the missing profile data. */
    protected Activity loginNewUser() throws Exception {
        login("login_button_fb");
        assertTrue("NotFoundData not reached", host.runUntil(10000, () -> host.top() instanceof NotFoundData));
        return host.top();
    }

    protected Activity loginToMap() throws Exception {
        loginNewUser();
        appRest("/user/update.php?name=Anna&birthday=1%2F2%2F1995&gender=female", null);
        appRest("/photo/upload.php?raw=1", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // where the phone was at the last login (Map centres on it)
        appRest("/user/set_location.php?latitude=55.75&longitude=37.61", null);
        host.launch();
        assertTrue("Map not reached", host.runUntil(10000, () -> host.top() instanceof Map));
        return host.top();
    }

    /** A request with the app's session (a POST when there is a body); the answer's text. */
    protected static String appRest(String pathAndQuery, byte[] body) throws Exception {
        return rest(CoreApiManager.getSession(), pathAndQuery, body);
    }

    protected static String rest(String session, String pathAndQuery, byte[] body) throws Exception {
        URL url = new URL("http://127.0.0.1:8090" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
                + "s=" + session);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
}
