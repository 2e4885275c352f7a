/*
 * Deletes a photo on the server, then locally deactivates it and applies the default-avatar
 * updates to the photo the server names as the new default, all in one synchronous batch; returns
 * the holder with both ids.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.database.update.Update_Photo_v2_deactivate;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

final class ApiRestDeletePhoto extends ApiRestBase {

    final CoreApiManager.DeletePhotoObject photo = new CoreApiManager.DeletePhotoObject();

    @Keep
    public ApiRestDeletePhoto(String id) {
        // requestedPhoto is known now; defaultPhoto is filled only in parse, from the reply's
        // "default_photo_id".
        photo.requestedPhoto = id;
        setURL("/photo/delete.php?s=" + CoreApiManager.getSession() + "&photo_id=" + id);
    }

    @Override
    public Api getId() {
        return Api.DELETE_PHOTO;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        photo.defaultPhoto = new JSONObject(rootStr).getString("default_photo_id");

        lTable[] requests = ApiRestChangeDefaultAvatar.createRequest(photo.defaultPhoto);
        // The deactivation goes first, followed by the two updates from ApiRestChangeDefaultAvatar
        // in their fixed order.
        lFactory.syncProcessing(new Update_Photo_v2_deactivate(photo.requestedPhoto), requests[0], requests[1]);

        return photo;
    }
}
