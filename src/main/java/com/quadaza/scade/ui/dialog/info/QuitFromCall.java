/*
 * Three-button prompt for leaving a call. Quit-and-report opens a ReportInCall list that uses the
 * same ListCallback, quit calls that callback directly, and continue is left to the base class.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;
import com.quadaza.scade.ui.dialog.DialogManager;

public final class QuitFromCall extends BaseDialogObject {

    final MaterialDialog.ListCallback callback;

    public QuitFromCall(MaterialDialog.ListCallback callback) {

        // The body is null, so only the title and the buttons carry text. The fifth string is the
        // continue label.
        super(QuadaZaApplication.getContext().getResources().getString(R.string.quit_conversation),
                null,
                QuadaZaApplication.getContext().getResources().getString(R.string.quit_and_report).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.quit).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.continue_action).toUpperCase());
        this.callback = callback;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        DialogManager.showDialog(new ReportInCall(callback));
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        // A plain quit is signalled as position 0 with a null view and null text, so the callback
        // must accept nulls. Position 0 can also be the first report reason from ReportInCall, and
        // only the null text tells the two apart.
        callback.onSelection(null, null, 0, null);

    }
}
