package me.quadaza.lib;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.Api;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

/**
 * Uploads a file for a chat message as the raw POST body: a photo, or the app's log file when the
 * path is null. The answer is the uploaded file's URL (a String), which becomes the message body.
 */
@Keep
public final class ApiRestSendFile extends ApiRestAddPhoto {

    private final ApiObjectMessage.MessageType type;

    @Keep
    public ApiRestSendFile(ApiObjectMessage.MessageType type, String path) {
        super(path != null ? path : ApiLogWriter.getLogFile().getAbsolutePath());
        this.type = type;
        setURL("/chat/upload.php?raw=1&type=" + type.name().toLowerCase() + "&s=" + CoreApiManager.getSession());
    }

    @Override
    public Enum getId() {
        switch (type) {
            case LOGS:
                return Api.UPLOAD_LOGS;
            case VIDEO:
                return Api.UPLOAD_VIDEO;
            case LOCATION:
                return Api.UPLOAD_LOCATION;
            default:
                return Api.UPLOAD_PHOTO;
        }
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        return new JSONObject(rootStr).getString("url");
    }
}
