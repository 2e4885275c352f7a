package me.quadaza.lib.interfaces;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * update throws the checked NoSuchMethodException, so every caller must catch or declare it.
 */
@Keep
@KeepClassMembers
public interface ListCheck {

    /**
     * Set callback for update view changes
     *
     * @param object object
     */
    void update(ListCheck object) throws NoSuchMethodException;

}
