/*
 * Base for websocket requests. Each subclass names a type and fills the data object, and getRaw
 * wraps both as {"type":…, "data":…} and serializes that. send passes the request itself to
 * WebSocketLooper.
 */
package me.quadaza.lib;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public abstract class ApiWsRequest {
    /**
     * root and data belong to the instance, so calling getRaw again rewrites the same keys in the
     * same objects.
     */
    protected final JSONObject root = new JSONObject();
    protected final JSONObject data = new JSONObject();

    protected static String addDivider() {
        return " :: ";
    }

    @Keep
    protected abstract Object getData() throws JSONException;

    @Keep
    protected abstract String getType();

    protected final String getRaw() throws JSONException {
        JsonParser.putObject(root, "type", getType());
        JsonParser.putObject(root, "data", getData());
        return root.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Keep
    public final void send() {
        WebSocketLooper.sendCommand(this);
    }
}
