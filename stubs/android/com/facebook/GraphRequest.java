// Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be had here). It answers the
// Graph paths the app asks for from the device itself: "me/albums" (or "<user id>/albums") lists
// the folders under the public Pictures directory as albums and their image files as photos, as
// file:// URLs, in the Graph API's JSON shape. The "fields" parameter picks the album fields
// (id, name, count, cover_photo, photos{images}). The answer is delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.DevicePhotos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public final void setParameters(Bundle parameters)
    {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public final void executeAsync()
    {
        // The query runs on the main thread here, file scan included, whereas the SDK performs its
        // request off the main thread; this method also returns nothing, where the SDK's returns a
        // GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                GraphResponse response = execute();
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute()
    {
        if (accessToken == null || accessToken.getToken() == null)
            return new GraphResponse(this, null, "An active access token must be used to query information about the current user.");
        // Only GET is answered: the real Graph API also takes POST and DELETE, which here give an
        // error response.
        if (httpMethod != HttpMethod.GET)
            return new GraphResponse(this, null, "Unsupported method " + httpMethod + " for " + graphPath);
        String path = graphPath == null ? "" : graphPath;
        if (path.startsWith("/"))
            path = path.substring(1);
        String[] parts = path.split("/");
        boolean self = parts.length == 2 && (parts[0].equals("me") || parts[0].equals(accessToken.getUserId()));
        if (!self || !parts[1].equals("albums"))
            return new GraphResponse(this, null, "Unknown path components: /" + path);
        try
        {
            return new GraphResponse(this, albums(parseFields(parameters.getString("fields"))), null);
        } catch (JSONException e)
        {
            return new GraphResponse(this, null, e.toString());
        }
    }

    /**
     * "a, b{c,d}" -> {a: "", b: "c,d"}; the value holds the subfields of a field.
     */
    private static Map<String, String> parseFields(String fields)
    {
        Map<String, String> result = new HashMap<String, String>();
        if (fields == null)
            return result;
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++)
        {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '{')
                depth++;
            else if (c == '}')
                depth--;
            else if (c == ',' && depth == 0)
            {
                String field = fields.substring(start, i).trim();
                start = i + 1;
                if (field.isEmpty())
                    continue;
                int brace = field.indexOf('{');
                if (brace < 0)
                    result.put(field, "");
                else
                    result.put(field.substring(0, brace).trim(), field.substring(brace + 1, field.lastIndexOf('}')));
            }
        }
        return result;
    }

    private static JSONObject albums(Map<String, String> fields) throws JSONException
    {
        if (fields.isEmpty())
            fields.put("name", "");
        JSONArray data = new JSONArray();
        for (File folder : DevicePhotos.albums())
        {
            List<File> photos = DevicePhotos.photos(folder);
            JSONObject album = new JSONObject();
            album.put("id", String.valueOf(DevicePhotos.id(folder)));
            if (fields.containsKey("name"))
                album.put("name", folder.getName());
            if (fields.containsKey("count"))
                album.put("count", photos.size());
            if (fields.containsKey("cover_photo") && !photos.isEmpty())
                album.put("cover_photo", new JSONObject().put("id", String.valueOf(DevicePhotos.id(photos.get(0)))));
            if (fields.containsKey("photos"))
            {
                boolean images = fields.get("photos").contains("images");
                JSONArray list = new JSONArray();
                for (File file : photos)
                {
                    JSONObject photo = new JSONObject().put("id", String.valueOf(DevicePhotos.id(file)));
                    if (images)
                    {
                        int[] size = DevicePhotos.size(file);
                        photo.put("images", new JSONArray().put(new JSONObject()
                                .put("height", size[1])
                                .put("width", size[0])
                                .put("source", DevicePhotos.url(file))));
                    }
                    list.put(photo);
                }
                album.put("photos", new JSONObject().put("data", list));
            }
            data.put(album);
        }
        return new JSONObject().put("data", data);
    }

    @Override
    public String toString()
    {
        return "{Request: graphPath: " + graphPath + ", httpMethod: " + httpMethod + ", parameters: " + parameters + "}";
    }
}
