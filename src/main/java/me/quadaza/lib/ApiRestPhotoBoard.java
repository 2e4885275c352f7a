/*
 * Loads photo board users, either the newest, those newer than a timestamp, or older ones from a
 * point in the list, and stores them through CoreHashStore.
 */
package me.quadaza.lib;

import java.util.ArrayList;

import me.quadaza.lib.base.Api;

import org.json.JSONArray;
import org.json.JSONException;

import proguard.annotation.Keep;

public class ApiRestPhotoBoard extends ApiRestBase {

    final boolean isBottomUpdate;

    public ApiRestPhotoBoard() {
        isBottomUpdate = false;
        setURL("/rating/get.php?s=" + CoreApiManager.getSession());
    }

    @Keep
    public ApiRestPhotoBoard(boolean isTopTime, String time) {
        // true gives get_new.php with ts=time, reported as PHOTOBOARD_NEW; false gives get.php
        // with from=time, reported as PHOTOBOARD_MORE. The no-argument constructor calls get.php
        // without from but reports PHOTOBOARD_NEW.
        isBottomUpdate = !isTopTime;
        setURL("/rating/" + (isTopTime ? "get_new.php?s=" : "get.php?s=") + CoreApiManager.getSession() + (isTopTime ? "&ts=" : "&from=") + time);
    }

    @Override
    public Api getId() {
        return isBottomUpdate ? Api.PHOTOBOARD_MORE : Api.PHOTOBOARD_NEW;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {

        JSONArray root = new JSONArray(rootStr);
        // An empty reply yields a new empty list and skips the store.
        return root.length() > 0 ? CoreHashStore.addUserToDB(root) : new ArrayList<>();
    }
}
