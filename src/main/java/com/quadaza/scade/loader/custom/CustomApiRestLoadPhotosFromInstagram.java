/*
 * Requests one page of the user's recent Instagram media and parses it into image URLs plus the
 * link to the next page. With no URL given, the first page is built from the instagram_host string
 * and the stored token, asking for up to 100 items. Passing a returned nextUrl fetches the
 * following page.
 */
package com.quadaza.scade.loader.custom;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;

import java.util.ArrayList;

import me.quadaza.lib.ApiRestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public final class CustomApiRestLoadPhotosFromInstagram extends ApiRestBase{

    public CustomApiRestLoadPhotosFromInstagram(final String newUrl) {
        super();
        if (newUrl == null) setURL("", QuadaZaApplication.getContext().getString(R.string.instagram_host)+"/v1/users/self/media/recent?access_token="+ ScadePref.INST_TOKEN.getStr()+"&count=100");
        else setURL("", newUrl);
    }

    @Override
    public Enum getId() {
        return CustomApi.InstagramPhotos;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        final InstagramAnswer result = new InstagramAnswer();
        final JSONObject root = new JSONObject(rootStr);
        // work with data, add it to list
        JSONArray data = root.getJSONArray("data");
        for (int i=0; i<data.length(); i++){
            // Each item adds its standard_resolution image URL, in response order. A missing
            // images, standard_resolution or url key throws JSONException out of parse.
            result.items.add(((JSONObject)data.get(i)).getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
        }
        // A missing pagination.next_url leaves nextUrl null, which marks the last page.
        try{result.nextUrl = root.getJSONObject("pagination").getString("next_url");}
        catch (Exception e){}
        return result;
    }

    /**
     * Result of one page: the collected image URLs and the link to continue from.
     */
    public static class InstagramAnswer{
        public ArrayList<String> items = new ArrayList<>();
        public String nextUrl = null;
    }
}
