/*
 * A websocket request of type typing_start whose data holds the given contact id under contact_id.
 * send hands it to WebSocketLooper.
 */
package me.quadaza.lib;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientTypingStart extends ApiWsRequest {
    final String id;

    @Keep
    public ApiWsClientTypingStart(String contactId) {
        id = contactId;
    }

    @Override
    public String getType() {
        return "typing_start";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "contact_id", id);
        return data;
    }
}
