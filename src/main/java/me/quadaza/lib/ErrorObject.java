/*
 * Carries an API or client error as a string code plus an optional message. It is built from a
 * server JSON error, from a Parcel, or through the static factories for local failures, which use
 * the negative codes and no message. toString shows only the code.
 */
package me.quadaza.lib;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public class ErrorObject {

    // BASE_LOCAL events
    public static final String ERROR_CODE_CLIENT_NETWORK_ERROR = "-100";// Unable to create connection
    public static final String ERROR_CODE_CLIENT_BASE_ERROR = "-101";// Request object and create callback are missed
    public static final String ERROR_CODE_CLIENT_SERVER_ERROR = "-102";// Parsing API error

    // Events from domain
    public static final String ERROR_CODE_DELETE_PHOTO_NOT_EXIST = "107-0002";// Don't have photo on server

    public static ErrorObject errorRequestObjectAndCreateCallbackAreMissed() {
        return new ErrorObject(ERROR_CODE_CLIENT_BASE_ERROR, null);
    }

    public static ErrorObject errorUnableCreateConnection() {
        return new ErrorObject(ERROR_CODE_CLIENT_NETWORK_ERROR, null);
    }

    public static ErrorObject errorParsingApiError() {
        return new ErrorObject(ERROR_CODE_CLIENT_SERVER_ERROR, null);
    }


    final String code, error;

    /**
     * Takes the code from "code" and the message from "error", falling back to "message" when that
     * is absent, so either server format yields a message.
     */
    public ErrorObject(JSONObject error) throws JSONException {
        this.code = JsonParser.getString(error, "code");
        String m = JsonParser.getString(error, "error");
        if (m == null) {
            m = JsonParser.getString(error, "message");
        }
        this.error = m;
        checkCode();
    }

    public ErrorObject(String code, String error) {
        this.code = code;
        this.error = error;
        checkCode();
    }

    /**
     * Reads the code and then the error, so the parcel must hold them in that order.
     */
    public ErrorObject(Parcel parcel) {
        code = parcel.readString();
        error = parcel.readString();
    }

    private void checkCode() {
    }

    @Keep
    public String getCode() {
        return code;
    }

    @Keep
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // For example, code "-100" prints as Error::-100.
        return "Error::" + getCode();
    }
}
