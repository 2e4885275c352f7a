/*
 * Confirms logout, using the logout string as both the title and the positive label, plus a cancel
 * button. Both presses go to the caller's ButtonCallback, which performs or skips the logout.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class LogoutConfirm extends BaseDialogObject {

    public LogoutConfirm(MaterialDialog.ButtonCallback callback) {

        super(QuadaZaApplication.getContext().getResources().getString(R.string.logout),
                QuadaZaApplication.getContext().getResources().getString(R.string.exit_confirm),
                QuadaZaApplication.getContext().getResources().getString(R.string.logout).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
        setNewButtonCallback(callback);
    }
}
