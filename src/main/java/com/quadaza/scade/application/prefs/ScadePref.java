/*
 * Typed preference keys. Each constant uses its name as the storage key and carries a value class,
 * and set and get pass both to ScadePrefsImpl, so ScadePrefsImpl.init must have run first. The
 * typed getters cast the returned Object to a wrapper type, so the getter a caller uses has to
 * match the constant's value class. The no-argument getters default to null for strings, 0 for
 * numbers and false for booleans.
 */
package com.quadaza.scade.application.prefs;


@SuppressWarnings("unused")
public enum ScadePref {
    //String
    SUB_TOKEN(String.class),
    SUB_ORDER_ID(String.class),

    //Boolean
    PRO(Boolean.class),
    IS_FIRST_LAUNCH(Boolean.class),
    PUSH_DISABLE(Boolean.class),
    PUSH_SOUND(Boolean.class),
    PUSH_VIBRATION(Boolean.class),
    TIPS_FIRST_START(Boolean.class),
    DISTANCE_IN_MI(Boolean.class),

    LAST_ZOOM(Float.class),

    //Int
    RATING(Integer.class),
    STICKERS_VERSION(Integer.class),
    STICKERS_H(Integer.class),

    //Long
    LAST_TIME_USERS_LIKE(Long.class),

    //String
    STICKER_CONFIG_PATH(String.class),
    AUTH_PRIMARY_NAME(String.class),
    INST_TOKEN(String.class),
    FB_TOKEN(String.class),
    VK_TOKEN(String.class),
    STICKERS(String.class),
    STICKERS_HOST(String.class),
    ;

    @SuppressWarnings("unused")
    private final Class<?> type;

    ScadePref(Class type) {
        this.type = type;
    }

    /**
     * Package-private; the value class is sent to the helper with every read and write.
     */
    Class<?> getType() {
        return type;
    }

    /**
     * Removes the stored value, so later reads return the caller's default, as on a new install.
     */
    public void reset() {
        set(null);
    }

    public void set(Object value) {
        ScadePrefsImpl.saveToSharedPref(name(), getType(), value);
    }

    /**
     * Private; callers go through the typed getters below, which choose the default.
     */
    private Object get(Object defValue) {
        return ScadePrefsImpl.getFromSharedPref(name(), getType(), defValue);
    }

    @SuppressWarnings("unused")
    public String getStr() {
        return (String) get(null);
    }

    @SuppressWarnings("unused")
    public String getStr(String defValue) {
        return (String) get(defValue);
    }

    public Integer getInt() {
        // The literal 0 boxes to Integer, which matches the cast.
        return (Integer) get(0);
    }

    public Integer getInt(int defValue) {
        return (Integer) get(defValue);
    }

    public Boolean getBool() {
        return (Boolean) get(false);
    }

    public Boolean getBool(boolean defValue) {
        return (Boolean) get(defValue);
    }

    public Long getLong() {
        // 0l is a long literal, so the default boxes to Long and the cast holds.
        return (Long) get(0l);
    }

    @SuppressWarnings("unused")
    public Long getLong(long defValue) {
        return (Long) get(defValue);
    }

    public Float getFloat() {
        // 0f boxes to Float, so the default matches the cast.
        return (Float) get(0f);
    }

    @SuppressWarnings("unused")
    public Float getFloat(float defValue) {
        return (Float) get(defValue);
    }
}
