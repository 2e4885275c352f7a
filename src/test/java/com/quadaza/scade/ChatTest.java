package com.quadaza.scade;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import me.quadaza.lib.WsServerMessageRead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J14: history, sending and receiving text, typing on the other side, read marks, copy, links. */
public class ChatTest extends ChatJobTest {

    @Test
    public void textBothWays() throws Exception {
        friendsAndLogin();
        friend.send("message", new JSONObject().put("contact_id", contactId).put("msg_body", "http://example.com/x"));
        assertNotNull(friend.await("message", 3000));
        openContacts();
        openChat("Bob");
        assertTrue("history", host.texts().contains("http://example.com/x"));
        // shown: it is marked read, and the unread counter on the server goes to 0
        assertNotNull(friend.await("mark_read", 3000));
        assertTrue(me.rest("/contacts/one.php?contact_id=" + contactId).contains("\"unread_counter\":0"));
        // a tapped link opens in the browser
        touch(list(), row("http://example.com/x"), false);
        assertEquals(Uri.parse("http://example.com/x"), host.outside.get(host.outside.size() - 1).getData());

        // the friend types: the indicator shows
        friend.send("typing_start", new JSONObject().put("contact_id", contactId));
        assertTrue(host.runUntil(3000, () -> host.find("chat_typing") != null));

        // typing here is seen on the other side, then the text goes
        ((EditText) host.find("input")).setText("Hi Bob");
        host.run(300);
        assertNotNull(friend.await("typing_start", 3000));
        assertTrue(host.tap("right"));
        host.run(300);
        JSONObject sent = friend.await("message", 3000);
        assertEquals("Hi Bob", sent.getString("msg_body"));
        assertTrue(host.runUntil(3000, () -> host.texts().contains("Hi Bob")));
        // the friend reads it: the read mark of the app's own message, through a Parcel, is still from me
        friend.send("mark_read", new JSONObject().put("contact_id", contactId).put("msg_id", sent.getString("msg_id")));
        Parcel parcel = Parcel.obtain();
        new WsServerMessageRead(friend.await("mark_read", 3000)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(WsServerMessageRead.CREATOR.createFromParcel(parcel).isFromMe());

        // the friend's answer arrives
        friend.send("message", new JSONObject().put("contact_id", contactId).put("msg_body", "Hi Ann"));
        assertTrue(host.runUntil(3000, () -> host.texts().contains("Hi Ann")));

        // long press copies
        touch(list(), row("Hi Ann"), true);
        ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
