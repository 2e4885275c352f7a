/*
 * Incoming call push identified by call_id. It carries the caller's photo URL and name from the
 * payload's photo and user_name keys.
 */
package me.quadaza.lib.push;

import me.quadaza.lib.JsonParser;

import org.json.JSONObject;

import proguard.annotation.Keep;

public class PushChatRequest extends __Push {

    public String photoUrl = null;
    public String name = null;

    @Keep
    public PushChatRequest(JSONObject push) {
        super(JsonParser.getString(push, "call_id"));

        photoUrl = JsonParser.getString(push, "photo");
        name = JsonParser.getString(push, "user_name");
    }
}
