/*
 * Listener through which a view reports which ViewOperation happened.
 */
package com.quadaza.scade.ui.view.callback;

public interface ViewOperationCallback {
    void operation(ViewOperation operation);
}
