/*
 * Reads and writes values in a private preferences file named common_pref, which is opened from
 * the application context on first use. The PrefTypes argument selects the typed put or get call,
 * and every access is logged with its key and value. Writes use apply, which updates the in-memory
 * copy at once and writes to disk in the background.
 */
package com.quadaza.scade.application.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadaza.scade.application.QuadaZaApplication;

public final class SharedPrefHelper {

    private static final String TAG = SharedPrefHelper.class.getSimpleName();

    /**
     * These are the defaults used when a caller passes a null default for int, long or float keys;
     * they are public and not final, so changing them affects later reads.
     */
    public static int DEF = -1;
    public static float DEF_F = -1;
    static SharedPreferences sharedPref = null;

    private static SharedPreferences getInstance() {
        if (sharedPref == null) {
            sharedPref = QuadaZaApplication.getContext().getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        }
        return sharedPref;
    }

    /**
     * Synchronized, so writes from different threads build and apply their edits one at a time.
     */
    protected synchronized static void saveToSharedPref(String key, PrefTypes type, Object value) {
        SharedPreferences.Editor editor = getInstance().edit();
        // The value is turned into text before the switch so it can go into the log line.
        String valueText = value.toString();
        switch (type) {
            case STR:
                editor.putString(key, (String) value);
                break;
            case INT:
                editor.putInt(key, (Integer) value);
                break;
            case BOOL:
                editor.putBoolean(key, (Boolean) value);
                break;
            case LONG:
                editor.putLong(key, (Long) value);
                break;
            case FLOAT:
                editor.putFloat(key, (Float) value);
                break;
        }

        Log.i(TAG, "set " + key + " " + valueText);
        editor.apply();
    }

    protected static Object getFromSharedPref(String key, PrefTypes type, Object defValue) {
        SharedPreferences prefs = getInstance();
        Object o = null;
        switch (type) {
            case STR:
                // With a null default, strings fall back to "", ints to DEF (-1), booleans to
                // false, longs to DEF widened to -1L, and floats to DEF_F.
                o = prefs.getString(key, defValue != null ? (String) defValue : "");
                break;
            case INT:
                o = prefs.getInt(key, defValue != null ? (Integer)defValue : DEF);
                break;
            case BOOL:
                o = prefs.getBoolean(key, defValue != null ? (Boolean)defValue : false);
                break;
            case LONG:
                o = prefs.getLong(key, defValue != null ? (Long)defValue : DEF);
                break;
            case FLOAT:
                o = prefs.getFloat(key, defValue != null ? (Float)defValue : DEF_F);
                break;
        }
        Log.i(TAG, "get " + key + " " + o.toString());
        return o;
    }
}
