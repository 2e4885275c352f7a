/*
 * Timeout error dialog that shares its title and body texts with ConnectionTimeoutError but
 * carries a DialogErrorCallback. The try-again button calls again() on that callback so the caller
 * can resend its request.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;
import com.quadaza.scade.ui.dialog.DialogErrorCallback;

public final class WsTimeout extends BaseDialogObject {

    final DialogErrorCallback callback;

    public WsTimeout(DialogErrorCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.error_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.internet_timeout),
                QuadaZaApplication.getContext().getResources().getString(R.string.try_again).toUpperCase(),
                null);
        this.callback = callback;

    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The constructor accepts a null callback, and this check keeps the button from throwing
        // in that case.
        if (callback != null) {
            callback.again();
        }
    }
}
