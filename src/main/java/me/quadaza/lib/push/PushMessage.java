/*
 * Chat message push. Its push id is the sender's contact_id, so pushes from one contact share an
 * id. The message_id is kept separately, along with the photo, name, body and type.
 */
package me.quadaza.lib.push;

import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.JsonParser;

import org.json.JSONObject;

import proguard.annotation.Keep;

public class PushMessage extends __Push {

    public String photoUrl = null;
    public String name = null;
    public String text = null;
    public String messageId = null;
    public ApiObjectMessage.MessageType type = ApiObjectMessage.MessageType.TEXT;

    @Keep
    public PushMessage(JSONObject push) {
        super(JsonParser.getString(push, "contact_id"));

        photoUrl = JsonParser.getString(push, "photo");
        name = JsonParser.getString(push, "user_name");
        text = JsonParser.getString(push, "body");
        messageId = JsonParser.getString(push, "message_id");
        // Replaces the TEXT default with the type parsed from the type field.
        type = ApiObjectMessage.MessageType.createFromText(JsonParser.getString(push, "type"));
    }
}
