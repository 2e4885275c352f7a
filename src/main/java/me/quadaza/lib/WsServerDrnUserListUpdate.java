/*
 * Extends the user-list event with removals. After the parent has stored the "users" entries and
 * collected their ids, each id in the "remove" array takes its first match out of that list. The
 * parcel form is the parent's, so only the resulting list travels.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WsServerDrnUserListUpdate extends WsServerDrnUserList {

	public WsServerDrnUserListUpdate(Parcel in) {
		super(in);
	}
	
	public WsServerDrnUserListUpdate(JSONObject o) throws JSONException, InterruptedException {
		super(o);
		JSONArray removed = JsonParser.getJsonArray(o, "remove");
		if(removed != null) {
			for(int i=0; i<removed.length(); i++) {
				String uid = removed.getString(i);
				// Breaking right after remove ends the for-each before it touches the changed list
				// again. Each "remove" entry takes out only one copy of a repeated id; for
				// example, users [a, b] with remove [a] leaves [b].
				for(String user : newUsers) {
					if(user.equals(uid)) {
						newUsers.remove(user);
						break;
					}
				}
			}
		}
	}

	public final static Parcelable.Creator<WsServerDrnUserListUpdate> CREATOR = new Parcelable.Creator<WsServerDrnUserListUpdate>() {
		public WsServerDrnUserListUpdate createFromParcel(Parcel in) {
			return new WsServerDrnUserListUpdate(in);
        }
        public WsServerDrnUserListUpdate[] newArray(int size) {
            return new WsServerDrnUserListUpdate[size];
        }
	};
}
