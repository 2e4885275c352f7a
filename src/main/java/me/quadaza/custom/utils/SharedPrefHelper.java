package me.quadaza.custom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to a private SharedPreferences file. Subclasses keep their own file and pass it to
 * the static helpers. The type is the class the key is declared with: String, Integer, Boolean,
 * Long, Float or Set (of Strings). Numbers are stored as the declared number type. A null value
 * removes the key, and an absent key reads as the caller's default, null included.
 */
public class SharedPrefHelper {

    /**
     * Default String value of an empty key.
     */
    public static final String DEFAULT_String = null;
    /**
     * Default Set value of an empty key.
     */
    public static final Set<String> DEFAULT_Hash = Collections.emptySet();

    protected SharedPrefHelper() {
    }

    protected static SharedPreferences getInstance(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    protected static void saveToSharedPref(SharedPreferences prefs, String key, Class<?> type, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (type == String.class) {
            editor.putString(key, value.toString());
        } else if (type == Integer.class) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == Long.class) {
            editor.putLong(key, ((Number) value).longValue());
        } else if (type == Float.class) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (Set.class.isAssignableFrom(type)) {
            editor.putStringSet(key, new HashSet<String>((Set<String>) value));
        } else {
            throw new IllegalArgumentException("unsupported preference type " + type + " for " + key);
        }
        editor.apply();
    }

    protected static Object getFromSharedPref(SharedPreferences prefs, String key, Class<?> type, Object defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        if (type == String.class) {
            return prefs.getString(key, null);
        } else if (type == Integer.class) {
            return prefs.getInt(key, 0);
        } else if (type == Boolean.class) {
            return prefs.getBoolean(key, false);
        } else if (type == Long.class) {
            return prefs.getLong(key, 0L);
        } else if (type == Float.class) {
            return prefs.getFloat(key, 0f);
        } else if (Set.class.isAssignableFrom(type)) {
            return new HashSet<String>(prefs.getStringSet(key, Collections.<String>emptySet()));
        }
        throw new IllegalArgumentException("unsupported preference type " + type + " for " + key);
    }
}
