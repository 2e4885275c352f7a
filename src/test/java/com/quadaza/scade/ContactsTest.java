package com.quadaza.scade;

import android.app.AlertDialog;
import android.widget.ListView;

import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.ScadeChat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J13: the contacts list, a new message moving its contact to the top, opening a chat, removing a contact. */
public class ContactsTest extends ChatJobTest {

    @Test
    public void listReordersOpensAndRemoves() throws Exception {
        friendsAndLogin();
        openContacts();
        friend.send("message", new JSONObject().put("contact_id", contactId).put("msg_body", "Hello Ann"));
        assertTrue(host.texts(), host.runUntil(5000, () -> host.texts().contains("Hello Ann")));
        assertTrue(host.texts().indexOf("Bob") < host.texts().indexOf("Support"));

        touch(list(), row("Bob"), false);
        assertTrue(host.runUntil(3000, () -> host.top() instanceof ScadeChat));
        host.top().onBackPressed();
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Contacts));

        touch(list(), row("Bob"), true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(5000, () -> !host.texts().contains("Bob")));
        assertFalse(me.rest("/contacts/list.php").contains("Bob"));
    }
}
