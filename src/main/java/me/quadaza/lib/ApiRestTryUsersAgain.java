package me.quadaza.lib;

import android.os.Bundle;

import java.util.ArrayList;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiRestTryUsersAgain extends ApiRestBase {
    @Keep
    public ApiRestTryUsersAgain(ArrayList<String> users) {
        StringBuilder sb = new StringBuilder();
        sb.append("/search/again.php?s=").append(CoreApiManager.getSession());
        // Each user adds a repeated uid[] parameter, e.g. users a and b give "&uid[]=a&uid[]=b".
        // An empty or missing list sends only the session.
        if (users != null)
            for (String user : users)
                sb.append("&uid[]=").append(user);
        setURL(sb.toString());
    }

    @Override
    public Api getId() {
        return Api.USERS_AGAIN;
    }

    @Override
    public Bundle parse(String rootStr) throws JSONException, InterruptedException {
        return null;
    }
}
