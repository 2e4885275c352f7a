/*
 * List dialog titled with the operation string that holds one item, remove. The selection reaches
 * the caller's ListCallback, so position 0 means remove.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class ListOperation extends BaseDialogObject {


    public ListOperation(MaterialDialog.ListCallback callback) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.operation));
        addItem(QuadaZaApplication.getContext().getResources().getString(R.string.operation_remove));
        setNewListCallback(callback);
    }
}
