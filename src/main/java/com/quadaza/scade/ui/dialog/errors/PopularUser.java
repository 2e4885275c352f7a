/*
 * Offers popular users an activation. The activate button opens the SuperX screen at its Hot page,
 * and cancel is left to the base class; the texts are read from resources when the object is
 * built.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.SuperX;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class PopularUser extends BaseDialogObject {

    public PopularUser() {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.popular_user_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.popular_user_bodyr),
                QuadaZaApplication.getContext().getResources().getString(R.string.activate).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // SuperX's static starter picks the page from the PagePower value, so this dialog needs no
        // context of its own to navigate.
        SuperX.startWithPosition(SuperX.PagePower.Hot);
    }
}
