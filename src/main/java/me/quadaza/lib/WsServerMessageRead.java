/*
 * Handles a message-read event for one contact and message id. fromMe is true when the event's
 * sender id equals the user id saved in ME. The constructor first removes the temporary entry with
 * this message id through lFactory, then marks the stored message read in CoreHashStore. asThis
 * lets callers match the event against a contact id, and the parcel keeps the two ids and the
 * flag.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.delete.Delete_Tmp_Message_by_Id;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class WsServerMessageRead extends __ApiObjectBase {

	String contact_id, msg_id;
	boolean fromMe;
	
	public WsServerMessageRead(JSONObject o) throws JSONException, InterruptedException {
		contact_id = JsonParser.getString(o, "contact_id");
		msg_id = JsonParser.getString(o, "msg_id");
		fromMe = ApiPref.ME.getStr("").equals(JsonParser.getString(o, "user_id_from"));
		lFactory.syncProcessing(new Delete_Tmp_Message_by_Id(msg_id));
		// If CoreHashStore has no such message, or marking it read fails, the exception is dropped
		// so the event is still built.
		try {
			CoreHashStore.getMessage(contact_id, msg_id).read();
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Reads contact_id, msg_id then fromMe, matching writeToParcel.
	 */
	public WsServerMessageRead(Parcel in) {
		contact_id = in.readString();
		msg_id = in.readString();
		fromMe = in.readInt() != 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getContactId());
		dest.writeString(getMessageId());
		// The boolean is stored as 1 or 0, and the parcel constructor reads any nonzero value as
		// true.
		dest.writeInt(isFromMe() ? 1 : 0);
	}
	
	@Keep
	public String getContactId() {
		return contact_id;
	}
	
	@Keep
	public String getMessageId() {
		return msg_id;
	}
	
	@Keep
	public boolean isFromMe() {
		return fromMe;
	}
	
	@Keep
	@Override
	public boolean asThis(String contactId) {
		// Matches when the given id equals this event's contact id; a null argument gives false.
		return getContactId().equals(contactId);
	}
	
	public final static Parcelable.Creator<WsServerMessageRead> CREATOR = new Parcelable.Creator<WsServerMessageRead>() {
		public WsServerMessageRead createFromParcel(Parcel in) {
			return new WsServerMessageRead(in);
        }
        public WsServerMessageRead[] newArray(int size) {
            return new WsServerMessageRead[size];
        }
	};
}
