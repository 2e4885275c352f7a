/*
 * Opens a chat from a like: asks the server for the contact with the given user and builds a
 * contact object from the reply.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public class ApiRestChatFromLike extends ApiRestBase {

    final String userId;

    @Keep
    public ApiRestChatFromLike(String userId) {
        this.userId = userId;
        setURL("/contacts/likes.php?s=" + CoreApiManager.getSession() + "&user_id=" + userId);
    }

    @Override
    public Api getId() {
        return Api.CHAT_FROM_LIKES;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        JSONObject root = new JSONObject(rootStr);
        // Only the first element of the reply's "history" array is used, so an empty array throws
        // JSONException, which ApiRestExecutor turns into a parsing error answer.
        return new ApiObjectContact(root, userId, root.getJSONArray("history").getJSONObject(0));
    }
}
