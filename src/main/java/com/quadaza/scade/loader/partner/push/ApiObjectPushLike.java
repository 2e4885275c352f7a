/*
 * Push payload for a like event: the contact id goes to the base push, with the photo URL and
 * count read from the JSON.
 */
package com.quadaza.scade.loader.partner.push;

import me.quadaza.lib.push.__Push;
import me.quadaza.lib.JsonParser;

import org.json.JSONObject;

import proguard.annotation.Keep;

public class ApiObjectPushLike extends __Push {
    public String photoUrl = null;
    public int count = 0;

    @Keep
    public ApiObjectPushLike(final JSONObject object) {
        super(JsonParser.getString(object, "contact_id"));
        photoUrl = JsonParser.getString(object, "photo");
        count = JsonParser.getInt(object, "count");
    }
}
