/*
 * Square avatar whose processing hook scales each incoming bitmap to the view's measured width
 * through ApplicationUtils.scaleImage; everything else is inherited.
 */
package com.quadaza.scade.ui.view.layout.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.quadaza.scade.application.utils.ApplicationUtils;

public class AvatarSquare extends AvatarBase {

    public AvatarSquare(Context context) {
        super(context);
    }

    public AvatarSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Bitmap processing(Bitmap origin) {
        // Uses the width at the moment the bitmap arrives, so the scale follows the current
        // layout.
        return ApplicationUtils.scaleImage(getMeasuredWidth(), origin);
    }
}
