/*
 * Explains a missing permission and offers try-again and exit buttons. The caller's ButtonCallback
 * receives both presses, so the caller decides whether to ask again or leave.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class PermissionRequest extends BaseDialogObject {

    public PermissionRequest(MaterialDialog.ButtonCallback buttonCallback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.permision_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.permision_request_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.try_again).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.exit).toUpperCase());
        setNewButtonCallback(buttonCallback);
    }
}
