/*
 * Carries a contact-cancelled event whose only data is the contact id from the JSON "contact_id"
 * key. The parcel holds just that one string, written by writeToParcel and read back by the parcel
 * constructor, so both must change together if a field is added.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerContactCancelled extends __ApiObjectBase {

	String contact_id;
	
	public WsServerContactCancelled(JSONObject o) throws JSONException, InterruptedException {
		contact_id = JsonParser.getString(o, "contact_id");
	}
	
	public WsServerContactCancelled(Parcel in) {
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
	
	public final static Parcelable.Creator<WsServerContactCancelled> CREATOR = new Parcelable.Creator<WsServerContactCancelled>() {
		public WsServerContactCancelled createFromParcel(Parcel in) {
			return new WsServerContactCancelled(in);
        }
        public WsServerContactCancelled[] newArray(int size) {
            return new WsServerContactCancelled[size];
        }
	};
}
