/*
 * Loads a contact's message history, either the newest messages or an older page starting at a
 * given message; each message in the reply is stored through CoreHashStore and the value it
 * returns is collected.
 */
package me.quadaza.lib;

import java.util.ArrayList;

import me.quadaza.lib.base.Api;

import org.json.JSONArray;
import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiRestContactHistory extends ApiRestBase {

    /**
     * Chooses the id reported by getId, so the receiver can tell a first load from a load of older
     * messages.
     */
    final boolean more;

    @Keep
    public ApiRestContactHistory(String id) {
        more = false;
        setURL("/contacts/history.php?s=" + CoreApiManager.getSession() + "&contact_id=" + id);
    }

    @Keep
    public ApiRestContactHistory(String id, String messageId) {
        more = true;
        // page=1 together with from=messageId distinguishes this request from the main history
        // load.
        setURL("/contacts/history.php?page=1&from=" + messageId + "&s=" + CoreApiManager.getSession() + "&contact_id=" + id);
    }

    @Override
    public Api getId() {
        return more ? Api.CHAT_HISTORY_MORE : Api.CHAT_HISTORY_MAIN;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        JSONArray root = new JSONArray(rootStr);
        ArrayList<String> items = new ArrayList<>();

        for (int i = 0; i < root.length(); i++) {
            // Items stay in reply order, one per message; an empty array gives an empty list.
            items.add(CoreHashStore.addMessage(root.getJSONObject(i)));
        }
        return items;
    }
}
