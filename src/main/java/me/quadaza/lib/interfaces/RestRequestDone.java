package me.quadaza.lib.interfaces;

import me.quadaza.lib.base.ApiRestAnswer;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * type is a raw Enum, so one callback serves every operation enum; check it before reading answer.
 */
@Keep
@KeepClassMembers
public interface RestRequestDone {

    /**
     * Callback rest after operation complete
     *
     * @param type operation type
     * @param answer answer object
     */
    void restOperationDone(Enum type, ApiRestAnswer answer);

}
