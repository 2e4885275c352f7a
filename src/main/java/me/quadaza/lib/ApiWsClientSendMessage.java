/*
 * A websocket message request carrying the contact id, the body, a UID value and the message type.
 */
package me.quadaza.lib;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientSendMessage extends ApiWsRequest {
    final String contactId;
    final String body;
    final String uid;
    final String type;

    @Keep
    public ApiWsClientSendMessage(String contactId, String body, String uid, ApiObjectMessage.MessageType type) {
        this.contactId = contactId;
        this.body = body;
        this.uid = uid;
        // The type is sent as its enum constant name in lower case, using the default locale. A
        // null type throws NullPointerException here.
        this.type = type.name().toLowerCase();
    }

    @Override
    public String getType() {
        return "message";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "contact_id", contactId);
        JsonParser.putObject(data, "msg_body", body);
        JsonParser.putObject(data, "msg_type", type);
        JsonParser.putObject(data, "UID", uid);
        return data;
    }
}
