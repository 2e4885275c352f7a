/*
 * Holds an outgoing-call event with its call id and an integer time taken from the server JSON.
 * The parcel form writes the id and then the time, and the parcel constructor reads them back in
 * that order.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerCallOut extends __ApiObjectBase {

	final String callId;
	int time;
	
	public WsServerCallOut(JSONObject o) throws JSONException, InterruptedException {
		callId = JsonParser.getString(o, "call_id");
		// A missing or malformed time is logged to file under the class name and replaced by 0, so
		// the event is still built with its call id.
		try {
			time = JsonParser.getInt(o, "time");
		} catch (Exception e) {
			ApiLogWriter.exceptionToFile("WsServerCallOut", e);
			time = 0;
		}
	}
	
	/**
	 * Must read in the same order writeToParcel writes: id, then time.
	 */
	public WsServerCallOut(Parcel in) {
		callId = in.readString();
		time = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getCallId());
		dest.writeInt(getCallTime());
	}
	
	@Keep
	public String getCallId() {
		return callId;
	}
	
	@Keep
	public int getCallTime() {
		return time;
	}
	
	public final static Parcelable.Creator<WsServerCallOut> CREATOR = new Parcelable.Creator<WsServerCallOut>() {
		public WsServerCallOut createFromParcel(Parcel in) {
			return new WsServerCallOut(in);
        }
        public WsServerCallOut[] newArray(int size) {
            return new WsServerCallOut[size];
        }
	};
}
