/*
 * Tells the server to clear the user's new likes; the reply holds nothing that is used, so parse
 * returns null, and getId is declared with the wider Enum return type.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

public final class ApiRestClearNewLikes extends ApiRestBase {

    public ApiRestClearNewLikes() {
        setURL("/rating/clear.php?s=" + CoreApiManager.getSession());
    }

    @Override
    public Enum getId() {
        return Api.CLEAR_NEW_LIKES;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        return null;
    }
}
