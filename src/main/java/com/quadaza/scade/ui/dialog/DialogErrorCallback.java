/*
 * A single-method callback that DialogManager.showError hands to some error dialogs, which may
 * invoke again().
 */
package com.quadaza.scade.ui.dialog;

public interface DialogErrorCallback {
  void again();
}
