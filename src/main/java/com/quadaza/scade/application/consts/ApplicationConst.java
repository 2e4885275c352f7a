/*
 * Holds app-wide constants: the minimum user age, the platform's long animation duration, and the
 * permission scopes requested at login for two social SDKs.
 */
package com.quadaza.scade.application.consts;

import com.quadaza.scade.application.QuadaZaApplication;

import java.util.Arrays;
import java.util.List;

public final class ApplicationConst {
    public static final int MIN_AGE = 18;//18+

    /**
     * This is read once when the class initializes, so the application context must already exist
     * the first time this class is touched.
     */
    public static final int ANIMATION_TIME = QuadaZaApplication.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);
    public static final String[] vkScope =  new String[]{"friends", "photos", "offline"};
    public static final List<String> fbScope = Arrays.asList("user_friends", "email", "user_birthday", "user_photos");
}
