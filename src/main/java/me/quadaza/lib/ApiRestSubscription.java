/*
 * Sends a billing token and the session to the server over REST, then saves the returned
 * expiry_time as the subscription expiry preference.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;
import org.json.JSONObject;

final class ApiRestSubscription extends ApiRestBase {
    public ApiRestSubscription(String token) {
        setURL("/billing/google.php?token=" + token + "&s=" + CoreApiManager.getSession());
    }

    @Override
    public Api getId() {
        return Api.SUBSCRIPTION;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        // getLong throws JSONException when expiry_time is missing or not a number, and the
        // preference is then left unchanged.
        ApiPref.SUBSCRIBE_EXPIRED.set(new JSONObject(rootStr).getLong("expiry_time"));
        return null;
    }

}
