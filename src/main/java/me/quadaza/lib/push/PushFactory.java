/*
 * Turns a raw push JSON string into a typed push object chosen by its push_type field.
 */
package me.quadaza.lib.push;

import me.quadaza.lib.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushFactory {
    public static __Push createPushObject(String v, PushPartnerCallback ppc) throws JSONException {
        __Push push = null;
        // Malformed JSON throws JSONException to the caller.
        JSONObject data = new JSONObject(v);

        // If push_type is read as null, this switch throws NullPointerException.
        switch (JsonParser.getString(data, "push_type")) {
            case "MSG":
                push = new PushMessage(data);
                break;
            case "CALL":
                push = new PushChatRequest(data);
                break;
            case "CALL_CANCEL":
                push = new PushChatCancel(data);
                break;
            // EMPTY pushes yield null.
            case "EMPTY":
                break;
            default:
                // Unknown types go to the partner callback first; a null reply falls back to
                // PushCustom.
                push = ppc.workPush(JsonParser.getString(data, "push_type"), data);
                if (push == null) {
                    push = new PushCustom(data);
                }
                break;
        }
        return push;
    }
}
