// Stand-in for the Facebook SDK's AccessToken (the SDK and its sign-in service can't be had here):
// the token of the stand-in account that com.facebook.login.LoginManager signs in, parcelable so
// that the app can store it.
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken implements Parcelable
{
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String userId, Set<String> permissions)
    {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public String getToken()
    {
        return token;
    }

    public String getUserId()
    {
        return userId;
    }

    @Override
    public String toString()
    {
        return "{AccessToken token:" + (token == null ? "null" : "ACCESS_TOKEN_REMOVED") + " permissions:" + permissions + "}";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeStringList(new ArrayList<String>(permissions));
    }

    /**
     * A parcel without a token (e.g. an empty one) gives null: there is no token to rebuild.
     */
    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>()
    {
        @Override
        public AccessToken createFromParcel(Parcel source)
        {
            String token = source.readString();
            if (token == null)
                return null;
            String userId = source.readString();
            List<String> permissions = new ArrayList<String>();
            source.readStringList(permissions);
            return new AccessToken(token, userId, new HashSet<String>(permissions));
        }

        @Override
        public AccessToken[] newArray(int size)
        {
            return new AccessToken[size];
        }
    };
}
