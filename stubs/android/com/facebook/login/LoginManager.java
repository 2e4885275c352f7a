// Stand-in for the Facebook SDK's LoginManager (the SDK and its sign-in service can't be had here).
// logInWithReadPermissions records the pending sign-in and starts the stand-in sign-in activity
// (com.facebook.FacebookActivity) for a result; the calling activity's onActivityResult hands the
// result to its CallbackManager, which reaches the FacebookCallback registered here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * pendingPermissions marks the one sign-in in flight: logInWithReadPermissions sets it, and the
 * first result clears it, so a later result finds it null and returns false without calling the
 * callback.
 */
public class LoginManager
{
    private static LoginManager instance;

    private List<String> pendingPermissions;

    LoginManager()
    {
    }

    public static synchronized LoginManager getInstance()
    {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback()
                {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data)
                    {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        pendingPermissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(pendingPermissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * The stand-in keeps no session of its own beyond a sign-in in flight, which is dropped.
     */
    public synchronized void logOut()
    {
        // Unlike the Facebook SDK, whose logOut clears the current access token and profile, this
        // stub only forgets a sign-in in flight.
        pendingPermissions = null;
    }

    synchronized boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        if (pendingPermissions == null)
            return false;
        pendingPermissions = null;

        if (resultCode == Activity.RESULT_CANCELED)
        {
            if (callback != null)
                callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null)
        {
            if (callback != null)
                callback.onError(new FacebookException("Login failed: no token in the result"));
            return true;
        }
        ArrayList<String> granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                granted == null ? new HashSet<String>() : new HashSet<String>(granted));
        if (callback != null)
            callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
