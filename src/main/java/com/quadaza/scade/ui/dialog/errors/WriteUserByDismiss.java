/*
 * Offers an activation before messaging a user. The activate button opens SuperX at its Message
 * page, and cancel falls back to the base class. All four texts are resource strings read through
 * the application context when the object is built, with button labels upper-cased in the default
 * locale.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.SuperX;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class WriteUserByDismiss extends BaseDialogObject {

    final String userId;

    public WriteUserByDismiss(String userId) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.write_user_by_dismiss_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.write_user_by_dismiss_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.activate).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
        this.userId = userId;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
       SuperX.startWithPosition(SuperX.PagePower.Message);
    }
}
