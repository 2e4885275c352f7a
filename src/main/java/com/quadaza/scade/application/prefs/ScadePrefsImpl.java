/*
 * Static bridge that holds one SharedPreferences file, named by the app_name string, and forwards
 * ScadePref reads and writes to the inherited helper methods along with it. init must run before
 * any ScadePref access, because instance stays null until then.
 */
package com.quadaza.scade.application.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadaza.scade.R;

import proguard.annotation.Keep;

public final class ScadePrefsImpl extends me.quadaza.custom.utils.SharedPrefHelper {

    private static SharedPreferences instance = null;

    public static void init(Context cx) {
        instance = getInstance(cx, cx.getResources().getString(R.string.app_name));
    }

    @Keep
    public static void saveToSharedPref(String key, Class<?> type, Object value) {
        saveToSharedPref(instance, key, type, value);
    }

    @Keep
    public static Object getFromSharedPref(String key, Class<?> type, Object defValue) {
        return getFromSharedPref(instance, key, type, defValue);
    }
}
