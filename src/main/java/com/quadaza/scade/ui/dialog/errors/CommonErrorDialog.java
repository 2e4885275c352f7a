/*
 * Shows a server error message taken from an ApiObjectError, under a generic error title with a
 * single OK button. A callback can be passed so that pressing OK lets the caller retry.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;
import com.quadaza.scade.ui.dialog.DialogErrorCallback;

import me.quadaza.lib.ApiObjectError;

public class CommonErrorDialog extends BaseDialogObject {

    /**
     * This may be null when the one-argument constructor is used. In that case OK triggers nothing
     * in this class.
     */
    final DialogErrorCallback callback;

    public CommonErrorDialog(ApiObjectError data, DialogErrorCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.error_header),
                data.getError(),
                QuadaZaApplication.getContext().getResources().getString(R.string.ok).toUpperCase(),
                null);
        this.callback = callback;

    }

    public CommonErrorDialog(ApiObjectError data) {
        this(data, null);
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        if (callback != null) {
            callback.again();
        }
    }

}
