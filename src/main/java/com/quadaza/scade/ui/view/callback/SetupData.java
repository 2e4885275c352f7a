package com.quadaza.scade.ui.view.callback;

/**
 * Supplies a view with a layout object and a string value.
 */
public interface SetupData {
    /**
     * return object to set in some layout
     */
    Object getLayoutObject();

    String getObject();

}
