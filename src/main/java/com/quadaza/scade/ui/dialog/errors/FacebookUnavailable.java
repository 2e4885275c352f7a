/*
 * Tells the user that a login provider is unavailable and offers a single try-again button.
 * Pressing it calls the supplied callback's again() so the caller can repeat its action; the texts
 * come from resources read at construction.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;
import com.quadaza.scade.ui.dialog.DialogErrorCallback;

public final class FacebookUnavailable extends BaseDialogObject {

    /**
     * Null is allowed here. With null, pressing the button makes no retry call.
     */
    final DialogErrorCallback callback;

    public FacebookUnavailable(DialogErrorCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.facebook_unavailable_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.facebook_unavailable_text),
                QuadaZaApplication.getContext().getResources().getString(R.string.try_again).toUpperCase(),
                null);
        this.callback = callback;

    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        if (callback != null) {
            callback.again();
        }
    }
}
