/*
 * Checked exception signalling that no premium callback has been set.
 */
package me.quadaza.lib.exception;

import proguard.annotation.Keep;

@Keep
public class PremiumException extends Exception {

    public PremiumException() {
        super("No premium callback is setup");
    }

}
