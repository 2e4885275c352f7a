// Stand-in for the VK SDK's VKSdk (the SDK's sign-in service can't be had here). login starts the
// stand-in sign-in activity (VKServiceActivity) for a result; onActivityResult turns that result
// into a VKAccessToken for the callback and keeps it (in the app's private preferences) as the
// current session, which the stand-in VKRequest needs; logout ends the session.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vk.sdk.api.VKError;

public class VKSdk
{
    /** Request code of the stand-in sign-in activity. */
    public static final int VK_SDK_REQUEST_CODE = 0xf2e1;

    private static final String PREFS = "com.vk.sdk.standin.session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    private static Context context;
    private static VKAccessToken currentToken;
    private static boolean loginPending;

    private VKSdk()
    {
    }

    /**
     * Restores the session kept by a previous run.
     */
    public static synchronized void initialize(Context ctx)
    {
        context = ctx.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        currentToken = token == null ? null : new VKAccessToken(token, prefs.getString(KEY_USER_ID, null));
    }

    /**
     * The stand-in account grants every scope asked for.
     */
    public static synchronized void login(Activity activity, String... scope)
    {
        loginPending = true;
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), VK_SDK_REQUEST_CODE);
    }

    /**
     * Returns false when the result is not one of a sign-in started by login.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback)
    {
        VKAccessToken token;
        synchronized (VKSdk.class)
        {
            if (requestCode != VK_SDK_REQUEST_CODE || !loginPending)
                return false;
            loginPending = false;
            String accessToken = data == null ? null : data.getStringExtra(VKServiceActivity.EXTRA_TOKEN);
            if (resultCode != Activity.RESULT_OK || accessToken == null)
            {
                token = null;
            } else
            {
                token = new VKAccessToken(accessToken, data.getStringExtra(VKServiceActivity.EXTRA_USER_ID));
                setCurrentToken(token);
            }
        }
        if (callback != null)
        {
            if (token != null)
                callback.onResult(token);
            else
                callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }

    public static synchronized void logout()
    {
        setCurrentToken(null);
    }

    /** The token of the current session, or null. */
    public static synchronized VKAccessToken getAccessToken()
    {
        return currentToken;
    }

    private static void setCurrentToken(VKAccessToken token)
    {
        currentToken = token;
        if (context != null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if (token == null)
                editor.remove(KEY_TOKEN).remove(KEY_USER_ID);
            else
                editor.putString(KEY_TOKEN, token.accessToken).putString(KEY_USER_ID, token.userId);
            editor.apply();
        }
    }
}
