/*
 * Same request and parsing as ApiRestChatFromLike, but against the missed endpoint; setURL here
 * replaces the URL set by the parent constructor, and the reported id stays CHAT_FROM_LIKES.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

final class ApiRestChatFromMissed extends ApiRestChatFromLike {

    public ApiRestChatFromMissed(String user) {
        super(user);
        setURL("/contacts/missed.php?s=" + CoreApiManager.getSession() + "&user_id=" + user);
    }

    @Override
    public Api getId() {
        return Api.CHAT_FROM_LIKES;
    }
}
