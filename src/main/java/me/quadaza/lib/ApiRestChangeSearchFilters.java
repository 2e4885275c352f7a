/*
 * Sends search filter settings to the server as a POST request; the reply is not read and parse
 * returns null.
 */
package me.quadaza.lib;

import java.io.IOException;
import java.net.HttpURLConnection;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

import proguard.annotation.Keep;

public class ApiRestChangeSearchFilters extends ApiRestBase {

    @Keep
    public ApiRestChangeSearchFilters(String formatted) {
        // formatted is pasted in just before "s=", so it must end with "&" (for example
        // "age=20&"), or the session parameter is merged into the last filter value.
        setURL("/user/filter.php?" + formatted + "s=" + CoreApiManager.getSession());
    }

    @Override
    public HttpURLConnection getHttpURLConnection() throws IOException {
        HttpURLConnection conn = super.getHttpURLConnection();
        // Only the HTTP method changes; all parameters still travel in the query string built in
        // the constructor.
        conn.setRequestMethod("POST");

        return conn;
    }

    @Override
    public Api getId() {
        return Api.SET_FILTERS;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        return null;
    }

}
