package com.quadaza.scade;

import android.app.AlertDialog;
import android.os.Parcel;
import android.widget.ListView;

import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.view.layout.avatar.AvatarBase;
import com.quadaza.scade.ui.view.utils.Index;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WsServerServerEvent;

import static org.junit.Assert.assertEquals;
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

        // the friend's profile changes: the event, through a Parcel, still carries the friend
        WsServerServerEvent changed = new WsServerServerEvent(new JSONObject().put("type", "profile_change_another")
                .put("user", new JSONObject(friend.rest("/user/profile.php?user_id=" + friend.userId))));
        Parcel parcel = Parcel.obtain();
        changed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(friend.userId, ((ApiObjectUser) WsServerServerEvent.CREATOR.createFromParcel(parcel).getObject()).getUserId());
        // a contact's last message is its newest, also once the ids grow a digit
        new ApiObjectMessage(new JSONObject().put("contact_id", "c51").put("msg_id", "9"));
        new ApiObjectMessage(new JSONObject().put("contact_id", "c51").put("msg_id", "10"));
        assertEquals("10", CoreApiManager.getMessage("c51", "GET_LAST_ITEM").getMessage_id());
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
