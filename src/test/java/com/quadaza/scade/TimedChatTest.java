/*
 * Drives the timed chat that follows an accepted call from the map. Each test builds the call
 * through chatWithAnna, then plays one ending: both sides keep the contact, the peer drops, the
 * app drops, the app quits and reports, or the app quits while the server is down. The peer acts
 * through send, and awaitOn waits for what the app sent it. The app's side is polled with runUntil
 * and shown.
 */
package com.quadaza.scade;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the timed chat after an accepted call, the keep-or-drop decision, quit and report. */
public class TimedChatTest extends MapJobTest {

    /** The app calls Anna, she accepts; the chat lasts 3 s. */
    private Peer chatWithAnna() throws Exception {
        return chatWithAnna(3);
    }

    /**
     * timers gets 8, the chat length and 20, and only the chat length changes between tests. The
     * peer connects before login, and the call is placed only after one card is shown on the map.
     */
    private Peer chatWithAnna(int chatSeconds) throws Exception {
        timers(8, chatSeconds, 20);
        Peer anna = Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        callAccepted(anna);
        return anna;
    }


    @Test
    public void bothKeepTheContact() throws Exception {
        Peer anna = chatWithAnna();
        assertTrue(shown("textTimerMain"));
        // the time is up: keep or drop
        JSONObject over = awaitOn(anna, "time_over");
        assertNotNull(over);
        assertTrue(host.runUntil(3000, () -> shown("confirmationLayout") && shown("textTimerConversation")));
        assertTrue(host.tap("confirmAdd"));
        // After its own confirmation, the app shows that it waits for the peer.
        assertTrue(host.runUntil(3000, () -> shown("waiting_response")));
        // The peer's contact_request for the same contact completes the mutual keep, and
        // contact_approved then reaches the peer.
        anna.send("contact_request", new JSONObject().put("contact_id", over.getString("contact_id")));
        assertNotNull(awaitOn(anna, "contact_approved"));

        // a normal chat now, which shows in Contacts
        assertTrue(host.runUntil(3000, () -> shown("layoutHeaderChat") && !shown("confirmationLayout")));
        // Back from a kept chat is expected to reach Map with no dialog to answer, unlike the
        // timed chat in quitAndReportSendsTheComplaint.
        host.top().onBackPressed();
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Map));
        assertTrue(host.tap("contact_button_id"));
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Contacts));
        assertTrue(host.runUntil(5000, () -> host.texts().contains("Anna")));
    }

    @Test
    public void oneDropsAndTheChatIsClosed() throws Exception {
        Peer anna = chatWithAnna();
        JSONObject over = awaitOn(anna, "time_over");
        assertTrue(host.runUntil(3000, () -> shown("confirmationLayout")));
        // The peer's decline alone closes the chat on this side, with no tap here.
        anna.send("contact_cancel", new JSONObject().put("contact_id", over.getString("contact_id")));
        assertTrue(host.runUntil(3000, () -> shown("close_chat") && !shown("confirmationLayout")));
    }

    @Test
    public void theAppDropsAndItsChatIsClosed() throws Exception {
        Peer anna = chatWithAnna();
        assertNotNull(awaitOn(anna, "time_over"));
        assertTrue(host.runUntil(3000, () -> shown("confirmationLayout")));
        // cancelForAdd is the app's own drop, which the peer must see as contact_declined.
        assertTrue(host.tap("cancelForAdd"));
        assertNotNull(awaitOn(anna, "contact_declined"));
        assertTrue(host.runUntil(3000, () -> shown("close_chat") && !shown("confirmationLayout")));
    }

    @Test
    public void quitAndReportSendsTheComplaint() throws Exception {
        Peer anna = chatWithAnna();
        // Back during the timed chat opens a dialog; its positive button opens a second dialog
        // listing report reasons.
        host.top().onBackPressed();
        host.run(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        ListView reasons = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The first reason in the list is picked, and the server's report record below names it
        // Rude.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        assertNotNull(awaitOn(anna, "contact_declined"));
        assertTrue(host.runUntil(3000, () -> backend.Server.reports().size() == 1));
        // A report record reads: reporter id, the word reports, the reported id, a colon and the
        // reason.
        assertEquals(myId + " reports " + anna.userId + ": Rude", backend.Server.reports().get(0));
        assertTrue(host.runUntil(3000, () -> shown("close_chat")));
        // Once the chat is closed, its timer is no longer shown.
        assertFalse(shown("textTimerMain"));
    }

    @Test
    public void quitWithTheConnectionLostShowsNoReconnectDialogLater() throws Exception {
        chatWithAnna(20);
        // With the server stopped, the quit gets no answer, so the chat must still close locally.
        backend.Server.stop(); // no answer to the quit comes back
        host.top().onBackPressed();
        host.run(300);
        // Here the negative button is chosen, not the positive one that the report path takes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil(3000, () -> shown("close_chat")));
        // the chat's 20 s and the 5 s after them pass: the closed call's countdown is gone
        for (int i = 0; i < 30; i++) {
            // Thirty one-second steps of the main looper's clock cover the 20 s chat and the 5 s
            // after it, with room to spare, so any delayed work still queued for the closed call
            // would run.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        host.run(300);
        // Every window is searched, dialogs included, so a lost-internet text anywhere fails the
        // test.
        assertFalse(host.windows().stream().anyMatch(w -> AppHost.texts(w).contains(text(R.string.lost_internet))));
    }
}
