/*
 * Tells the user they are below the required age. The privacy-policy button opens the policy page
 * in a browser, and the OK button is left to the base class's default handling; all texts come
 * from resources read at construction.
 */
package com.quadaza.scade.ui.dialog.errors;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class LessNecessaryYears extends BaseDialogObject {

    public LessNecessaryYears() {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.less_years),
                QuadaZaApplication.getContext().getResources().getString(R.string.less_years_body),
                QuadaZaApplication.getContext().getResources().getString(R.string.privacy_policy).toUpperCase(),
                QuadaZaApplication.getContext().getResources().getString(R.string.ok).toUpperCase());
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://www.service.example/privacy.php"));
        // NEW_TASK allows the start even when getContext() is not an activity context. Without the
        // flag, starting from such a context can fail.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(browserIntent);
    }

}
