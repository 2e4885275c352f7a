package me.quadaza.lib;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.RestRequestDone;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

/**
 * Base for REST requests. A subclass sets its URL, build() hands the request to ApiRestExecutor,
 * and post() delivers the answer to the optional callback.
 */
@Keep
public abstract class ApiRestBase {

    private String url;

    @Keep
    protected void setURL(String host, String URL) {
        // Host and path are joined without a separator, so relative paths start with "/".
        url = host + URL;
    }

    @Keep
    protected String getURL() {
        return url;
    }

    @Keep
    protected void setURL(String URL) {
        setURL(CoreApiManager.getRestHost(), URL);
    }

    /**
     * Monitor shared by subclasses for wait and notify.
     */
    protected final Object block = new Object();

    protected final __ApiObjectBase checkAndSendCallback(JSONObject root) {
        // A null root returns null without calling the partner callback. getId() must return an
        // Api constant for the cast to succeed.
        return root != null ? CoreApiManager.getPartnerFullParsingCallback().work((Api) getId(), root) : null;
    }

	/* LOW LEVEL */

    @Keep
    public abstract Object parse(String rootStr) throws JSONException, InterruptedException;

    @Keep
    public abstract Enum getId();

    /**
     * Конструктор-пустышка; URL задаётся позже через setURL.
     */
    protected ApiRestBase() {
    }

    /**
     * Конструктор с относительным URL, к которому добавляется адрес REST-хоста.
     *
     * @param URL
     */
    protected ApiRestBase(String URL) {
        setURL(URL);
    }

    /**
     * Создает объект на основе JSON объекта с информацией об ошибке в запросе.
     *
     * @param mainObject - полученный root JSONObject
     * @return Полученный объект с информацией об ошибке в запросе. NULL - если не удалось получить
     * @throws org.json.JSONException
     */
    static public ApiObjectError getErrorObjectFromJSON(JSONObject mainObject) throws JSONException {
        ApiObjectError erMes = new ApiObjectError(mainObject);
        if (erMes.getCode() != null)
            Log.e("ApiRequestEmptyObject", "error code=" + erMes.getCode() + " error message=" + erMes.getError());
        // An error object without a code means there was no error, so null is returned.
        return erMes.getCode() == null ? null : erMes;
    }

    /**
     * Создает объект на основе JSON строки с информацией об ошибке в запросе.
     *
     * @param mainString - полученная root JSON-строка
     * @return Полученный объект с информацией об ошибке в запросе. NULL - если не удалось получить
     * @throws org.json.JSONException
     */
    static public ApiObjectError getErrorObjectFromJSON(String mainString) throws JSONException {
        return getErrorObjectFromJSON(new JSONObject(mainString));
    }

    /**
     * Compresses a String and returns a byte array containing the compressed data
     *
     * @param data input String to be compressed
     * @return byte[]
     * @throws java.io.IOException when something bad happens
     */
    @Keep
    public static byte[] compress(String data) throws IOException {
        // The buffer is sized from the input length only as a starting capacity. It grows if
        // needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length());
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        // getBytes uses the platform default charset.
        gzip.write(data.getBytes());
        // close() must come before toByteArray() so that the gzip trailer is included.
        gzip.close();
        byte[] compressed = output.toByteArray();
        output.close();
        return compressed;
    }

    @Keep
    public HttpURLConnection getHttpURLConnection() throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(getURL());
            connection = (HttpURLConnection) url.openConnection();
            // Timeouts are 10 s for reads and 30 s for connecting.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Produces, for example, "Android.<model>||OS=<release>||<version>".
            String userAgent = "Android." + Build.MODEL + "||OS=" + Build.VERSION.RELEASE + "||" + CoreApiManager.getVersionName();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            if (!CoreApiManager.isDebugMode)
                connection.setRequestProperty("x-android", "encode");
            connection.setRequestProperty("Accept-encoding", "gzip");
        } catch (Exception e) {
            // Failures are logged and the method returns null or a partly configured connection.
            ApiLogWriter.exceptionToFile("ApiRestBase:getHttpURLConnection", e);
        }
        return connection;
    }

    private RestRequestDone done = null;

    @Keep
    public final void build(RestRequestDone done) {
        // The callback is stored before the request starts so post() can reach it.
        this.done = done;
        build();
    }

    @Keep
    public final void build() {
        new ApiRestExecutor(this);
    }

    public final void post(ApiRestAnswer obj) {
        // When build() was called without a callback, the answer is dropped.
        if (done != null)
            done.restOperationDone(getId(), obj);
    }
}
