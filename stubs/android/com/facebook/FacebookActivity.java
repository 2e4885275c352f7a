// Stand-in for the Facebook SDK's FacebookActivity (the SDK and its sign-in service can't be had
// here): the sign-in screen of the stand-in account. It shows nothing: it signs in this install's
// stand-in account at once and finishes with RESULT_OK, handing the token back to the calling
// activity's onActivityResult (-> CallbackManager -> FacebookCallback.onSuccess).
// The account is a per-install random identity kept in the app's private preferences, so every
// sign-in on this install is the same account. The manifest must declare this activity.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayList;

public class FacebookActivity extends Activity
{
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_USER_ID = "com.facebook.login.user_id";

    private static final String PREFS = "com.facebook.standin.account";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);

        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (token == null || userId == null)
        {
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder("EAA");
            for (byte b : bytes)
                sb.append(String.format("%02x", b));
            token = sb.toString();
            // 15 decimal digits, not starting with 0
            userId = String.valueOf(100000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USER_ID, userId).apply();
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, token);
        data.putExtra(EXTRA_USER_ID, userId);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null ? new ArrayList<String>() : permissions);
        setResult(RESULT_OK, data);
        finish();
    }
}
