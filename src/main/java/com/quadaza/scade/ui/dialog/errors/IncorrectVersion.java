/*
 * Makes the user update an outdated app. The single update button opens the app's store listing,
 * and onDismiss finishes the top activity. The class returns itself from getOnDismissListener, so
 * whatever attaches that listener gets onDismiss when the dialog closes.
 */
package com.quadaza.scade.ui.dialog.errors;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class IncorrectVersion extends BaseDialogObject implements DialogInterface.OnDismissListener {

    public IncorrectVersion() {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.old_version_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.old_version_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.update).toUpperCase(),
                null);
    }

    @Override
    public DialogInterface.OnDismissListener getOnDismissListener() {
        return this;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        try {
            // The market URI needs a store app to handle it. When none is installed,
            // ActivityNotFoundException is thrown and the catch opens the web listing instead.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.scade.us")));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.scade.us")));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on any dismissal, including after the update button has started the store. The
        // current top screen is closed either way.
        QuadaZaApplication.getTopActivity().finish();
    }



}
