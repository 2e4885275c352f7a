/*
 * Carries a contact-requested event that keeps only the contact id from the JSON "contact_id" key.
 * The parcel holds that one string; writeToParcel writes it and the parcel constructor reads it,
 * so any field added later must appear in both, in the same position.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerContactRequested extends __ApiObjectBase {

	String contact_id;
	
	public WsServerContactRequested(JSONObject o) throws JSONException, InterruptedException {
		contact_id = JsonParser.getString(o, "contact_id");
	}
	
	public WsServerContactRequested(Parcel in) {
		contact_id = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getContactId());
	}
	
	@Keep
	public String getContactId() {
		return contact_id;
	}
	
	public final static Parcelable.Creator<WsServerContactRequested> CREATOR = new Parcelable.Creator<WsServerContactRequested>() {
		public WsServerContactRequested createFromParcel(Parcel in) {
			return new WsServerContactRequested(in);
        }
        public WsServerContactRequested[] newArray(int size) {
            return new WsServerContactRequested[size];
        }
	};
}
