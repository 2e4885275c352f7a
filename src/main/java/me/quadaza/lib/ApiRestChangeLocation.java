/*
 * Sends the last stored latitude and longitude to the server; nothing in the reply is used, so
 * parse always returns null.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiRestChangeLocation extends ApiRestBase {

    @Keep
    public ApiRestChangeLocation() {
        // The coordinates are read from ApiPref when the object is constructed, not when the
        // request is executed.
        setURL("/user/set_location.php?s=" + CoreApiManager.getSession()
                + "&latitude=" + ApiPref.LAST_LAT.getStr() + "&longitude=" + ApiPref.LAST_LON.getStr());
    }

    @Override
    public Api getId() {
        return Api.SET_NEW_LOCATION;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {

        return null;
    }
}
