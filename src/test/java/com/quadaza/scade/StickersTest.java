package com.quadaza.scade;

import android.view.ViewGroup;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.view.cache.Sticker;
import com.quadaza.scade.ui.view.layout.InputText;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J15: the sticker config from the auth answer's sticker_url, the panel's packs, a sticker sent and shown. */
public class StickersTest extends ChatJobTest {

    @Test
    public void packsLoadAndAStickerGoes() throws Exception {
        friendsAndLogin();
        // stored, and read back from the prefs
        assertTrue(host.runUntil(5000, () -> ScadePref.STICKERS_VERSION.getInt(0) == 1 && Sticker.getPacksCount() == 2));
        ScadePref.STICKERS_H.set(300); // the keyboard's height, measured on an earlier opening
        openContacts();
        openChat("Bob");
        assertEquals(2, ((ViewGroup) host.top().findViewById(R.id.packs)).getChildCount());

        // a sticker of the grid is tapped
        ((InputText) host.find("chat")).processingItemClick(0);
        host.run(300);
        JSONObject sent = friend.await("message", 3000);
        assertEquals("sticker", sent.getString("msg_type"));
        String body = sent.getString("msg_body");
        assertTrue(body, body.startsWith("sticker://stickers/"));
        // the image that the message shows is served
        HttpURLConnection image = (HttpURLConnection) new URL(Sticker.convertPath(body)).openConnection();
        assertEquals(200, image.getResponseCode());
        // the server's echo shows it here as a sticker; the friend's sticker shows on this side too
        assertTrue(host.runUntil(3000, () -> stickers(R.id.stickerFromMe) == 1));
        friend.send("message", new JSONObject().put("contact_id", contactId).put("msg_body", body).put("msg_type", "sticker"));
        assertTrue(host.runUntil(3000, () -> stickers(R.id.stickerToMe) == 1));
    }

    /** The chat's rows that show a sticker in that bubble. */
    private int stickers(int bubble) {
        int shown = 0;
        for (int i = 0; i < list().getChildCount(); i++) {
            shown += list().getChildAt(i).findViewById(bubble).isShown() ? 1 : 0;
        }
        return shown;
    }
}
