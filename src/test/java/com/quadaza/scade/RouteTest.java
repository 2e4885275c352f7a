package com.quadaza.scade;

import com.quadaza.scade.ui.activity.NotFoundData;
import com.quadaza.scade.ui.activity.ScadeChat;

import org.json.JSONObject;
import org.junit.Test;

import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J6: the screen after login follows the answer: missing profile data opens NotFoundData, an accepted call
 * opens its chat (a whole profile without a call opens Map: RestoreTest).
 */
public class RouteTest extends JobTest {

    @Test
    public void missingDataThenAPendingCallRouteTheirScreens() throws Exception {
        assertTrue(login("login_button_fb") instanceof NotFoundData);
        Peer me = Peer.withSession(CoreApiManager.getSession()).complete("Olga", true).connect();
        Peer caller = Peer.create("Ivan", false).connect();
        leave();

        caller.send("call", new JSONObject().put("id", me.userId));
        JSONObject call = me.await("call_in", 5000);
        assertNotNull(call);
        me.send("call_accept", new JSONObject().put("call_id", call.getString("call_id")));
        assertNotNull(caller.await("call_accepted", 5000));
        me.close();

        host.launch();
        await(ScadeChat.class);
        caller.close();
    }
}
