/*
 * Checked exception signalling that the current user lacks premium.
 */
package me.quadaza.lib.exception;

import proguard.annotation.Keep;

@Keep
public class NoPremiumException extends Exception {

    public NoPremiumException() {
        super("You're not premium user");
    }

}
