/*
 * Static helpers read typed values from a JSONObject without letting a null object or missing key
 * reach the caller. Each getter starts from a default and replaces it only when the key exists,
 * and any JSONException is logged through ApiLogWriter instead of being thrown. The int, float and
 * double readers go through getString with "0" as the default and then parse that text.
 */
package me.quadaza.lib;

import me.quadaza.custom.utils.ApiLogWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

    // =========================== STATIC STRING SECTION ===============================
    public static String getString(JSONObject json, String defString, String key) {
        String ret = defString;
        if (json != null && json.has(key)) {
            try {
                ret = json.getString(key);
            } catch (JSONException e) {
                ApiLogWriter.exceptionToFile("JsonParser:getString", e);
            }
        }
        // A key holding JSON null reads back as the text "null", so both that and a null result
        // fall back to defString; e.g. {"name":null} with default "x" gives "x".
        if (ret == null || ret.equals("null")) {
            ret = defString;
        }
        return ret;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, null, key);
    }

    // =========================== STATIC LONG LONG SECTION ===============================
    public static long getLong(JSONObject json, String key) {
        // A null json, a missing key or a value that can't be read as a long all give 0.
        long ret = 0;
        if (json != null && json.has(key)) {
            try {
                ret = json.getLong(key);
            } catch (JSONException e) {
                ApiLogWriter.exceptionToFile("JsonParser:getLong", e);
            }
        }
        return ret;
    }


    // ===========================STATIC INT SECTION ===============================
    public static int getInt(JSONObject json, int defaultValue, String key) {
        // Missing or null values become "0", so 0 stands for absent and returns defaultValue; e.g.
        // {"age":"25"} gives 25, while {} and {"age":0} both give defaultValue.
        int ret = Integer.valueOf(getString(json, "0", key));
        return ret == 0 ? defaultValue : ret;
    }

    public static int getInt(JSONObject json, String key) {
        // Unlike the overload above, a stored 0 and an absent key both return 0.
        return Integer.valueOf(getString(json, "0", key));
    }

    //=========================== STATIC ДРУГИЕ PRIMITIVE SECTION ===============================
    public static float getFloat(JSONObject json, String key) {
        // With the same "0" fallback as getInt, a missing key parses to 0.0f.
        return Float.valueOf(getString(json, "0", key));
    }

    public static double getDouble(JSONObject json, String key) {
        return Double.valueOf(getString(json, "0", key));
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // An absent key or an unreadable value gives false.
        boolean ret = false;
        if (json != null && json.has(key)) {
            try {
                ret = json.getBoolean(key);
            } catch (JSONException e) {
                ApiLogWriter.exceptionToFile("JsonParser:getBoolean", e);
            }
        }
        return ret;
    }

    // =========================== STATIC DОПОЛНИТЕЛЬНО SECTION ===============================
    public static JSONObject getJsonObject(JSONObject json, String key) {
        // Gives null when the key is missing or doesn't hold an object, so callers must check.
        JSONObject ret = null;
        if (json != null && json.has(key)) {
            try {
                ret = json.getJSONObject(key);
            } catch (JSONException e) {
                ApiLogWriter.exceptionToFile("JsonParser:getJsonObject", e);
            }
        }
        return ret;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        // Gives null when the key is missing or doesn't hold an array.
        JSONArray ret = null;
        if (json != null && json.has(key)) {
            try {
                ret = json.getJSONArray(key);
            } catch (JSONException e) {
                ApiLogWriter.exceptionToFile("JsonParser:getJsonArray", e);
            }
        }
        return ret;
    }

    /**
     * Unlike the getters, json must not be null, and a JSONException goes to the caller.
     */
    public static void putObject(JSONObject json, String key, Object value) throws JSONException {
        json.put(key, value);
    }
}
