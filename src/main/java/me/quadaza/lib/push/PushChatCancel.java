/*
 * Push that cancels an incoming call. Its id is the call_id, which matches the PushChatRequest it
 * cancels.
 */
package me.quadaza.lib.push;

import me.quadaza.lib.JsonParser;

import org.json.JSONObject;

import proguard.annotation.Keep;

public class PushChatCancel extends __Push {

    @Keep
    public PushChatCancel(JSONObject push) {
        super(JsonParser.getString(push, "call_id"));
    }

    /**
     * Returns null for any other push type or for null input.
     */
    public static PushChatCancel cast(__Push push) {
        return (push instanceof PushChatCancel) ? ((PushChatCancel) push) : null;
    }

}
