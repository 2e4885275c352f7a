/*
 * Holds the user ids from a server "users" event. The JSON constructor passes the whole array to
 * CoreHashStore.addUserToDB and keeps the list it returns, and the update subclass later edits
 * that same list. The list is written to and read from a parcel as a string list.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public class WsServerDrnUserList extends __ApiObjectBase {

	ArrayList<String> newUsers = new ArrayList<String>();
	
	public WsServerDrnUserList(Parcel in) {
		in.readStringList(newUsers);
	}
	
	public WsServerDrnUserList(JSONObject o) throws JSONException, InterruptedException {
		JSONArray users = JsonParser.getJsonArray(o, "users");
		// Without a "users" array the list stays the empty one created at the field, so getUsers
		// returns an empty list.
		if(users != null) {
			newUsers = CoreHashStore.addUserToDB(users);
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(newUsers);
	}

	@Keep
	public final ArrayList<String> getUsers() {
		return newUsers;
	}

	public final static Parcelable.Creator<WsServerDrnUserList> CREATOR = new Parcelable.Creator<WsServerDrnUserList>() {
		public WsServerDrnUserList createFromParcel(Parcel in) {
			return new WsServerDrnUserList(in);
        }
        public WsServerDrnUserList[] newArray(int size) {
            return new WsServerDrnUserList[size];
        }
	};
}
