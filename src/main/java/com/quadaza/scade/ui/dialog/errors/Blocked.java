/*
 * Builds a two-button dialog for a blocked account, with all texts read from string resources
 * through the application context when the object is built. The positive button opens the terms
 * page in a browser, and the negative button goes to an application-wide toast helper.
 */
package com.quadaza.scade.ui.dialog.errors;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class Blocked extends BaseDialogObject {

    public Blocked() {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.blocked_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.blocked_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.terms_and_privacy).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.write_to_support).toUpperCase());
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://service.example/terms.php"));
        // NEW_TASK lets the browser start even when getContext() is not an activity context.
        // Without the flag, a start from a non-activity context can fail.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(browserIntent);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        QuadaZaApplication.showNotImplementedToast();
    }

}
