/*
 * Lists the keys kept in shared preferences, each paired with the class of its value. set and get
 * pass the constant's name and that class to ApiSharedPrefHelper; the typed getters cast what
 * comes back, and the getters without an argument fall back to the per-type default constants.
 * reset writes the default that matches the key's class.
 */
package me.quadaza.lib;

import java.util.HashSet;
import java.util.Set;

enum ApiPref {

    PUSH_REG_ID(String.class),		STARS_COUNT(Integer.class),
    ME(String.class),				UNREAD_MESSAGES(Integer.class),
    HIDDEN(Boolean.class),			SUBSCRIBE_EXPIRED(Long.class),
    LIKE_USERS(String.class),		LIKES(Integer.class), NEW_LIKES(Integer.class),
    LAST_LAT(String.class),			LAST_LON(String.class),
    UNICAL_STR(String.class),		SESSION(String.class),
    SECRET(String.class),
    // SEARCH FILTERS
    FILTER_EXIST(Set.class),
    FILTER_FEMALE(Boolean.class),
    FILTER_MALE(Boolean.class),
    FILTER_DISTANCE(Float.class),
    FILTER_AGE_FROM(Integer.class),
    FILTER_AGE_TO(Integer.class);

    /**
     * Default String value of an empty key in SharedPreferences.
     */
    private static final String DEFAULT_String = null;
    /**
     * Default Integer value of an empty key in SharedPreferences.
     */
    private static final int DEFAULT_Integer = 0;
    /**
     * Default Boolean value of an empty key in SharedPreferences.
     */
    private static final boolean DEFAULT_Boolean = false;
    /**
     * Default Long value of an empty key in SharedPreferences.
     */
    private static final long DEFAULT_Long = 0L;
    /**
     * Default Float value of an empty key in SharedPreferences.
     */
    private static final float DEFAULT_Float = 0.0f;
    /**
     * Default HashSet<String> value of an empty key in SharedPreferences.
     */
    private static final HashSet<String> DEFAULT_Hash = new HashSet<String>();
    /**
     * Type of data storage preferences.
     */
    private final Class<?> type;

    private ApiPref(Class type) {
        this.type = type;
    }

    Class<?> getType() {
        return type;
    }

    public void set(Object value) {
        // The stored key is the constant's name, so renaming a constant moves its value to a new
        // key.
        ApiSharedPrefHelper.saveToSharedPref(name(), getType(), value);
    }

    public Object get(Object defValue) {
        return ApiSharedPrefHelper.getFromSharedPref(name(), getType(), defValue);
    }

    public void reset() {
        // Picks the default by the declared class: UNREAD_MESSAGES (Integer) becomes 0, ME
        // (String) becomes null.
        if (type.equals(String.class))
            set(DEFAULT_String);
        else if (type.equals(Integer.class))
            set(DEFAULT_Integer);
        else if (type.equals(Boolean.class))
            set(DEFAULT_Boolean);
        else if (type.equals(Long.class))
            set(DEFAULT_Long);
        else if (type.equals(Float.class))
            set(DEFAULT_Float);
        else if (type.equals(Set.class))
            set(DEFAULT_Hash);
    }

    public String getStr() {
        return getStr(DEFAULT_String);
    }

    public String getStr(String defValue) {
        // The cast fails with ClassCastException if the stored object is of another class.
        return (String) get(defValue);
    }

    public Integer getInt() {
        return getInt(DEFAULT_Integer);
    }

    public Integer getInt(int defValue) {
        return (Integer) get(defValue);
    }

    public Boolean getBool() {
        return getBool(DEFAULT_Boolean);
    }

    public Boolean getBool(boolean defValue) {
        return (Boolean) get(defValue);
    }

    public Long getLong() {
        return getLong(DEFAULT_Long);
    }

    public Long getLong(long defValue) {
        return (Long) get(defValue);
    }

    public Float getFloat() {
        return getFloat(DEFAULT_Float);
    }

    public Float getFloat(float defValue) {
        return (Float) get(defValue);
    }

    public Set<String> getSet() {
        // Has no overload with a caller default; it always passes the shared empty set.
        return (Set<String>) get(DEFAULT_Hash);
    }
}
