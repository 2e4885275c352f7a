/*
 * A websocket request of type contact_request whose data holds the given contact id under
 * contact_id. send hands it to WebSocketLooper.
 */
package me.quadaza.lib;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientContactRequest extends ApiWsRequest {
    final String id;

    @Keep
    public ApiWsClientContactRequest(String contactId) {
        id = contactId;
    }

    @Override
    public String getType() {
        return "contact_request";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "contact_id", id);
        return data;
    }
}
