/*
 * Error dialog for a server response that could not be parsed, with a single OK button. It
 * overrides no handlers, so all button behaviour comes from BaseDialogObject.
 */
package com.quadaza.scade.ui.dialog.errors;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

public final class RestParsingError extends BaseDialogObject {

    public RestParsingError() {
        super(QuadaZaApplication.getContext().getResources().getString(R.string.error_header),
                QuadaZaApplication.getContext().getResources().getString(R.string.rest_parsing),
                QuadaZaApplication.getContext().getResources().getString(R.string.ok).toUpperCase(),
                null);
    }
}
