/*
 * Uploads a local file as the raw body of a POST request, then turns the reply into an
 * ApiObjectPhoto, registers it for the id stored under ApiPref.ME and submits the pending photos.
 */
package me.quadaza.lib;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.Api;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

class ApiRestAddPhoto extends ApiRestBase {
    /**
     * Path to local file
     */
    protected final String path;

    @Keep
    public ApiRestAddPhoto(String pathToFile) {
        super();
        this.path = pathToFile;
        setURL("/photo/upload.php?raw=1&s=" + CoreApiManager.getSession());
    }

    @Override
    public Enum getId() {
        return Api.UPLOAD_PHOTO;
    }

    @Override
    public HttpURLConnection getHttpURLConnection() throws IOException {
        HttpURLConnection conn = super.getHttpURLConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data");
        // A null path sends the request with no body.
        if (path != null) {
            DataOutputStream request = new DataOutputStream(conn.getOutputStream());
            try {
                byte[] fileBuffer;
                RandomAccessFile aFile = new RandomAccessFile(new File(path), "r");
                // The whole file is loaded into memory; its length is cast to int for the buffer
                // size.
                fileBuffer = new byte[(int) aFile.length()];
                aFile.readFully(fileBuffer);
                aFile.close();
                request.write(fileBuffer);
            } catch (Exception e) {
                ApiLogWriter.exceptionToFile("ApiRestAddPhoto:getHttpURLConnection", e);
                // A file that cannot be read fails the request instead of sending a partial body.
                conn.disconnect();
                throw e;
            }
            // The stream is flushed and closed once the whole file is written.
            request.flush();
            request.close();
        }
        return conn;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        ApiObjectPhoto photo = new ApiObjectPhoto(new JSONObject(rootStr));
        // Uses the id stored under ApiPref.ME, so a preference must be set before the reply is
        // parsed.
        CoreHashStore.addPhotoForWork(photo, ApiPref.ME.getStr());
        CoreHashStore.submitPhotos();
        return photo;
    }
}
