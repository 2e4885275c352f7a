// Stand-in for the VK SDK's VKServiceActivity (the SDK's sign-in service can't be had here): the
// sign-in screen of the stand-in account. It shows nothing: it signs in this install's stand-in
// account at once and finishes with RESULT_OK, handing the token back to the calling activity's
// onActivityResult (-> VKSdk.onActivityResult -> VKCallback.onResult).
// The account is a per-install random identity kept in the app's private preferences, so every
// sign-in on this install is the same account. The manifest must declare this activity.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;

public class VKServiceActivity extends Activity
{
    static final String EXTRA_TOKEN = "com.vk.sdk.access_token";
    static final String EXTRA_USER_ID = "com.vk.sdk.user_id";

    private static final String PREFS = "com.vk.sdk.standin.account";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (token == null || userId == null)
        {
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
                sb.append(String.format("%02x", b));
            token = sb.toString();
            // a positive id of 9 decimal digits
            userId = String.valueOf(100000000 + random.nextInt(900000000));
            prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USER_ID, userId).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, userId));
        finish();
    }
}
