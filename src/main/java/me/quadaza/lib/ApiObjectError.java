/*
 * Carries an error as a code string plus a message. Negative codes are produced on the client side
 * through the static factories, which leave the message null; other codes come from a server JSON
 * object. Both non-parcel constructors run checkCode, which performs side effects for a few codes,
 * while restoring from a parcel does not.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class ApiObjectError extends __ApiObjectBase{

    public static final String ERROR_CODE_CLIENT_NETWORK_ERROR = "-100";
    public static final String ERROR_CODE_CLIENT_BASE_ERROR = "-101";
    public static final String ERROR_CODE_CLIENT_SERVER_ERROR = "-102";

    public static final String ERROR_CODE_DELETE_PHOTO_NOT_EXIST = "107-0002";
    final String code;
    final String error;

    public static final Parcelable.Creator<ApiObjectError> CREATOR = new Parcelable.Creator<ApiObjectError>() {
        @Override
        public ApiObjectError createFromParcel(Parcel source) {
            return new ApiObjectError(source);
        }

        @Override
        public ApiObjectError[] newArray(int size) {
            return new ApiObjectError[size];
        }
    };

    public static ApiObjectError errorRequestObjectAndCreateCallbackAreMissed(){
        // Both factory calls below also go through checkCode, which does nothing for these client
        // codes.
        return new ApiObjectError(ERROR_CODE_CLIENT_BASE_ERROR, null);
    }
    public static ApiObjectError errorUnableCreateConnection(){
        return new ApiObjectError(ERROR_CODE_CLIENT_NETWORK_ERROR, null);
    }
    public static ApiObjectError errorParsingApiError(){
        return new ApiObjectError(ERROR_CODE_CLIENT_SERVER_ERROR, null);
    }

    public ApiObjectError(String code, String error) {
        this.code = code;
        this.error = error;
        checkCode();
    }

    public ApiObjectError(JSONObject root) throws JSONException {
        code = JsonParser.getString(root, "code");

        String error = JsonParser.getString(root, "error");

        // When "error" yields null, the text from "message" is used instead.
        if (error == null) error = JsonParser.getString(root, "message");

        this.error = error;
        checkCode();
    }

    public ApiObjectError(Parcel parcel) {
        // checkCode is not called here, so unparceling an error repeats none of its side effects.
        this.code = parcel.readString();
        this.error = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(error);
    }

    @Keep public String getCode() {
        return code;
    }

    @Keep public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Error" + addDivider() + getCode();
    }

    /**
     * Codes are matched in pairs: "126-0001" or "77" set ApiPref.SUBSCRIBE_EXPIRED to 0L,
     * "105-0021" or "16" call CoreApiManager.dropCache, and any other code does nothing.
     */
    private void checkCode(){
        // The null check is required because a switch on a null String throws
        // NullPointerException.
        if(getCode() != null){
            switch (getCode()){
                case "126-0001":
                case "77":{
                    ApiPref.SUBSCRIBE_EXPIRED.set(0L);
                    break;
                }
                case "105-0021":
                case "16":{
                    CoreApiManager.dropCache();
                    break;
                }
            }
        }
    }
}
