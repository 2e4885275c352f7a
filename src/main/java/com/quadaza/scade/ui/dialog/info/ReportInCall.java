/*
 * List of report reasons with one item per ContactCancelReason constant, in declaration order and
 * labelled by its name. The chosen position reaches the ListCallback and matches the enum ordinal.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

import me.quadaza.lib.base.ContactCancelReason;

public final class ReportInCall extends BaseDialogObject {

    public ReportInCall(MaterialDialog.ListCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.report));
        setNewListCallback(callback);
        for (ContactCancelReason reason : ContactCancelReason.values()) {
            addItem(reason.name());
        }

    }

}
