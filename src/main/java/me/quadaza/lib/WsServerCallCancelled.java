/*
 * Holds a call-cancelled event: the call id and an optional CallCancelReason parsed from the
 * reason name in the JSON. isMissed and isRejected compare the reason with MISSED and CANCEL, and
 * both return false when it is null. The reason travels through a parcel as its enum ordinal, with
 * -1 standing for null.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.CallCancelReason;
import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerCallCancelled extends __ApiObjectBase {

	String callId;
	CallCancelReason reason = null;
	
	public WsServerCallCancelled(Parcel in) {
		callId = in.readString();
		// Reading back by ordinal needs the same CallCancelReason constant order on the writing
		// and the reading side; -1 restores null.
		int pos = in.readInt();
		if(pos == -1)
			reason = null;
		else
			reason = CallCancelReason.values()[pos];
	}
	
	public WsServerCallCancelled(JSONObject o) throws JSONException, InterruptedException {
		callId = JsonParser.getString(o, "call_id");
		// If the reason name is missing or unknown, the lookup or valueOf throws. The exception is
		// dropped and reason stays null, so the event is still built.
		try {
			reason = CallCancelReason.valueOf(JsonParser.getString(o, "reason"));
		} catch (Exception e) {
			// do nothing
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getCallId());
		dest.writeInt(reason == null ? -1 : reason.ordinal());
	}
	
	@Override
	public String toString() {
		// Gives the class name, the divider from addDivider, then the reason name or "no reason".
		return new StringBuilder()
		.append(getClass().getSimpleName())
		.append(addDivider())
		.append(reason == null ? "no reason" : reason.name())
	    .toString();
	}

	@Keep
	public String getCallId() {
		return callId;
	}
	
	@Keep
	public boolean isMissed() {
		return reason == CallCancelReason.MISSED;
	}

	@Keep
	public boolean isRejected() {
		return reason == CallCancelReason.CANCEL;
	}
	
	@Keep
	public CallCancelReason getReason() {
		return reason;
	}
	
	public final static Parcelable.Creator<WsServerCallCancelled> CREATOR = new Parcelable.Creator<WsServerCallCancelled>() {
		public WsServerCallCancelled createFromParcel(Parcel in) {
			return new WsServerCallCancelled(in);
        }
        public WsServerCallCancelled[] newArray(int size) {
            return new WsServerCallCancelled[size];
        }
	};
}
