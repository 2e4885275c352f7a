/*
 * Wraps a single "contact_id" string from a server JSON message and carries it through a Parcel as
 * that one string. asThis answers by comparing ids.
 */
package me.quadaza.lib;

import android.os.Parcel;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerTypingFinish extends __ApiObjectBase {

    String contact_id;

    public WsServerTypingFinish (JSONObject data) throws JSONException, InterruptedException {
        contact_id = JsonParser.getString(data, "contact_id");
    }

    public WsServerTypingFinish (Parcel parcel) {
        contact_id = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contact_id);
    }

    public static final Creator<WsServerTypingFinish> CREATOR = new Creator<WsServerTypingFinish>() {
        @Override
        public WsServerTypingFinish createFromParcel(Parcel parcel) {
            return new WsServerTypingFinish(parcel);
        }

        @Override
        public WsServerTypingFinish[] newArray(int size) {
            return new WsServerTypingFinish[size];
        }
    };

    @Override
    @Keep
    public boolean asThis(String contactID) {
        // Calls equals on the argument, so a null contactID throws NullPointerException, while a
        // null contact_id just gives false.
        return contactID.equals(contact_id);
    }
}
