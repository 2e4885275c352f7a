/*
 * Holds one photo record (id, URL, default flag) built from a database row map, a JSON object or a
 * parcel. createListValues turns it back into Table_Photo_v2 fields, storing the default flag as
 * "true" or "false", the same string form the row-map constructor and the parcel read parse with
 * Boolean.valueOf.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.database.table.Table_Photo_v2;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class ApiObjectPhoto extends __ApiObjectBase {

    public static final Parcelable.Creator<ApiObjectPhoto> CREATOR = new Parcelable.Creator<ApiObjectPhoto>() {
        @Override
        public ApiObjectPhoto createFromParcel(Parcel source) {
            return new ApiObjectPhoto(source);
        }

        @Override
        public ApiObjectPhoto[] newArray(int size) {
            return new ApiObjectPhoto[size];
        }
    };

    private String photoId;
    private String photoUrl;
    private boolean isDefault;

    /**
     * Fields are positional: [0] id, [1] URL, and an optional [2] default flag; with only two
     * fields the photo counts as default. Each value must be a String or the cast throws
     * ClassCastException.
     */
    public ApiObjectPhoto(lField[] fields, HashMap<lField, Object> response){
        photoId = (String) response.get(fields[0]);
        photoUrl = (String) response.get(fields[1]);

        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        isDefault = (fields.length > 2) ? Boolean.valueOf((String) response.get(fields[2])) : true;
    }

    public ApiObjectPhoto(JSONObject photo) throws JSONException {
        photoId = JsonParser.getString(photo, "photo_id");
        photoUrl = JsonParser.getString(photo, "url");

        isDefault = JsonParser.getBoolean(photo, "default");
    }

    public ApiObjectPhoto(Parcel parcel) {
        photoId = parcel.readString();
        photoUrl = parcel.readString();
        // Reads back the string written by writeToParcel; any value other than "true" in any case
        // decodes as false.
        isDefault = Boolean.valueOf(parcel.readString());
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(photoUrl);
        dest.writeString(isDefault + "");
    }

    @Override public String toString() {
        return photoId;
    }

    @Keep public String getPhotoId() {
        return photoId;
    }

    @Keep public String getPhotoUrl() {
        return photoUrl;
    }

    @Keep public boolean isDefaultPhoto() {
        return isDefault;
    }

    @Keep public void setNewDefault(boolean anotherDefault) {
        isDefault = anotherDefault;
    }

    /**
     * Activated is always filled with 1, so every photo written through this list is marked active
     * regardless of its other fields.
     */
    @Override public ArrayList<lField> createListValues(lTable table) {
        ArrayList<lField> values = new ArrayList<>();

        values.add(table.findAndFillFieldByName(Table_Photo_v2.Field.Activated.name(), 1));
        values.add(table.findAndFillFieldByName(Table_Photo_v2.Field.PhotoId.name(), getPhotoId()));
        values.add(table.findAndFillFieldByName(Table_Photo_v2.Field.PhotoUrl.name(), getPhotoUrl()));
        values.add(table.findAndFillFieldByName(Table_Photo_v2.Field.DefaultFlag.name(), String.valueOf(isDefaultPhoto())));

        return values;
    }
}
