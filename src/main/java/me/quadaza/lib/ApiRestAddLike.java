/*
 * Sends a like for the given user to the rating endpoint with the current session; the reply is
 * ignored and parse returns null.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

public final class ApiRestAddLike extends ApiRestBase {
    public ApiRestAddLike(String userId) {
        super();
        setURL("/rating/like.php?s=" + CoreApiManager.getSession() + "&user_id=" + userId);
    }

    @Override
    final public Enum getId() {
        return Api.ADD_LIKE;
    }

    @Override
    final public Object parse(String rootStr) throws JSONException, InterruptedException {
        return null;
    }
}
