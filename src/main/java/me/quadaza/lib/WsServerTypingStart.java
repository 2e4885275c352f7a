/*
 * Holds one "contact_id" string read from a server JSON message or from a Parcel, writes it back
 * as the only parcel field, and matches it in asThis.
 */
package me.quadaza.lib;

import android.os.Parcel;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerTypingStart extends __ApiObjectBase {

    String contact_id;

    public WsServerTypingStart (JSONObject data) throws JSONException, InterruptedException {
        contact_id = JsonParser.getString(data, "contact_id");
    }

    public WsServerTypingStart (Parcel parcel) {
        contact_id = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contact_id);
    }

    public static final Creator<WsServerTypingStart> CREATOR = new Creator<WsServerTypingStart>() {
        @Override
        public WsServerTypingStart createFromParcel(Parcel parcel) {
            return new WsServerTypingStart(parcel);
        }

        @Override
        public WsServerTypingStart[] newArray(int size) {
            return new WsServerTypingStart[size];
        }
    };

    @Override
    @Keep
    public boolean asThis(String contactID) {
        // A null contactID throws NullPointerException here, while a null stored contact_id gives
        // false.
        return contactID.equals(contact_id);
    }
}
