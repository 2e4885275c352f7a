/*
 * Checked exception reporting that neither a session nor a secret token is stored.
 */
package me.quadaza.lib.exception;

import proguard.annotation.Keep;

@Keep
public class ImpossibleRestoreException extends Exception {

    public ImpossibleRestoreException() {
        super("No session or secret token stored. Please use auth by other option.");
    }

}
