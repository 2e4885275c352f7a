package com.quadaza.scade;

import android.app.AlertDialog;
import android.widget.ListView;

import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.view.layout.avatar.AvatarBase;
import com.quadaza.scade.ui.view.utils.Index;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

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
        assertTrue(host.runUntil(3000, () -> "1".equals(badge("Bob")))); // the unread badge on the avatar

        touch(list(), row("Bob"), false);
        assertTrue(host.runUntil(3000, () -> host.top() instanceof ScadeChat));
        host.top().onBackPressed();
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Contacts));
        assertTrue(host.runUntil(3000, () -> badge("Bob") == null)); // read in the chat

        touch(list(), row("Bob"), true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(5000, () -> !host.texts().contains("Bob")));
        assertFalse(me.rest("/contacts/list.php").contains("Bob"));
    }

    /** The count that the avatar of the row with that name draws as its badge (null: none). */
    private String badge(String name) throws Exception {
        Field index = AvatarBase.class.getDeclaredField("index");
        Field value = Index.class.getDeclaredField("value");
        index.setAccessible(true);
        value.setAccessible(true);
        return (String) value.get(index.get(list().getChildAt(row(name)).findViewById(R.id.avatar)));
    }
}
