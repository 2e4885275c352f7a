/*
 * Static helpers for the stored login state. Each provider's token is kept in a ScadePref string,
 * where a non-empty value means that provider is logged in, and AUTH_PRIMARY_NAME holds the name
 * of an AuthType constant. A Facebook AccessToken is saved by writing it into a Parcel and storing
 * the marshalled bytes as hex, and getFbAccessToken reverses those steps. resetLogin clears all of
 * this and logs out of each supported SDK.
 */
package com.quadaza.scade.application.prefs.auth;

import android.content.res.Resources;
import android.os.Parcel;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import me.quadaza.custom.utils.Crypto;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.AuthType;

public final class LoginType {

    public static AuthType getAuthType() {
        String storedName = ScadePref.AUTH_PRIMARY_NAME.getStr("");
        // An empty name becomes null, and valueOf throws on null or on an unknown name; the
        // exception is swallowed, so the method returns null in both cases.
        if (storedName.equals(""))
            storedName = null;
        AuthType authType = null;
        try {
            authType = AuthType.valueOf(storedName);
        } catch (Exception ex) {
        }
        return authType;
    }

    public static boolean isVkAuth() {
        return !ScadePref.VK_TOKEN.getStr("").equals("");
    }

    public static boolean isFbAuth() {
        return !ScadePref.FB_TOKEN.getStr("").equals("");
    }

    public static boolean isInstAuth(){
        return !ScadePref.INST_TOKEN.getStr("").equals("");
    }

    public static void setVkAuthType(VKAccessToken token) {
        ScadePref.VK_TOKEN.set(token.accessToken);
    }

    public static void setFbAuthType(AccessToken token) {
        // A Parcel from obtain must be returned with recycle once the bytes have been copied out.
        Parcel parcel = Parcel.obtain();
        token.writeToParcel(parcel, 0);
        ScadePref.FB_TOKEN.set(Crypto.hex(parcel.marshall()));
        parcel.recycle();
    }

    public static AccessToken getFbAccessToken() {
        Parcel parcel = Parcel.obtain();
        byte[] bb = Crypto.hexStringToByteArray(ScadePref.FB_TOKEN.getStr());
        parcel.unmarshall(bb, 0, bb.length);
        // unmarshall leaves the position at the end of the data, so it is rewound here so that
        // createFromParcel reads from the first byte.
        parcel.setDataPosition(0);
        return AccessToken.CREATOR.createFromParcel(parcel);
    }

    public static void resetLogin() {
        QuadaZaApplication.resetCallState();
        // The keys are set to empty strings rather than removed; the is*Auth checks and
        // getAuthType treat an empty value as logged out.
        ScadePref.FB_TOKEN.set("");
        ScadePref.VK_TOKEN.set("");
        ScadePref.INST_TOKEN.set("");
        ScadePref.AUTH_PRIMARY_NAME.set("");

        if (CoreApiManager.isVkSupported())
            VKSdk.logout();
        if (CoreApiManager.isFacebookSupported())
            LoginManager.getInstance().logOut();
    }

    public static String createNameFromAuthType(AuthType type) {
        String name = null;
        Resources res = QuadaZaApplication.getContext().getResources();
        // Any AuthType other than these three leaves name null.
        switch (type) {
            case Instagram:
                name = res.getString(R.string.add_photo_inst);
                break;

            case VK:
                name = res.getString(R.string.add_photo_vk);
                break;

            case Facebook:
                name = res.getString(R.string.add_photo_fb);
                break;
        }
        return name;
    }
}
