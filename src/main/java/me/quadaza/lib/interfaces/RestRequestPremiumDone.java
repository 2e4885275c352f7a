package me.quadaza.lib.interfaces;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Both type and object are untyped, so receivers must check and cast them.
 */
@Keep
@KeepClassMembers
public interface RestRequestPremiumDone {

    /**
     * Ready premium
     *
     * @param type operation type
     * @param object answer object
     */
    void premiumDone(Enum type, Object object);

}
