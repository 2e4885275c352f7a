/*
 * Models a call event tied to a chat contact: it extends the contact data with a call id, a time
 * value and a CallState. An instance comes from a parcel, from a JSON event whose "type" names the
 * state and whose "data" object holds "time", or from ids supplied locally, which start in
 * call_accepted. Parcels carry the contact fields first and then time, the state ordinal and the
 * call id, so the parcel constructor must read in that same order.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

public final class ApiObjectCall extends ApiObjectContact{

    public static final Parcelable.Creator<ApiObjectCall> CREATOR = new Parcelable.Creator<ApiObjectCall>() {
        @Override
        public ApiObjectCall createFromParcel(Parcel source) {
            return new ApiObjectCall(source);
        }

        @Override
        public ApiObjectCall[] newArray(int size) {
            return new ApiObjectCall[size];
        }
    };

    @Keep @KeepClassMemberNames
    public enum CallState{
        /**
         * Constant names must match the JSON "type" string exactly, and their ordinals are written
         * to parcels, so reordering them changes how stored parcels decode.
         */
        no_call, call_accepted, time_over, one_message_for_like
    }

    private String callId = null;
    private int time = 0;
    private CallState state = CallState.no_call;

    public ApiObjectCall(Parcel parcel) {
        super(parcel);
        time = parcel.readInt();
        // The ordinal is used as an array index, e.g. 3 maps back to one_message_for_like; an
        // index outside the constants throws ArrayIndexOutOfBoundsException.
        state = CallState.values()[parcel.readInt()];
        callId = parcel.readString();
    }

    public ApiObjectCall(JSONObject startPoint) throws JSONException {
        super(startPoint);
        // valueOf is case-sensitive and throws IllegalArgumentException for any name that is not a
        // constant; callId is left null on this path.
        state = CallState.valueOf(JsonParser.getString(startPoint, "type"));
        JSONObject info = JsonParser.getJsonObject(startPoint, "data");
        time = JsonParser.getInt(info, "time");
    }

    public ApiObjectCall(String contact_id, String user_id, String callId, int time) throws JSONException {
        // The superclass constructor hands this object to CoreHashStore.addContact before callId,
        // time and state are assigned here.
        super(contact_id, user_id);
        this.callId = callId;
        this.time = time;
        this.state = CallState.call_accepted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(time);
        dest.writeInt(state.ordinal());
        dest.writeString(callId);
    }

    @Keep
    public String getCallId() {
        return callId;
    }

    @Keep
    public int getTime() {
        return time;
    }

    @Keep
    public CallState getState() {
        return state;
    }

    @Keep
    public boolean tryFromLikes(){
        return state == CallState.one_message_for_like;
    }
}
