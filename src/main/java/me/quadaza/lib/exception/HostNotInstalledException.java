/*
 * Checked exception raised when no host is configured; the flag selects websocket or rest for the
 * message.
 */
package me.quadaza.lib.exception;

import proguard.annotation.Keep;

@Keep
public class HostNotInstalledException extends Exception {

    public HostNotInstalledException(boolean isWebSocket) {
        super("No " + (isWebSocket ? "websocket" : "rest") + " host installed. Please add meta-data.");
    }

}
