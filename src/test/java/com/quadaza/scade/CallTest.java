package com.quadaza.scade;

import android.os.Parcel;
import android.view.View;

import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.layout.IncomingCallView;

import org.json.JSONObject;
import org.junit.Test;

import me.quadaza.lib.WsServerCallIn;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11: calls between the app's user and a second client. */
public class CallTest extends MapJobTest {

    private Peer anna;

    /** Anna is online, Oleg signs in, finds her card and calls her: her call_in. */
    private JSONObject olegCallsAnna() throws Exception {
        anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        return call(anna);
    }

    @Test
    public void callerIsCallingAndAnAcceptOpensTheChat() throws Exception {
        JSONObject in = olegCallsAnna();
        assertEquals("Oleg", in.getJSONObject("user_data").getString("name"));
        // the app is calling: its call button counts down the ring time, the card shows the calling tip
        assertTrue(host.runUntil(3000, () -> QuadaZaApplication.checkCallState() != null && cardTip(Tips.CallUserFemale)));

        anna.send("call_accept", new JSONObject().put("call_id", in.getString("call_id")));
        assertNotNull(awaitOn(anna, "call_accepted"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof ScadeChat));
        host.run(1500);
        assertTrue(shown("layoutHeaderCall"));
        assertTrue(host.texts().contains("Anna, 31"));
        assertTrue(host.texts().contains("00:5"));
    }

    @Test
    public void incomingCallPanelShowsTheCallerAndAcceptOpensTheChat() throws Exception {
        anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        anna.send("call", new JSONObject().put("id", myId));
        assertNotNull(awaitOn(anna, "call_out"));
        IncomingCallView panel = QuadaZaApplication.getCall();
        assertTrue("the panel is not over the app", panel.isAttachedToWindow());
        assertTrue(host.runUntil(5000, () -> panel.getVisibility() == View.VISIBLE));
        assertTrue(AppHost.texts(panel).contains("Anna, 31"));
        assertTrue(panel.findViewById(R.id.timer).getVisibility() == View.VISIBLE);

        assertTrue(panel.findViewById(R.id.accept_chat).performClick());
        assertNotNull(awaitOn(anna, "call_accepted"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof ScadeChat));
        host.run(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(shown("layoutHeaderCall"));
    }

    @Test
    public void aSwipeOnTheIncomingPanelRejectsTheCall() throws Exception {
        anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        anna.send("call", new JSONObject().put("id", myId));
        IncomingCallView panel = QuadaZaApplication.getCall();
        assertTrue(host.runUntil(5000, () -> panel.getVisibility() == View.VISIBLE));
        host.swipe(panel);
        assertEquals("CANCEL", awaitOn(anna, "call_cancelled").getString("reason"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aRejectedCallShowsOnTheCard() throws Exception {
        JSONObject in = olegCallsAnna();
        anna.send("call_cancel", new JSONObject().put("call_id", in.getString("call_id")));
        // the call button goes away for this user, the call is over
        assertTrue(host.runUntil(5000, () -> !shown("start_chat_from_search") && QuadaZaApplication.checkCallState() == null));
        assertFalse(deck().isDismissedCall());
        assertTrue(cardTip(Tips.CallUserRejectedFemale));
    }

    @Test
    public void anUnansweredCallIsMissed() throws Exception {
        timers(2, 60, 30);
        premium = true;
        olegCallsAnna();
        assertEquals("MISSED", awaitOn(anna, "call_cancelled").getString("reason"));
        // the next press of the call button offers the chat after a missed call
        assertTrue(host.runUntil(3000, () -> deck().isDismissedCall() && cardTip(Tips.CallUserMissedFemale)));
        assertEquals(null, QuadaZaApplication.checkCallState());
        // a premium user then writes one message instead (/contacts/missed.php): the chat opens in that state
        assertTrue(host.tap("start_chat_from_search"));
        await(ScadeChat.class);
        assertTrue(host.runUntil(3000, () -> host.texts().contains(text(Tips.ChatDismissCallOneMessage.getTextResId()))));
    }

    @Test
    public void aCalleeInAnotherChatIsBusy() throws Exception {
        anna = Peer.create("Anna", true).connect();
        Peer maria = Peer.create("Maria", true).connect();
        loginToMap("Oleg");
        awaitCards(2);
        // Maria calls Anna, Anna accepts: both are in a timed chat now
        maria.send("call", new JSONObject().put("id", anna.userId));
        JSONObject in = awaitOn(anna, "call_in");
        anna.send("call_accept", new JSONObject().put("call_id", in.getString("call_id")));
        assertNotNull(awaitOn(maria, "call_accepted"));

        // the top card is the first of the list; call whoever it is
        assertTrue(host.tap("start_chat_from_search"));
        host.run(300);
        assertNull(anna.await("call_in", 300));
        assertNull(maria.await("call_in", 300));
        // the call ends at once: neither missed nor rejected
        assertTrue(host.runUntil(5000, () -> QuadaZaApplication.checkCallState() == null && shown("start_chat_from_search")));
        assertFalse(deck().isDismissedCall());
        assertTrue(cardTip(Tips.CallUserBusyFemale));
    }

    @Test
    public void aCallRemovedBeforeItsCallerLoadsIsNotShown() throws Exception {
        anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        Parcel call = Parcel.obtain();
        call.writeString("1");
        call.writeInt(20);
        call.writeString(anna.userId);
        call.setDataPosition(0);
        IncomingCallView panel = QuadaZaApplication.getCall();
        panel.show(new WsServerCallIn(call));
        panel.remove(false);
        host.run(2000);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
