/*
 * Base for outgoing websocket requests: subclasses give a type and data, getRaw wraps both in one
 * JSON object, and send queues the request so WebSocketLooper builds and sends that text on its
 * own thread.
 */
package me.quadaza.lib.ws;

import me.quadaza.lib.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public abstract class __ApiWsRequest {

    protected final JSONObject root = new JSONObject();
    protected final JSONObject data = new JSONObject();

    protected static String addDivider() {
        return " :: ";
    }

    /**
     * Each call writes type and data into the same root object, overwriting those keys.
     */
    protected final String getRaw() throws JSONException {
        JsonParser.putObject(root, "type", getType());
        JsonParser.putObject(root, "data", getData());
        return root.toString();
    }

    @Keep
    protected abstract Object getData() throws JSONException;

    @Keep
    protected abstract String getType();

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    @Keep
    public final void send(){
        // Needs the looper instance started and ready, since sendCommand uses its handler.
        WebSocketLooper.sendCommand(this);
    }
}
