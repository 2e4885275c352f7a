/*
 * Logs out on the server, passing the push registration token, and clears the stored token once a
 * reply that is not an error object has been parsed.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiRestLogout extends ApiRestBase {

    @Keep
    public ApiRestLogout() {

        setURL("/user/logout.php?s=" + CoreApiManager.getSession() + "&token=" + ApiPref.PUSH_REG_ID.getStr());
    }

    @Override
    public Api getId() {
        return Api.LOGOUT;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        // Cleared only after the server answered, so the token was still included in the URL built
        // in the constructor.
        ApiPref.PUSH_REG_ID.set(null);
        return null;
    }
}
