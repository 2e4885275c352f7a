package com.quadaza.scade;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.ScadeChat;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import host.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the contact and chat jobs: the app's account ("me", signed in beforehand with the token the Facebook
 * stand-in will present) becomes a contact of a second user ("friend") through a call that both keep; then the
 * app signs in with that account and reaches Map.
 */
public abstract class ChatJobTest extends JobTest {

    protected Peer me, friend;
    protected String contactId;

    protected Activity friendsAndLogin() throws Exception {
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.standin.account", 0).edit()
                .putString("access_token", token).putString("user_id", "100000000000001").commit();
        me = Peer.create("/user/facebook.php?access_token=" + token, "Ann", true).connect();
        friend = Peer.create("Bob", false).connect();
        friend.send("call", new JSONObject().put("id", me.userId));
        me.send("call_accept", new JSONObject().put("call_id", me.await("call_in", 5000).getString("call_id")));
        contactId = me.await("call_accepted", 5000).getString("contact_id");
        me.send("contact_request", new JSONObject().put("contact_id", contactId));
        friend.send("contact_request", new JSONObject().put("contact_id", contactId));
        assertNotNull(friend.await("contact_approved", 5000));
        me.close();
        login("login_button_fb");
        assertTrue("Map not reached", host.runUntil(10000, () -> host.top() instanceof Map));
        friend.income.clear();
        return host.top();
    }

    /** Opens the contacts list from Map's contacts button and waits for the friend's row. */
    protected Activity openContacts() throws Exception {
        assertTrue(host.tap("contact_button_id"));
        assertTrue("no friend in the list", host.runUntil(5000, () -> host.texts().contains("Bob")));
        host.run(1000); // the socket reopens for the new screen, the rows settle
        return host.top();
    }

    /** Opens the chat of the row whose text holds that name. */
    protected ScadeChat openChat(String name) throws Exception {
        touch(list(), row(name), false);
        assertTrue("no chat", host.runUntil(3000, () -> host.top() instanceof ScadeChat));
        host.run(500);
        return (ScadeChat) host.top();
    }

    /** The position among the list's rows of the one showing that text. */
    protected int row(String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** A finger on the list's row at that position: a tap, or held for a long press. */
    protected void touch(RecyclerView list, int position, boolean hold) throws Exception {
        host.touch(list.getChildAt(position), hold ? 800 : 100);
        host.run(200);
    }

    protected RecyclerView list() {
        return (RecyclerView) host.find("list");
    }
}
