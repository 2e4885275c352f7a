/*
 * Circular avatar showing the signed-in user's own photo with a new-likes counter, opening the
 * profile when tapped. Loading happens when the window becomes visible, and the imageSet flag
 * keeps it to once per visible period; hiding the window resets the flag and removes the click
 * listener, so the next show loads again.
 */
package com.quadaza.scade.ui.view.layout.avatar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.MyProfile;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.UserNowInCall;

import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;

public final class MyAvatarImage extends AvatarCircle implements View.OnClickListener {
    private boolean imageSet = false;

    public MyAvatarImage(Context context) {
        super(context);
    }

    public MyAvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAvatarImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (!imageSet) {
                try {
                    updateCounter();
                    setOnClickListener(this);
                    // If this throws, the error is only printed, and imageSet is still set below,
                    // so there is no retry until the window is hidden and shown again.
                    showPhotoByObject(WrapperInformationAboutMe.getAvatar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageSet = true;
            }
        } else {
            imageSet = false;
            setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // A non-null call state counts as an active call, so the profile opens through a dialog
        // instead of starting the activity directly.
        if (QuadaZaApplication.checkCallState() != null) {
            DialogManager.showDialog(new UserNowInCall(MyProfile.class));
        } else
            getContext().startActivity(new Intent(getContext(), MyProfile.class));
    }

    public void updateCounter() {
        // Public so callers can refresh the like count; it goes through updateIndex, which waits
        // for a measured width.
        updateIndex(CoreApiManager.getNewLikes());
    }
}
