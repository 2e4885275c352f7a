/*
 * A websocket request of type call whose data holds the given uid under the key id. send hands it
 * to WebSocketLooper.
 */
package me.quadaza.lib;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientCallInit extends ApiWsRequest {
    final String id;

    @Keep
    public ApiWsClientCallInit(String uid) {
        id = uid;
    }

    @Override
    public String getType() {
        return "call";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "id", id);
        return data;
    }

}
