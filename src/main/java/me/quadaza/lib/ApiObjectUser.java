/*
 * Holds one user profile, built from a Parcel, from a server JSON object or from a database row
 * map, and written back to a Parcel or to table fields. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them. Badges live in a set in memory; in the database
 * they are one string joined with addDivider() and split on it when read back. The JSON
 * constructor also hands each photo to CoreHashStore and, if no photo could be read, queues a
 * deactivate update for the user's photos.
 */
package me.quadaza.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import me.quadaza.lib.base.UserType;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.database.table.Table_User_v2;
import me.quadaza.lib.database.update.Update_Photo_v2_deactivate;
import me.quadaza.lib.interfaces.ListCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public class ApiObjectUser extends __ApiObjectBase {
    private String name, userId, contactId, locationValue, timeStump, gender;
    private boolean isOnline, isVerified;
    /**
     * Starts as an empty set so the JSON and map constructors can add to it directly; the Parcel
     * constructor replaces it.
     */
    private HashSet<String> userBadges = new HashSet<>();
    private double distance = 1.;
    private int age = 100;
    private UserType type = UserType.User;
    /**
     * Constructor which using in Parcel.
     *
     * @param in
     */
    public ApiObjectUser(Parcel in) {
        // Read order must match writeToParcel: id, contact id, name, location, badge count and
        // badges, timestamp, gender, online and verified flags, distance, age, type name.
        userId = in.readString();
        contactId = in.readString();
        name = in.readString();
        locationValue = in.readString();
        userBadges = new HashSet<>();
        // The count comes before the badges so the loop knows how many strings follow; a count of
        // 2 reads the next two strings.
        int badgeCount = in.readInt();
        for (int i = 0; i < badgeCount; i++)
            userBadges.add(in.readString());
        timeStump = in.readString();
        gender = in.readString();
        // Flags travel as ints: 1 means true, any other value means false.
        isOnline = in.readInt() == 1;
        isVerified = in.readInt() == 1;
        distance = in.readDouble();
        age = in.readInt();
        // The type was written with name(), so valueOf restores the same constant; an unknown name
        // throws.
        type = UserType.valueOf(in.readString());
    }

    public ApiObjectUser(JSONObject in) throws JSONException {
        this.userId = JsonParser.getString(in, "user_id");
        this.contactId = JsonParser.getString(in, "contact_id");
        this.name = JsonParser.getString(in, "name");
        this.gender = JsonParser.getString(in, "gender");
        this.isOnline = JsonParser.getBoolean(in,"online");
        this.isVerified = JsonParser.getBoolean(in,"verified");
        this.age = JsonParser.getInt(in,"age");
        // The location text sits in a nested "location" object under the key "value".
        this.locationValue = JsonParser.getString(JsonParser.getJsonObject(in,"location"), "value");
        distance = JsonParser.getDouble(in,"distance");
        // A missing or unknown type falls back to User instead of failing the whole parse.
        try {
            type = UserType.valueOf(JsonParser.getString(in,"type"));
        } catch (Exception e) {
            e.printStackTrace();
            type = UserType.User;
        }
        // A missing "badge" array leaves the set empty.
        final JSONArray userBadgesArray = JsonParser.getJsonArray(in,"badge");
        if (userBadgesArray != null) for (int i = 0; i < userBadgesArray.length(); i++)
            userBadges.add(userBadgesArray.getString(i));
        this.timeStump = JsonParser.getString(in,"last_online");
        // Stays true unless either the array form or the single-object form of "photos" is read.
        boolean badPhoto = true;
        try {
            JSONArray arrayPhotos = JsonParser.getJsonArray(in,"photos");
            // A null array or a bad element throws here and falls through to the single-object
            // attempt; photos added before the failure stay added.
            for (int i = 0; i < arrayPhotos.length(); i++)
                CoreHashStore.addPhotoForWork(new ApiObjectPhoto(arrayPhotos.getJSONObject(i)), getUserId());
            badPhoto = false;
        } catch (Exception e_a) {
            // "photos" may come as a single object instead of an array
            try {
                CoreHashStore.addPhotoForWork(new ApiObjectPhoto(JsonParser.getJsonObject(in,"photos")), getUserId());
                badPhoto = false;
            } catch (Exception e_b) {
            }
        }
        // Reached only when neither form of "photos" could be read.
        if (badPhoto)
            lFactory.syncProcessing(new Update_Photo_v2_deactivate(getUserId()));
        // Both "0" and "null" mean the user is not a contact; isInContacts relies on this becoming
        // null.
        if (contactId != null && (contactId.equals("0") || contactId.equals("null")))
            contactId = null;
        if (name != null)
            name = name.trim().replace("\n", "");
    }

    /**
     * Reads by fixed positions in fl: 0 id, 1 name, 2 location, 3 badges, 4 timestamp, 5 gender, 6
     * online, 7 verified, 8 distance, 9 age, 10 type, 11 contact id; this differs from the list
     * order built by createListValues.
     */
    public ApiObjectUser(lField[] fl, HashMap<lField, Object> mMap) {
        userId = (String) mMap.get(fl[0]);
        name = (String) mMap.get(fl[1]);
        locationValue = (String) mMap.get(fl[2]);
        if (mMap.get(fl[3]) != null)
            Collections.addAll(userBadges, ((String) mMap.get(fl[3])).split(addDivider()));
        timeStump = (String) mMap.get(fl[4]);
        gender = (String) mMap.get(fl[5]);
        // Boolean.valueOf gives true only for "true" in any case; null or any other text gives
        // false.
        isOnline = Boolean.valueOf((String) mMap.get(fl[6]));
        isVerified = Boolean.valueOf((String) mMap.get(fl[7]));
        // Distance is stored as a Float, matching the narrowing in createListValues, and widened
        // back to double here.
        distance = (Float) mMap.get(fl[8]);
        age = (Integer) mMap.get(fl[9]);
        // An invalid or null type keeps the default User.
        try {
            type = UserType.valueOf((String) mMap.get(fl[10]));
        } catch (Exception e) {
        }
        contactId = (String) mMap.get(fl[11]);
        if (contactId != null && (contactId.equals("0") || contactId.equals("null")))
            contactId = null;
    }

    @Keep
    public final boolean isSupport() {
        return type == UserType.System;
    }

    @Keep
    public final void like() {
        // The request runs through build() without waiting for its result; the I_LIKED badge is
        // added locally at once.
        new ApiRestAddLike(getUserId()).build();
        userBadges.add("I_LIKED");
    }

    @Keep
    public final boolean checkBadge(String badge) {
        return userBadges.contains(badge);
    }

    @Override
    public void writeToParcel(Parcel d, int arg1) {
        d.writeString(getUserId());
        d.writeString(getContactId());
        d.writeString(getUserName());
        d.writeString(getUserLocationValue());
        int length = userBadges.size();
        d.writeInt(length);
        for (String userBadge : userBadges)
            d.writeString(userBadge);
        d.writeString(getUserTimeStump());
        d.writeString(gender);
        d.writeInt(isUserOnline() ? 1 : 0);
        d.writeInt(isVerified() ? 1 : 0);
        d.writeDouble(distance);
        d.writeInt(age);
        // Written with name() so the Parcel constructor can restore it with valueOf.
        d.writeString(type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void update(ListCheck o_new) throws NoSuchMethodException {
        ApiObjectUser nObj = (ApiObjectUser) o_new;
        this.name = nObj.getUserName();
        this.locationValue = nObj.getUserLocationValue();
        this.userBadges.clear();
        this.userBadges.addAll(nObj.userBadges);
        this.timeStump = nObj.getUserTimeStump();
        this.gender = nObj.gender;
        this.isVerified = nObj.isVerified();
        this.isOnline = nObj.isUserOnline();
        this.distance = nObj.getDistance();
        this.age = nObj.getAge();
    }

    /**
     * Lets Android recreate users from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ApiObjectUser> CREATOR = new Parcelable.Creator<ApiObjectUser>() {
        @Override
        public ApiObjectUser[] newArray(int size) {
            return new ApiObjectUser[size];
        }

        @Override
        public ApiObjectUser createFromParcel(Parcel source) {
            return new ApiObjectUser(source);
        }
    };

    @Override
    public String toString() {
        return getUserId() + addDivider() + getUserName();
    }

    @Keep
    final public String getUserId() {
        return userId;
    }

    @Keep
    final public String getContactId() {
        return contactId;
    }

    @Keep
    final public double getDistance() {
        return distance;
    }

    @Keep
    final public String getUserName() {
        return name;
    }

    @Keep
    final public String getUserLocationValue() {
        return locationValue;
    }

    @Keep
    final public String getUserTimeStump() {
        return timeStump;
    }

    @Keep
    final public boolean isUserFemale() {
        // Only the exact text "Female" counts; null or any other value gives false.
        return "Female".equals(gender);
    }

    @Keep
    final public boolean isUserOnline() {
        return isOnline;
    }

    @Keep
    final public boolean isVerified() {
        return isVerified;
    }

    @Keep
    final public boolean isInContacts() {
        return getContactId() != null;
    }

    @Keep
    final public int getAge() {
        return age;
    }

    @Override
    public ArrayList<lField> createListValues(lTable tableWithInfo) {
        // Joins the badges with the divider and no trailing one: {A, B} gives "A" + divider + "B",
        // an empty set gives "". The order follows HashSet iteration.
        final StringBuilder badges = new StringBuilder();
        final String[] keys = userBadges.toArray(new String[userBadges.size()]);
        int a = 0;
        for (String s : keys) {
            badges.append(s);
            // Adds a divider after every badge except the last.
            if (a++ < keys.length - 1)
                badges.append(addDivider());
        }
        ArrayList<lField> toRet = new ArrayList<>();
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.Name.name(), getUserName()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.UserType.name(), type.toString()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.UserId.name(), getUserId()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.ContactId.name(), getContactId()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.LocationValue.name(), getUserLocationValue()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.Badges.name(), badges.toString()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.TimeStump.name(), getUserTimeStump()));
        // The Female column stores the gender text itself, not a flag.
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.Female.name(), gender));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.OnlineStatus.name(), String.valueOf(isUserOnline())));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.VerifiedStatus.name(), String.valueOf(isVerified())));
        // Narrowed to float here; the map constructor casts it back as Float.
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.Distance.name(), (float) getDistance()));
        toRet.add(tableWithInfo.findAndFillFieldByName(Table_User_v2.Field.Age.name(), getAge()));
        return toRet;
    }
}
