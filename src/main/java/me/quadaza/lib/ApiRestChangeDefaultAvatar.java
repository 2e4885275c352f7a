/*
 * Sets a photo as the account's default avatar on the server, then mirrors the change locally by
 * running two photo-table updates synchronously while parsing; the reply body itself is not read.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.database.update.Update_Photo_v2_changeDefault;

import org.json.JSONException;

final class ApiRestChangeDefaultAvatar extends ApiRestBase {

    private final String id;

    public ApiRestChangeDefaultAvatar(String id) {
        this.id = id;
        setURL("/photo/set_default.php?s=" + CoreApiManager.getSession() + "&photo_id=" + id);
    }

    public static lTable[] createRequest(String id) {
        // The first entry is built from false and the current user id from ApiPref.ME, the second
        // from the new photo id; ApiRestDeletePhoto runs this pair in the same order.
        return new lTable[]{new Update_Photo_v2_changeDefault(false, ApiPref.ME.getStr()), new Update_Photo_v2_changeDefault(id)};
    }

    @Override
    public Api getId() {
        return Api.SET_AS_DEFAULT;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        lFactory.syncProcessing(createRequest(id));

        return null;
    }
}
