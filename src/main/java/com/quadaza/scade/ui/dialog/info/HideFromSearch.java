/*
 * Asks the user to confirm hiding from search, with hide and cancel buttons. Both presses are
 * handed to the caller's ButtonCallback through setNewButtonCallback, so the decision logic stays
 * with the caller.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class HideFromSearch extends BaseDialogObject {

    public HideFromSearch(MaterialDialog.ButtonCallback callback) {

        super(QuadaZaApplication.getContext().getResources().getString(R.string.hide_header_in),
                QuadaZaApplication.getContext().getResources().getString(R.string.hide_text_in),
                QuadaZaApplication.getContext().getResources().getString(R.string.hide_hide_button).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
        setNewButtonCallback(callback);
    }
}
