/*
 * Error dialog for a connection timeout with a single try-again button. onPositive is not
 * overridden here, so pressing the button does only what BaseDialogObject does by default, and no
 * retry callback is made.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class ConnectionTimeoutError extends BaseDialogObject {

    public ConnectionTimeoutError() {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.error_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.internet_timeout),
                QuadaZaApplication.getContext().getResources().getString(R.string.try_again).toUpperCase(),
                null);
    }
}
