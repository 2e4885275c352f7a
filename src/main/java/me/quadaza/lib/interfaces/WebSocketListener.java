package me.quadaza.lib.interfaces;

import me.quadaza.lib.base.__ApiObjectBase;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Every member is kept for ProGuard, so implementations still match after shrinking.
 */
@Keep
@KeepClassMembers
public interface WebSocketListener {

    /**
     * Websocket connect
     */
    void opened();

    /**
     * New message
     *
     * @param object income object
     */
    void income(__ApiObjectBase object);

    /**
     * Disconnect with server
     */
    void closed();

    /**
     * Error
     *
     * @param type on what error appeared
     */
    void error(WsErrorType type);

    @Keep
    @KeepClassMemberNames
    enum WsErrorType {
        /**
         * TimeOut is the only error type passed to error() so far.
         */
        TimeOut,
    }

}
