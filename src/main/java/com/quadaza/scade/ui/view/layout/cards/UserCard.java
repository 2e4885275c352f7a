/*
 * Base card view showing one user: a square avatar, a "likes me" marker and a profile info block,
 * with rounded white corners. Child views are bound in onFinishInflate, so calls that use them are
 * valid only after inflation. installUser asks CoreApiManager for the user with the card as the
 * callback, and loadComplete then updates the marker and the avatar on the main thread. Subclasses
 * extend loadComplete to fill in the rest of the card.
 */
package com.quadaza.scade.ui.view.layout.cards;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.quadaza.scade.R;
import com.quadaza.scade.loader.UserBadge;
import com.quadaza.scade.ui.view.callback.ViewOperation;
import com.quadaza.scade.ui.view.callback.ViewOperationCallback;
import com.quadaza.scade.ui.view.layout.ProfileInfo;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.interfaces.LoadDataDone;

public class UserCard extends CardView implements ViewOperationCallback, LoadDataDone {

    protected AvatarSquare image;
    private View likeMeTopView;
    protected ProfileInfo profileInfo;

    public UserCard(Context context) {
        super(context);
        init();
    }

    public UserCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setRadius(getResources().getDimensionPixelSize(R.dimen.corner));
        // Disables the padding CardView adds to keep content from overlapping the rounded corners.
        setPreventCornerOverlap(false);
        setCardBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (AvatarSquare) findViewById(R.id.avatar);
        likeMeTopView = findViewById(R.id.likeMeTopView);
        // Hidden until data or a LIKE operation shows it.
        likeMeTopView.setVisibility(GONE);
        profileInfo = (ProfileInfo) findViewById(R.id.ProfileDataContent);
    }

    public void setOnClickToImage(OnClickListener callback) {
        // Only works after onFinishInflate has bound image.
        image.setOnClickListener(callback);
    }

    @Override
    public void operation(ViewOperation operation) {
        // Only LIKE is handled; it shows the marker without reloading the user, and other
        // operations are ignored.
        switch (operation) {
            case LIKE: {
                likeMeTopView.setVisibility(VISIBLE);
            } break;
        }
    }

    public void installUser(String userId) {
        // The result comes back through loadComplete, possibly off the main thread.
        CoreApiManager.getUser(userId, this);
    }

    @Override
    public void loadComplete(Object data) {
        final ApiObjectUser user = (ApiObjectUser)data;
        // Null data, such as a failed load, leaves the card unchanged.
        if (user != null) {
            UiMain.workInMainThread(new Runnable() {
                @Override
                public void run() {
                    likeMeTopView.setVisibility(UserBadge.I_LIKED.checkThisBadge(user) ? VISIBLE : GONE);
                    // The gender default is set before loading the default photo, so it serves as
                    // the fallback if the photo does not load.
                    image.defaultPhotoFor(user.isUserFemale());
                    image.showPhotoByObject(CoreApiManager.getDefaultPhoto(user.getUserId()));
                }
            });
        }

    }
}
