package com.quadaza.scade;

import android.app.AlertDialog;

import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.base.tips.Tips;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J17: a one-message chat opened by a premium user from a like shows in the list and opens with its message; once
 * read and quit, it leaves the list.
 */
public class OneMessageChatTest extends ChatJobTest {

    @Test
    public void readChatFromALikeLeavesTheList() throws Exception {
        friendsAndLogin();
        Peer admirer = Peer.create("Cleo", true).connect();
        backend.Premium.set(admirer.userId, true);
        String contact = new JSONObject(admirer.rest("/contacts/likes.php?user_id=" + me.userId)).getString("contact_id");
        admirer.send("message", new JSONObject().put("contact_id", contact).put("msg_body", "I like your photo"));
        openContacts();
        assertTrue(host.runUntil(3000, () -> host.texts().contains("Cleo")));

        openChat("Cleo");
        assertTrue(host.runUntil(3000, () -> host.texts().contains("I like your photo")));
        // the history's tip (a chat started from a like) sets its read state
        assertTrue(host.runUntil(3000, () -> host.texts().contains(host.top().getString(Tips.ChatLikesStartedFemale.getTextResId()))
                || host.texts().contains(host.top().getString(Tips.ChatLikesStartedMale.getTextResId()))));
        host.run(300);

        // leaving it asks first; after a plain quit the chat is closed and its contact leaves the list
        host.top().onBackPressed();
        host.run(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(300);
        assertNotNull(admirer.await("contact_declined", 3000));
        host.top().onBackPressed();
        await(Contacts.class);
        assertTrue(host.runUntil(3000, () -> !host.texts().contains("Cleo")));
        admirer.close();
    }
}
