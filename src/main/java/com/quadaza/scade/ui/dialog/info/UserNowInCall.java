/*
 * Warns that a call is in progress before another screen opens. Ending the call sends a cancel
 * request built from the current call state and then starts the activity class given to the
 * constructor; cancel is left to the base class.
 */
package com.quadaza.scade.ui.dialog.info;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

import me.quadaza.lib.ApiWsClientCallCancel;

public final class UserNowInCall extends BaseDialogObject {

    final Class<?> cls;

    public UserNowInCall(Class<?> cls) {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.abort_calling),
                QuadaZaApplication.getContext().getResources().getString(R.string.abort_calling_body_2),
                QuadaZaApplication.getContext().getResources().getString(R.string.end_call).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.cancel).toUpperCase());
        this.cls = cls;

    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The cancel request is sent before the new activity starts, so the call-state
        // cancellation goes out first.
        new ApiWsClientCallCancel(QuadaZaApplication.checkCallState()).send();
        getContext().startActivity(new Intent(getContext(), cls));
    }
}
