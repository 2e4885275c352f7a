/*
 * A websocket request of type drn_dislike whose data holds the given uid under the key id. send
 * hands it to WebSocketLooper.
 */
package me.quadaza.lib;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientDislike extends ApiWsRequest {
    final String id;

    @Keep
    public ApiWsClientDislike(String uid) {
        id = uid;
    }

    @Override
    public String getType() {
        return "drn_dislike";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "id", id);
        return data;
    }
}
