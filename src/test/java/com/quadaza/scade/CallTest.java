package com.quadaza.scade;

import android.view.View;

import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.view.layout.IncomingCallView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11: calls between the app's user and a second client. */
public class CallTest extends MapJobTest {

    @Test
    public void callerSeesTheCallingTipAndAnAcceptOpensTheChat() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Peer anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        JSONObject in = call(anna);
        assertEquals("Oleg", in.getJSONObject("user_data").getString("name"));
        boolean tip = host.runUntil(3000, () -> host.texts().contains(text(R.string.tips_call_user_f)));
        System.out.println("TEXTS NOW\n" + host.texts() + "\nSTATE " + QuadaZaApplication.checkCallState());
        View card = (View) topCard().getTag();
        View tipView = card.findViewById(R.id.tips);
        android.widget.TextView t1 = tipView.findViewById(android.R.id.text1);
        System.out.println("TIP vis=" + tipView.getVisibility() + " text=" + t1.getText() + " cardvis=" + card.getVisibility() + " shown=" + tipView.isShown() + " children=" + deck().getChildCount());
        for (View v = tipView; v != null && v.getParent() instanceof View; v = (View) v.getParent()) System.out.println("  up " + v.getClass().getSimpleName() + " vis=" + v.getVisibility());
        assertTrue(tip);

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Peer anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        anna.send("call", new JSONObject().put("id", myId));
        assertNotNull(awaitOn(anna, "call_out"));
        IncomingCallView panel = QuadaZaApplication.getCall();
        assertTrue("the panel is not over the app", panel.isAttachedToWindow());
        assertTrue(host.runUntil(5000, () -> panel.getVisibility() == View.VISIBLE));
        assertTrue(texts(panel).contains("Anna, 31"));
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
        Peer anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        anna.send("call", new JSONObject().put("id", myId));
        IncomingCallView panel = QuadaZaApplication.getCall();
        assertTrue(host.runUntil(5000, () -> panel.getVisibility() == View.VISIBLE));
        swipe(panel);
        assertEquals("CANCEL", awaitOn(anna, "call_cancelled").getString("reason"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aRejectedCallShowsOnTheCard() throws Exception {
        Peer anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        JSONObject in = call(anna);
        anna.send("call_cancel", new JSONObject().put("call_id", in.getString("call_id")));
        assertTrue(host.runUntil(5000, () -> host.texts().contains(text(R.string.tips_call_user_rejected_f))));
        assertFalse(shown("start_chat_from_search"));
    }

    @Test
    public void anUnansweredCallIsMissed() throws Exception {
        timers(2, 60, 30);
        Peer anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        call(anna);
        assertEquals("MISSED", awaitOn(anna, "call_cancelled").getString("reason"));
        assertTrue(host.runUntil(3000, () -> host.texts().contains(text(R.string.tips_call_user_missed_f))));
        assertEquals(null, QuadaZaApplication.checkCallState());
    }

    @Test
    public void aCalleeInAnotherChatIsBusy() throws Exception {
        Peer anna = Peer.create("Anna", true).connect();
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
        assertTrue(host.runUntil(5000, () -> host.texts().contains(text(R.string.tips_call_user_busy_f))));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
