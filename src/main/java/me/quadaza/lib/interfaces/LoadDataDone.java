/*
 * Callback invoked when loading finishes, receiving the loaded result as an untyped Object.
 */
package me.quadaza.lib.interfaces;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface LoadDataDone {

    /**
     * Loading complete
     */
    void loadComplete(Object object);

}
