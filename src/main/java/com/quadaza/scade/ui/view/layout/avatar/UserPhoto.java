/*
 * Wraps a square avatar and a yellow frame view in a RelativeLayout and shows the frame when the
 * item is selected. The frame is added after the avatar, so it draws on top. The photo acts as the
 * avatar's loading callback: selection is shown at once only when an image is already set, and
 * otherwise done applies the stored selected state when the load finishes.
 */
package com.quadaza.scade.ui.view.layout.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadaza.scade.R;

import me.quadaza.custom.ui.widget.AvatarLoading;
import me.quadaza.lib.ApiObjectPhoto;

public final class UserPhoto extends RelativeLayout implements AvatarLoading {
    private AvatarSquare avatar;
    private View selection;

    public UserPhoto(Context context) {
        super(context);
        init(context);
    }

    public UserPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserPhoto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        avatar = new AvatarSquare(context);
        avatar.setCallback(this);
        addView(avatar);

        selection = new View(context);
        selection.setBackgroundResource(R.drawable.shape_rect_yellow_frame);
        selection.setVisibility(GONE);
        addView(selection);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (avatar.isImageSetup()) {
            selection.setVisibility(selected ? VISIBLE : GONE);
        }
    }

    @Override
    public void done(Bitmap bitmap) {
        // Applies the selection that may have been set while the image was still loading.
        selection.setVisibility(isSelected() ? VISIBLE : GONE);
    }

    public void show(boolean female, ApiObjectPhoto data) {
        // The default is chosen before loading starts, so the avatar has a gender fallback if the
        // photo is missing.
        avatar.defaultPhotoFor(female);
        avatar.showPhotoByObject(data);
    }

    public void showDefault() {
        avatar.showDefault();
    }
}
