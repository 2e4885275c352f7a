/*
 * Builds a profile update request from chained add calls, but writes them into the query only when
 * the connection is opened. The server reply then refreshes the stored search filters and the
 * user's own profile data.
 */
package me.quadaza.lib;

import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import me.quadaza.lib.base.Api;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class ApiRestUpdateMyProfile extends ApiRestBase {
    /**
     * Each field stays null until its add method is called, and a null field is left out of the
     * query.
     */
    private String birthday = null;
    private String name = null;
    private String gender = null;

    @Keep
    public ApiRestUpdateMyProfile() {
    }

    @Override
    public HttpURLConnection getHttpURLConnection() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("/user/update.php?s=").append(CoreApiManager.getSession());
        if (birthday != null)
            sb.append("&birthday=").append(birthday);
        if (name != null)
            sb.append("&name=").append(name);
        if (gender != null)
            sb.append("&gender=").append(gender);
        setURL(sb.toString());
        return super.getHttpURLConnection();
    }

    @Keep
    public ApiRestUpdateMyProfile addBirthday(String date) throws UnsupportedEncodingException {
        // UTF-8 URL encoding keeps spaces or & in the value from splitting the query; a space
        // becomes +.
        birthday = URLEncoder.encode(date, "UTF-8");
        return this;
    }

    @Keep
    public ApiRestUpdateMyProfile addName(String name) throws UnsupportedEncodingException {
        this.name = URLEncoder.encode(name, "UTF-8");
        return this;
    }

    @Keep
    public ApiRestUpdateMyProfile addGender(boolean male) {
        gender = male ? "male" : "female";
        return this;
    }

    @Override
    public Api getId() {
        return Api.UPDATE_MY_PROFILE;
    }

    @Override
    public Bundle parse(String rootStr) throws JSONException, InterruptedException {
        JSONObject json = new JSONObject(rootStr);
        // getJSONObject throws JSONException when filter is absent, so install is then never
        // reached.
        WrapperSearchFilters.update(json.getJSONObject("filter"));
        WrapperInformationAboutMe.install(json);
        return null;
    }
}
