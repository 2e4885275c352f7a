/*
 * Fallback push for types that no handler recognises; it keeps the raw custom field.
 */
package me.quadaza.lib.push;

import java.util.Random;

import me.quadaza.lib.JsonParser;

import org.json.JSONObject;

import proguard.annotation.Keep;

public class PushCustom extends __Push {

    public String custom = null;

    @Keep
    public PushCustom(JSONObject push) {
        // The id is a random number from 1000 to 1999, so two pushes can share one.
        super((new Random().nextInt(1000) + 1000) + "");
        custom = JsonParser.getString(push, "custom");
    }
}
