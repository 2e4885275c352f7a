/*
 * Builds a request that reports the device position, with the session, latitude and longitude as
 * query parameters of a set_location URL; nothing from the reply is parsed.
 */
package me.quadaza.lib.rest;

import me.quadaza.lib.ApiRestBase;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.Api;

import org.json.JSONException;

import proguard.annotation.Keep;

public class RestUserSetLocation extends ApiRestBase{
    @Keep
    public RestUserSetLocation(String lat, String lon) {
        super();
        setURL("/user/set_location.php?s=" + CoreApiManager.getSession() + "&latitude=" + lat + "&longitude=" + lon);
    }

    @Override
    public Api getId() {
        return Api.SET_NEW_LOCATION;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException{
        // Returns null because no data from the response is used.
        return null;
    }
}
