/*
 * Keeps one process-wide SharedPreferences file in a static field and routes static save and load
 * calls to the base class methods with that file.
 */
package me.quadaza.lib;

import android.content.Context;
import android.content.SharedPreferences;

import me.quadaza.custom.utils.SharedPrefHelper;

import proguard.annotation.Keep;

final class ApiSharedPrefHelper extends SharedPrefHelper {
    private static SharedPreferences instance = null;

    /**
     * init must run before either helper, since until then instance is null and is passed on as it
     * is.
     */
    public static void init(Context context) {
        instance = getInstance(context, "mr_lero_common_core");
    }

    @Keep
    public static void saveToSharedPref(String key, Class<?> clazz, Object value) {
        saveToSharedPref(instance, key, clazz, value);
    }

    @Keep
    public static Object getFromSharedPref(String key, Class<?> clazz, Object defaultValue) {
        return getFromSharedPref(instance, key, clazz, defaultValue);
    }
}
