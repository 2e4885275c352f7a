/*
 * Lets the app build pushes for unknown types; returning null selects PushCustom.
 */
package me.quadaza.lib.push;

import org.json.JSONObject;

public interface PushPartnerCallback {
    public __Push workPush(String pushType, JSONObject push);
}
