/*
 * Text view that shows a verified icon as its left compound drawable when told the name is
 * verified, and no icon otherwise.
 */
package com.quadaza.scade.ui.view.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.quadaza.scade.R;

public class VerifyWithNameTextView extends CustomTextView {

    public VerifyWithNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyWithNameTextView(Context context) {
        super(context);
    }

    public VerifyWithNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setVerifyChange(boolean isVerify) {
        // A resource id of 0 means no drawable, so passing false clears the icon; the other three
        // sides are always left empty.
        setCompoundDrawablesWithIntrinsicBounds(isVerify ? R.mipmap.ic_verified : 0, 0, 0, 0);
        invalidate();
    }
}
