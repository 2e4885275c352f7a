// Stand-in for the VK SDK's VKRequest (the VK API can't be had here). It answers the API methods
// the app calls from the device itself: "photos.getAlbums" lists the folders under the public
// Pictures directory as the signed-in stand-in account's albums (with covers when need_covers=1,
// and cover sizes when photo_sizes=1), and "photos.get" lists an album's image files; photos are
// file:// URLs (a cover's sizes tell themselves apart by their #type), in the VK API's JSON shape.
// It needs a signed-in session (VKSdk). The answer is delivered on the main thread; there are no
// network attempts, so attemptFailed is never called.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.DevicePhotos;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Unlike the SDK, nothing goes over the network: executeWithListener checks the saved session,
 * dispatches getAlbums or getPhotos on methodName, and wraps their items as response, count and
 * items.
 */
public class VKRequest
{
    /** Largest side of each VK size type, smallest first. */
    private static final String[] SIZE_TYPES = {"s", "m", "x", "y", "z", "w"};
    private static final int[] SIZE_TYPE_LIMITS = {75, 130, 604, 807, 1080, 2560};
    private static final int[] PHOTO_KEY_LIMITS = {75, 130, 604, 807, 1280, 2560};

    public final String methodName;
    private final VKParameters parameters;

    public VKRequest(String method, VKParameters parameters)
    {
        this.methodName = method;
        this.parameters = parameters == null ? new VKParameters() : parameters;
    }

    public void executeWithListener(final VKRequestListener listener)
    {
        // The SDK does its work off the main thread, but here the whole folder scan runs inside
        // this main-thread post.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                VKError error = null;
                JSONObject json = null;
                VKAccessToken token = VKSdk.getAccessToken();
                if (token == null)
                    error = VKError.apiError(5, "User authorization failed: no access_token passed.");
                else
                {
                    try
                    {
                        switch (methodName)
                        {
                            case "photos.getAlbums":
                                json = getAlbums(token);
                                break;
                            case "photos.get":
                                if (!parameters.containsKey("album_id"))
                                    error = VKError.apiError(100, "One of the parameters specified was missing or invalid: album_id is undefined");
                                else
                                    json = getPhotos(token, Long.parseLong(String.valueOf(parameters.get("album_id"))));
                                break;
                            // Any method other than the two above gets API error 3 here, where the
                            // SDK would send it to the VK API.
                            default:
                                error = VKError.apiError(3, "Unknown method passed");
                                break;
                        }
                    } catch (NumberFormatException e)
                    {
                        error = VKError.apiError(100, "One of the parameters specified was missing or invalid: " + e.getMessage());
                    } catch (JSONException e)
                    {
                        error = VKError.apiError(1, "Unknown error occurred: " + e.getMessage());
                    }
                }
                if (listener == null)
                    return;
                if (error != null)
                    listener.onError(error);
                else
                    listener.onComplete(new VKResponse(VKRequest.this, json));
            }
        });
    }

    private boolean isFlagSet(String name)
    {
        Object value = parameters.get(name);
        return value != null && "1".equals(String.valueOf(value));
    }

    /** Albums of another owner are not on this device. */
    private boolean isOwner(VKAccessToken token)
    {
        Object owner = parameters.get("owner_id");
        return owner == null || String.valueOf(owner).equals(token.userId);
    }

    private JSONObject getAlbums(VKAccessToken token) throws JSONException
    {
        boolean covers = isFlagSet("need_covers");
        boolean sizes = isFlagSet("photo_sizes");
        JSONArray items = new JSONArray();
        if (isOwner(token))
        {
            for (File folder : DevicePhotos.albums())
            {
                List<File> photos = DevicePhotos.photos(folder);
                JSONObject album = new JSONObject()
                        .put("id", DevicePhotos.id(folder))
                        .put("owner_id", Long.parseLong(token.userId))
                        .put("title", folder.getName())
                        .put("description", "")
                        .put("updated", folder.lastModified() / 1000)
                        .put("size", photos.size());
                if (!photos.isEmpty())
                {
                    File cover = photos.get(0);
                    album.put("thumb_id", DevicePhotos.id(cover));
                    if (covers)
                        album.put("thumb_src", DevicePhotos.url(cover));
                    if (covers && sizes)
                    {
                        int[] size = DevicePhotos.size(cover);
                        int max = Math.max(size[0], size[1]);
                        JSONArray list = new JSONArray();
                        for (int i = 0; i < SIZE_TYPES.length; i++)
                        {
                            if (i > 0 && SIZE_TYPE_LIMITS[i] > max)
                                break;
                            // Sizes are only computed, not made, and every src is the full file: a
                            // 1000 by 400 cover gives s 75x30, m 130x52, x 604x242 and y 807x323,
                            // and z stops the loop because 1080 exceeds 1000.
                            double scale = max == 0 ? 1 : Math.min(1.0, SIZE_TYPE_LIMITS[i] / (double) max);
                            list.put(new JSONObject()
                                    .put("src", DevicePhotos.url(cover) + "#" + SIZE_TYPES[i]) // each size its own address
                                    .put("width", Math.round(size[0] * scale))
                                    .put("height", Math.round(size[1] * scale))
                                    .put("type", SIZE_TYPES[i]));
                        }
                        album.put("sizes", list);
                    }
                }
                items.put(album);
            }
        }
        return wrap(items);
    }

    private JSONObject getPhotos(VKAccessToken token, long albumId) throws JSONException
    {
        JSONArray items = new JSONArray();
        if (isOwner(token))
        {
            for (File folder : DevicePhotos.albums())
            {
                if (DevicePhotos.id(folder) != albumId)
                    continue;
                for (File file : DevicePhotos.photos(folder))
                {
                    int[] size = DevicePhotos.size(file);
                    int max = Math.max(size[0], size[1]);
                    JSONObject photo = new JSONObject()
                            .put("id", DevicePhotos.id(file))
                            .put("album_id", albumId)
                            .put("owner_id", Long.parseLong(token.userId))
                            .put("date", file.lastModified() / 1000)
                            .put("text", "")
                            .put("width", size[0])
                            .put("height", size[1]);
                    for (int i = 0; i < PHOTO_KEY_LIMITS.length; i++)
                    {
                        if (i > 0 && PHOTO_KEY_LIMITS[i] > max)
                            break;
                        // Each photo_N key within the limit names the same full-size file, where
                        // the VK API gives a scaled copy per key; photo_75 is always set.
                        photo.put("photo_" + PHOTO_KEY_LIMITS[i], DevicePhotos.url(file));
                    }
                    items.put(photo);
                }
            }
        }
        return wrap(items);
    }

    private static JSONObject wrap(JSONArray items) throws JSONException
    {
        return new JSONObject().put("response", new JSONObject().put("count", items.length()).put("items", items));
    }

    @Override
    public String toString()
    {
        return "{VKRequest: " + methodName + ", " + parameters + "}";
    }

    public static abstract class VKRequestListener
    {
        public void onComplete(VKResponse response)
        {
        }

        public void onError(VKError error)
        {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
        {
        }
    }
}
