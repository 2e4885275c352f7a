package com.quadaza.scade.ui.view.callback;

/**
 * Setup data for a call entry that also reports whether the call was dismissed.
 */
public interface SetupDataFarCall extends SetupData {
    /**
     * return whether the call has been dismissed
     */
    boolean isDismissedCall();
}
