package com.quadaza.scade;

import me.quadaza.lib.CoreApiManager;

import com.quadaza.scade.ui.activity.NotFoundData;

import android.app.Activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.quadaza.scade.ui.activity.Map;

import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.layout.SearchUsersGroup;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertNotNull;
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

    protected static final double LATITUDE = 59.94, LONGITUDE = 30.31;

    /** Restarts the backend (empty records) with these ring, chat and decision times, in seconds. */
    protected void timers(int ring, int chat, int decision) throws Exception {
        System.setProperty("backend.ringSeconds", String.valueOf(ring));
        System.setProperty("backend.chatSeconds", String.valueOf(chat));
        System.setProperty("backend.decisionSeconds", String.valueOf(decision));
        backend.Server.start();
    }

    @Before
    public void newProcessAndDevice() throws Exception {
        timers(20, 60, 30);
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

    /** Premium for the account of loginToMap (switched on in the server stand-in by test code only). */
    protected boolean premium;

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
        backend.Premium.set(myId, premium);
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
        return Peer.request(pathAndQuery, body);
    }

    protected boolean shown(String idName) {
        View view = host.find(idName);
        return view != null && view.isShown();
    }

    /** The cards of the deck on Map. */
    protected SearchUsersGroup deck() {
        return host.top().findViewById(R.id.SearchUsersGroup);
    }

    /** Waits for that many cards, all of them filled with their user. */
    protected void awaitCards(int count) throws Exception {
        assertTrue("cards: " + deck().getChildCount(), host.runUntil(8000, () -> deck().getChildCount() == count));
        host.run(300);
    }

    /** The top card (the outer view that takes the swipes). */
    protected View topCard() {
        return deck().getChildAt(deck().getChildCount() - 1);
    }

    /** The call tip the top card shows: the text of that tip when it is shown. */
    protected boolean cardTip(Tips tip) {
        View tips = topCard().findViewById(R.id.tips);
        return tips.getVisibility() == View.VISIBLE
                && text(tip.getTextResId()).equals(((TextView) tips.findViewById(android.R.id.text1)).getText().toString());
    }

    /** The app's user calls the user of the top card; the peer gets the incoming call. Returns its data. */
    protected JSONObject call(Peer callee) throws Exception {
        assertTrue(host.tap("start_chat_from_search"));
        host.run(300);
        JSONObject in = awaitOn(callee, "call_in");
        assertNotNull("no call_in", in);
        return in;
    }

    /** The app calls the peer and the peer accepts: the app shows the timed chat. */
    protected ScadeChat callAccepted(Peer callee) throws Exception {
        JSONObject in = call(callee);
        callee.send("call_accept", new JSONObject().put("call_id", in.getString("call_id")));
        assertNotNull(awaitOn(callee, "call_accepted"));
        assertTrue("no chat", host.runUntil(8000, () -> host.top() instanceof ScadeChat));
        host.run(500);
        return (ScadeChat) host.top();
    }

    /**
     * The next message of that type to the peer, while the app runs (its socket thread sends on the app's clock,
     * which moves only while the main looper runs); null after a few seconds.
     */
    protected JSONObject awaitOn(Peer peer, String type) throws Exception {
        JSONObject[] got = new JSONObject[1];
        host.runUntil(8000, () -> (got[0] = peer.await(type, 10)) != null);
        return got[0];
    }

    protected String text(int stringId) {
        return host.top().getString(stringId);
    }

    /** Logs in with Facebook as a new user, who is asked for the missing profile data. */
    protected Activity loginNewUser() throws Exception {
        login("login_button_fb");
        assertTrue("NotFoundData not reached", host.runUntil(10000, () -> host.top() instanceof NotFoundData));
        return host.top();
    }

    /** A new user completes the profile through the backend's REST with the app's own session; the app is opened again. */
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
        return request(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "s=" + session, body);
    }
}
