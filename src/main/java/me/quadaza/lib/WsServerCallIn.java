/*
 * Parses an incoming-call event. The call id and time are read first; then the caller's user_data
 * goes to CoreHashStore.addUserToDB, and its returned id becomes the call user. The constructor
 * waits on the base-class block monitor until operationDone, called back by the store, sets stored
 * and notifies. The parcel form writes the id, the time and the user id in that order, and the
 * parcel constructor reads them back the same way without waiting.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerCallIn extends __ApiObjectBase implements lFactoryOperationCallback {

	final String callId;
	String userId;
	int time;
	private boolean stored;
	
	public WsServerCallIn(JSONObject o) throws Exception {
		this.callId = JsonParser.getString(o, "call_id");
		this.time = JsonParser.getInt(o, "time");
		// Taking the lock before the store call keeps another thread's notify from landing before
		// the wait. The loop also covers a callback on this thread and a spurious wakeup.
		synchronized(block) {
			this.userId = CoreHashStore.addUserToDB(
				JsonParser.getJsonObject(o, "user_data"),
				this
				);
			while (!stored) block.wait();
		}
	}
	
	public WsServerCallIn(Parcel in) {
		callId = in.readString();
		time = in.readInt();
		userId = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getCallId());
		dest.writeInt(getCallTime());
		dest.writeString(getCallUser());
	}
	
	@Keep
	public String getCallId() {
		return callId;
	}
	
	@Keep
	public String getCallUser() {
		return userId;
	}
	
	@Keep
	public int getCallTime() {
		return time;
	}

	@Override
	public void operationDone(Object done) {
		synchronized(block) {
			stored = true;
			block.notify();
		}
		
	}

	public final static Parcelable.Creator<WsServerCallIn> CREATOR = new Parcelable.Creator<WsServerCallIn>() {
		public WsServerCallIn createFromParcel(Parcel in) {
			return new WsServerCallIn(in);
        }
        public WsServerCallIn[] newArray(int size) {
            return new WsServerCallIn[size];
        }
	};
}
