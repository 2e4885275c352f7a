/*
 * A websocket request of type call_cancel whose data holds the given call id under call_id. send
 * hands it to WebSocketLooper.
 */
package me.quadaza.lib;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientCallCancel extends ApiWsRequest {
    final String id;

    @Keep
    public ApiWsClientCallCancel(String call_id) {
        id = call_id;
    }

    @Override
    public String getType() {
        return "call_cancel";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "call_id", id);
        return data;
    }
}
