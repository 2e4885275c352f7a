/*
 * Confirmation dialog for ending a call. The body is the caller-given text, then a space, then a
 * fixed resource sentence; for example, data "X" gives "X " followed by that sentence. Both button
 * presses go to the supplied ButtonCallback.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class AbortCalling extends BaseDialogObject {

    public AbortCalling(String data, MaterialDialog.ButtonCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.abort_calling),
                data + " " + QuadaZaApplication.getContext().getResources().getString(R.string.abort_calling_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.end_call).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
        setNewButtonCallback(callback);
    }
}
