/*
 * Holds a call-time-over event for a contact: the contact id and the integer time read from the
 * "contact_id" and "time" keys. Both fields go into a parcel as a string and then an int.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerCallTimeOver extends __ApiObjectBase {

	String contactId;
	int time;
	
	public WsServerCallTimeOver(JSONObject o) throws JSONException, InterruptedException {
		contactId = JsonParser.getString(o, "contact_id");
		time = JsonParser.getInt(o, "time");
	}
	
	/**
	 * Must read in the order writeToParcel writes: contact id, then time; swapping them would
	 * misread the parcel.
	 */
	public WsServerCallTimeOver(Parcel in) {
		contactId = in.readString();
		time = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getContactId());
		dest.writeInt(getContactTime());
	}
	
	@Keep
	public String getContactId() {
		return contactId;
	}
	
	@Keep
	public int getContactTime() {
		return time;
	}
	
	public final static Parcelable.Creator<WsServerCallTimeOver> CREATOR = new Parcelable.Creator<WsServerCallTimeOver>() {
		public WsServerCallTimeOver createFromParcel(Parcel in) {
			return new WsServerCallTimeOver(in);
        }
        public WsServerCallTimeOver[] newArray(int size) {
            return new WsServerCallTimeOver[size];
        }
	};
}
