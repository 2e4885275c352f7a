/*
 * Lists the complaint kinds a user can pick, each tied to a string resource whose localized text
 * getStr looks up in the given Resources.
 */
package com.quadaza.scade.application.consts;

import android.content.res.Resources;

import com.quadaza.scade.R;

public enum Complaint {
    Photo(R.string.call_complaint_photo),
    Spam(R.string.call_complaint_spam),
    Other(R.string.call_complaint_other),
    ;

    private final int resId;

    Complaint(int id) {
        resId = id;
    }

    public String getStr(Resources res) {
        return res.getString(resId);
    }
}
