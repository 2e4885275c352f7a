/*
 * Parses an accepted-call event into an ApiObjectCall, and blocks the constructing thread until
 * CoreHashStore reports that the user data in the same JSON has been stored.
 * CoreHashStore.addUserToDB gets this object as its callback; operationDone then sets the stored
 * flag and wakes the waiting constructor. Both sides lock the shared block monitor from the base
 * class. Only the call is written to a parcel.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerCallAccepted extends __ApiObjectBase implements lFactoryOperationCallback{

	final ApiObjectCall call;
	private boolean stored;
	
	public WsServerCallAccepted(JSONObject o) throws Exception {
		// Holding block across the store call and the wait means another thread's operationDone
		// cannot notify before the wait starts. The loop on stored covers a callback that already
		// ran on this thread, and a spurious wakeup.
		synchronized(block) {
			call = new ApiObjectCall(
				JsonParser.getString(o, "contact_id"),
				CoreHashStore.addUserToDB(o, this),
				JsonParser.getString(o, "call_id"),
				JsonParser.getInt(o, "time")
				);
			while (!stored) block.wait();
		}
	}
	
	/**
	 * Rebuilds the event from a parcel without touching the store or waiting.
	 */
	public WsServerCallAccepted(Parcel i) {
		call = i.readParcelable(ApiObjectCall.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeParcelable(call, flags);
	}
	
	@Keep
	public ApiObjectCall getCall() {
		return call;
	}

	@Override
	public void operationDone(Object done) {
		synchronized(block) {
			stored = true;
			block.notify();
		}
		
	}

	public final static Parcelable.Creator<WsServerCallAccepted> CREATOR = new Parcelable.Creator<WsServerCallAccepted>() {
		public WsServerCallAccepted createFromParcel(Parcel in) {
			return new WsServerCallAccepted(in);
        }
        public WsServerCallAccepted[] newArray(int size) {
            return new WsServerCallAccepted[size];
        }
	};
}
