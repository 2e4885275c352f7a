/*
 * Builds a permission dialog from the application context's string resources, the two button
 * labels upper-cased, and passes the caller's callback on to the base dialog.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class PermissionUnableRequest extends BaseDialogObject {

    /**
     * Like PermissionRequest, but the positive button reads open settings. buttonCallback handles
     * both presses, since nothing is overridden.
     */
    public PermissionUnableRequest(MaterialDialog.ButtonCallback buttonCallback) {
        // The texts go in the same order as in PermissionRequest; only the body and the positive
        // label differ.
        super(QuadaZaApplication.getContext().getResources().getString(R.string.permision_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.permision_unable_request_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.open_settings).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.exit).toUpperCase());
        // Runs after the texts are set, since the base constructor must come first.
        setNewButtonCallback(buttonCallback);
    }

}
