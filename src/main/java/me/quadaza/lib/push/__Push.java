/*
 * Base of every push type, holding the id that each subclass derives from its payload.
 */
package me.quadaza.lib.push;

import proguard.annotation.Keep;

@Keep
public abstract class __Push {

    private String id = null;

    protected __Push(String id) {
        this.id = id;
    }

    @Keep
    public String getPushId() {
        return id;
    }
}
