/*
 * Fetches the users who liked the current user and stores them through CoreHashStore.
 */
package me.quadaza.lib;

import java.util.ArrayList;

import me.quadaza.lib.base.Api;

import org.json.JSONArray;
import org.json.JSONException;

import proguard.annotation.Keep;

public class ApiRestLikesList extends ApiRestBase {

    @Keep
    public ApiRestLikesList() {
        setURL("/rating/list.php?s=" + CoreApiManager.getSession());
    }

    @Override
    public Enum getId() {
        return Api.GET_LIKES_ME;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {

        JSONArray root = new JSONArray(rootStr);
        // An empty reply returns a new empty list without touching the store; otherwise the result
        // is whatever addUserToDB returns for the array.
        return root.length() > 0 ? CoreHashStore.addUserToDB(root) : new ArrayList<>();
    }
}
