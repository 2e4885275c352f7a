/*
 * Represents one chat message, built from a parcel, as a local draft from sender, body and type,
 * or from a server JSON object. The JSON constructor fills every field and then hands the message
 * to CoreHashStore.addMessage. Read state is kept as a string compared with "Read", and direction
 * is derived from the sender through WrapperInformationAboutMe together with the SYSTEM type.
 * update overwrites ids, body, status and timestamp from a newer copy and clears uid.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.ListCheck;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

public final class ApiObjectMessage extends __ApiObjectBase {

    public static final Parcelable.Creator<ApiObjectMessage> CREATOR = new Parcelable.Creator<ApiObjectMessage>() {
        @Override public ApiObjectMessage createFromParcel(Parcel source) {
            return new ApiObjectMessage(source);
        }

        @Override public ApiObjectMessage[] newArray(int size) {
            return new ApiObjectMessage[size];
        }
    };

    @Keep @KeepClassMemberNames
    public enum MessageType{
        TEXT, PHOTO, LOGS, STICKER, VIDEO, LOCATION, SYSTEM;
        public static MessageType createFromText(String msg_type) {
            // Upper-casing lets "photo" map to PHOTO; a name that is not a constant throws
            // IllegalArgumentException and a null argument throws NullPointerException.
            return MessageType.valueOf(msg_type.toUpperCase());
        }
    }

    @Keep @KeepClassMemberNames
    public enum ReadType{
        ToMe, NotSend, Send, Read
    }

    /**
     * A draft built from sender, body and type keeps these placeholders, so its message_id and
     * contact_id stay "0" until setUid or update replaces them.
     */
    String message_id = "0";
    String contact_id = "0";
    String user_id_from = "0";
    String user_id_to = "";
    String read_status = "Unread";
    long timestamp = 0;

    String body;
    String uid;
    MessageType type = MessageType.TEXT;

    public ApiObjectMessage(Parcel parcel) {
        message_id = parcel.readString();
        contact_id = parcel.readString();
        user_id_from = parcel.readString();
        user_id_to = parcel.readString();
        body = parcel.readString();
        read_status = parcel.readString();
        timestamp = parcel.readLong();
        uid = parcel.readString();
        // Types travel by name, so renaming a constant makes older parcels fail in valueOf.
        type = MessageType.valueOf(parcel.readString());
    }

    public ApiObjectMessage(String user_id_from, String body, MessageType type) {
        this.user_id_from = user_id_from;
        this.body = body;
        this.type = type;
    }

    public ApiObjectMessage(JSONObject message) throws JSONException {
        message_id = JsonParser.getString(message, "msg_id");
        contact_id = JsonParser.getString(message, "contact_id");

        user_id_from = JsonParser.getString(message, "user_id_from");
        user_id_to = JsonParser.getString(message, "user_id_to");
        timestamp = JsonParser.getLong(message, "timestamp");
        uid = JsonParser.getString(message, "UID");

        body = JsonParser.getString(message, "msg_body");

        // The three-argument getString is passed "Unread", the same value as the field default.
        read_status = JsonParser.getString(message, "Unread", "read_status");
        // Any parse failure leaves type at its TEXT default instead of aborting the constructor.
        try {
            type = MessageType.createFromText(JsonParser.getString(message, "msg_type"));
        }catch (Exception e){}
        // Added to the store only after every field is set.
        CoreHashStore.addMessage(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message_id);
        dest.writeString(contact_id);
        dest.writeString(user_id_from);
        dest.writeString(user_id_to);

        dest.writeString(body);
        dest.writeString(read_status);
        dest.writeLong(timestamp);

        dest.writeString(uid);
        dest.writeString(type.name());
    }

    @Override
    public void update(ListCheck newInfo) throws NoSuchMethodException {
        // The cast throws ClassCastException for other types; type is not copied, and uid is reset
        // to null rather than taken from newData.
        ApiObjectMessage newData = (ApiObjectMessage) newInfo;

        message_id = newData.message_id;
        contact_id = newData.contact_id;
        user_id_from = newData.getUser_id_from();
        user_id_to = newData.user_id_to;
        body = newData.body;
        read_status = newData.read_status;
        timestamp = newData.timestamp;

        uid = null;
    }

    @Keep public String getContact_id() {
        return contact_id;
    }

    @Keep public String getMessage_id() {
        return message_id;
    }

    @Keep public String getUser_id_from() {
        return user_id_from;
    }

    @Keep public String getUser_id_to() {
        return user_id_to;
    }

    @Keep public long getTimestamp() {
        return timestamp;
    }

    @Keep public String getBody() {
        return body;
    }

    @Keep public boolean isRead() {
        // The comparison is exact and case-sensitive, and a null status counts as unread.
        return read_status != null && read_status.equals("Read");
    }

    @Keep public void read() {
        read_status = "Read";
    }

    @Keep public boolean isMessageFromMe() {
        return WrapperInformationAboutMe.isMe(user_id_from);
    }

    @Keep public boolean isMessageFromSystem() {
        return type == MessageType.SYSTEM;
    }

    @Keep public boolean isLog() {return type == MessageType.LOGS;}

    @Keep public boolean isMessageToMe() {
        // True only when the sender is not the current user and the type is not SYSTEM, so a LOGS
        // message from someone else counts as to me.
        return !isMessageFromMe() && !isMessageFromSystem();
    }

    @Keep public String getUid() {
        return uid;
    }

    /**
     * Sets message_id too, so toString and getMessage_id report the uid afterwards.
     */
    @Keep void setUid(String uid) {
        this.uid = uid;
        this.message_id = uid;
    }

    @Keep public MessageType getMessageType() {
        return type;
    }

    @Keep @Override public boolean asThis(String contactId) {
        // This compares against the contact id, not the message id. A null contactId throws.
        return contactId.equals(getContact_id());
    }

    @Override
    public String toString() {
        // A draft without a uid returns its "0" placeholder.
        return message_id;
    }
}
