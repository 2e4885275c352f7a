package com.quadaza.scade;

import android.app.AlertDialog;

import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.ScadeChat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17: a one-message chat opened by a premium user from a like; read and left, it leaves the list. */
public class OneMessageChatTest extends ChatJobTest {

    @Test
    public void readChatFromALikeLeavesTheList() throws Exception {
        friendsAndLogin();
        Peer admirer = Peer.create("Cleo", true).connect();
        backend.Server.setPremium(admirer.userId, true);
        String contact = new JSONObject(admirer.rest("/contacts/likes.php?user_id=" + me.userId)).getString("contact_id");
        admirer.send("message", new JSONObject().put("contact_id", contact).put("msg_body", "I like your photo"));
        openContacts();
        assertTrue(host.runUntil(3000, () -> host.texts().contains("Cleo")));

        ScadeChat chat = openChat("Cleo");
        assertTrue(host.runUntil(3000, () -> host.texts().contains("I like your photo")));
        chat.onBackPressed();
        host.run(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // quit
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Contacts || chat.isFinishing()));
        if (!(host.top() instanceof Contacts)) {
            chat.onBackPressed();
        }
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Contacts && !host.texts().contains("Cleo")));
        admirer.close();
    }
}
