/*
 * Holds one chat contact (contact id, user id, one-message and invisible flags, unread counter)
 * and feeds it and its messages into CoreHashStore. Each JSON constructor passes message objects
 * to CoreHashStore.addMessage and then the contact to addContact; message count and last message
 * are read back from CoreHashStore by contact_id rather than stored here. update copies the flags
 * and counter from a newer instance while keeping the ids.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.ListCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public class ApiObjectContact extends __ApiObjectBase{

    public static final Parcelable.Creator<ApiObjectContact> CREATOR = new Parcelable.Creator<ApiObjectContact>() {
        @Override
        public ApiObjectContact createFromParcel(Parcel source) {
            return new ApiObjectContact(source);
        }

        @Override
        public ApiObjectContact[] newArray(int size) {
            return new ApiObjectContact[size];
        }
    };

    protected String contact_id;
    protected String userId;

    private boolean isForOneMessageOnly = false;
    private boolean invisible = false;
    private int unreadCounter = 0;

    /**
     * Reads in the same order writeToParcel writes; invisible is not part of the parcel, so it
     * stays false here.
     */
    public ApiObjectContact(Parcel parcel){
        contact_id = parcel.readString();
        userId = parcel.readString();
        isForOneMessageOnly = parcel.readInt() == 1;
        unreadCounter = parcel.readInt();
    }

    /**
     * Used by subclasses such as ApiObjectCall; the store receives the object before the subclass
     * constructor finishes setting its own fields.
     */
    protected ApiObjectContact(String contact_id, String userId){
        this.contact_id = contact_id;
        this.userId = userId;

        CoreHashStore.addContact(this);
    }

    public ApiObjectContact(JSONObject data) throws JSONException {
        // With null data every field keeps its default and nothing is handed to CoreHashStore.
        if(data != null) {
            contact_id = JsonParser.getString(data, "contact_id");
            userId = JsonParser.getString(data, "user_id");

            isForOneMessageOnly = JsonParser.getBoolean(data, "from_like");
            unreadCounter = JsonParser.getInt(data, "unread_counter");

            JSONArray history = JsonParser.getJsonArray(data, "history");
            // A "history" array takes priority: each element is added in index order and
            // "last_message" is then ignored.
            if (history != null) {
                for (int i = 0; i < history.length(); i++) {
                    CoreHashStore.addMessage(history.getJSONObject(i));
                }
            } else {
                // Any exception from reading or adding "last_message" is swallowed, so the contact
                // is still built and added below.
                try {
                    CoreHashStore.addMessage(JsonParser.getJsonObject(data, "last_message"));
                }catch (Exception e){}
            }
            CoreHashStore.addContact(this);
        }
    }

    /**
     * The user id comes from the caller rather than the JSON, and this is the only constructor
     * that reads "invisible".
     */
    public ApiObjectContact(JSONObject contact, String userId) throws JSONException {
        contact_id = JsonParser.getString(contact, "contact_id");
        this.userId = userId;

        isForOneMessageOnly = JsonParser.getBoolean(contact, "from_like");
        invisible = JsonParser.getBoolean(contact, "invisible");
        unreadCounter = JsonParser.getInt(contact, "unread_counter");

        // Unlike the history branch, this call is not wrapped in a try, so anything it throws
        // leaves the constructor and the contact is not added.
        CoreHashStore.addMessage(JsonParser.getJsonObject(contact, "last_message"));
        CoreHashStore.addContact(this);
    }

    public ApiObjectContact(JSONObject contact, String user, JSONObject message) throws JSONException {
        contact_id = JsonParser.getString(contact, "contact_id");
        userId = user;

        isForOneMessageOnly = JsonParser.getBoolean(contact, "from_like");
        unreadCounter = JsonParser.getInt(contact, "unread_counter");

        CoreHashStore.addMessage(message);
        CoreHashStore.addContact(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contact_id);
        dest.writeString(userId);
        dest.writeInt(isForOneMessageOnly ? 1:0);
        dest.writeInt(unreadCounter);
    }

    @Keep public final String getContact_id() {
        return contact_id;
    }

    @Keep public final String getUserId() {
        return userId;
    }

    @Keep public final int getCountMessages(){
        return CoreHashStore.getMessagesCountForContact(contact_id);
    }

    @Keep public final ApiObjectMessage getLastMessage(){
        // GET_LAST_ITEM selects the newest stored message for this contact_id.
        return CoreHashStore.getMessage(contact_id, CoreHashStore.GET_LAST_ITEM);
    }

    @Keep public final boolean isForOneMessageOnly(){
        return isForOneMessageOnly;
    }

    @Keep public final boolean isInvisible() {
        return invisible;
    }

    @Keep public final int getCounterUnreadMessages(){
        return unreadCounter;
    }

    /**
     * No bound is applied, so a negative count lowers the counter.
     */
    @Keep public final void incCounterUnreadMessages(int count){
        unreadCounter += count;
    }

    @Keep public final void decrCounterUnreadMessages(){
        // Floors at zero: a counter of 1 becomes 0, and 0 stays 0.
        if(unreadCounter > 0) {
            unreadCounter--;
        }
    }

    @Override
    public String toString() {
        return contact_id + addDivider() + userId;
    }

    @Override
    public void update(ListCheck newInfo) throws NoSuchMethodException {
        // The cast throws ClassCastException when newInfo is not a contact; contact_id and userId
        // are never replaced.
        ApiObjectContact newData = (ApiObjectContact) newInfo;

        isForOneMessageOnly = newData.isForOneMessageOnly();
        invisible = newData.isInvisible();
        unreadCounter = newData.getCounterUnreadMessages();
    }
}
