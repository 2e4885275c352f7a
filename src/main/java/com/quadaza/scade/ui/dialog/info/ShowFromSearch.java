/*
 * Asks the user to confirm becoming visible in search again, with show and cancel buttons. Both
 * presses are passed to the caller's ButtonCallback through setNewButtonCallback.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class ShowFromSearch extends BaseDialogObject {

    public ShowFromSearch(MaterialDialog.ButtonCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.hide_header_out),
                QuadaZaApplication.getContext().getResources().getString(R.string.hide_text_out),
                QuadaZaApplication.getContext().getResources().getString(R.string.hide_show_button).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
        setNewButtonCallback(callback);
    }
}
