/*
 * Adds a drawn index overlay to the avatar widget from __AvatarBase and gives subclasses shared
 * helpers for the default photo, fixed images and clearing. The Index object is set up in every
 * constructor, drawn over the children after each dispatchDraw, and fed new values through
 * updateIndex or setIndexWithVioletColor. Both setters need the measured width, so before layout
 * they request a layout and retry every 100 ms until a width exists.
 */
package com.quadaza.scade.ui.view.layout.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quadaza.scade.R;
import com.quadaza.scade.ui.view.utils.Index;

import me.quadaza.custom.ui.widget.__AvatarBase;

public abstract class AvatarBase extends __AvatarBase {

    protected Index index = new Index();

    public AvatarBase(Context context) {
        super(context);
        init(context);
    }

    public AvatarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Clears the will-not-draw flag so the view still takes part in the drawing pass.
        setWillNotDraw(false);
        index.init(context);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Children are drawn first, so the index appears on top of the avatar image.
        super.dispatchDraw(canvas);
        index.draw(canvas);
    }

    public void setIndexWithVioletColor(final boolean color) {
        // not measured yet: retry once the view has a width
        if (this.getMeasuredWidth() <= 0) {
            requestLayout();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIndexWithVioletColor(color);
                }
            }, 100);
        } else {
            // The boolean becomes 1 or 0, and postInvalidate lets this run from any thread.
            index.setVioletColor(color ? 1 : 0, getMeasuredWidth());
            postInvalidate();
        }
    }

    public final void updateIndex(final int idx) {
        if (this.getMeasuredWidth() <= 0) {
            requestLayout();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIndex(idx);
                }
            }, 100);
        } else {
            index.setData(idx, getMeasuredWidth());
            postInvalidate();
        }
    }

    public void setupResIdForImage(int resId) {
        this.setVisibility(View.VISIBLE);
        setImageResource(resId);
        // A zero-duration fade to alpha 1 makes the image visible at once, undoing any earlier
        // fade.
        animate().alpha(1).setDuration(0).start();
    }

    public final void defaultPhotoFor(boolean female) {
        setDefaultPhotoId(
                female ? R.drawable.avatar_female : R.drawable.avatar_male
        );
    }

    public final void removeBitmap() {
        // Cancels any pending Glide load for this view before clearing it, so a late load does not
        // paint the bitmap back.
        Glide.clear(this);
        setImageBitmap(null);
    }

    @Override
    public void showDefault() {
        super.showDefault();
        // Any default id other than the male drawable, including the female one, gets the female
        // label.
        path = defaultPhotoId == R.drawable.avatar_male ?
                "Default male avatar" :
                "Default female avatar";
    }
}
