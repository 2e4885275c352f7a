/*
 * Base for requests whose reply is an array of users with timestamps: subclasses supply only the
 * path, the URL is the REST host plus that path, and parse stores the users and returns user id
 * and timestamp pairs in reply order.
 */
package me.quadaza.lib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
public abstract class ApiRestGetTimeList extends ApiRestBase {

    @Keep
    @KeepClassMembers
    public static class TimeItem {
        public String userId = null;
        public long time = 0;

        public TimeItem(String userId, long time) {
            this.userId = userId;
            this.time = time;
        }
    }

    @Keep
    public abstract String getPath();

    @Keep
    @Override
    protected String getURL() {
        // Overrides getURL instead of calling setURL, so no session parameter is added here; the
        // path has to carry any query itself.
        return CoreApiManager.getRestHost() + getPath();
    }

    @Keep
    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {

        return create(new JSONArray(rootStr));
    }

    protected ArrayList<TimeItem> create(JSONArray root) throws JSONException {
        ArrayList<TimeItem> list = new ArrayList<>(root.length());

        // All users are stored before the list is built, so they are already stored even if a
        // later element then fails to parse.
        CoreHashStore.addUserToDB(root);

        for (int i = 0; i < root.length(); i++) {
            JSONObject obj = root.getJSONObject(i);
            list.add(new TimeItem(JsonParser.getString(obj, "user_id"), JsonParser.getLong(obj, "timestamp")));
        }

        return list;
    }
}
