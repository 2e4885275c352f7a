/*
 * Card for the photo board that adds a like button to the shared UserCard layout. After inflation
 * it finds the like button and registers the card as its callback. When user data arrives, the
 * base class first sets the avatar and liked marker; then, on the main thread, this class sets up
 * the like button with the user's id and liked badge, fills the profile info, and sets the user's
 * time stamp.
 */
package com.quadaza.scade.ui.view.layout.cards;

import android.content.Context;
import android.util.AttributeSet;

import com.quadaza.scade.R;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.loader.UserBadge;
import com.quadaza.scade.ui.view.ImageView.LikePhotoButton;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectUser;

public final class PhotoBoardUserCard extends UserCard {

    private LikePhotoButton likeMe;

    public PhotoBoardUserCard(Context context) {
        super(context);
        init(context);
    }

    public PhotoBoardUserCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoBoardUserCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The fixed id lets this card be found by id within its parent.
        setId(R.id.rating_user_card);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        likeMe = (LikePhotoButton) findViewById(R.id.like_me);
        // The button exists only once inflation is done, so this must happen here and not in the
        // constructor.
        likeMe.setLikePhotoCallback(this);
    }

    @Override
    public void loadComplete(Object data) {
        // The base call sets the avatar and liked marker, and also returns early on null data.
        super.loadComplete(data);
        final ApiObjectUser user = (ApiObjectUser) data;
        if (user != null) {
            UiMain.workInMainThread(new Runnable() {
                @Override
                public void run() {
                    // The button gets the user id and whether the I_LIKED badge is present, so its
                    // initial state matches the server.
                    likeMe.setup(
                            user.getUserId(),
                            UserBadge.I_LIKED.checkThisBadge(user)
                    );
                    // The distance is turned into text by string concatenation, and the name is
                    // the user name combined with the age.
                    profileInfo.show(
                            ApplicationUtils.compileName(
                                    user.getUserName(),
                                    user.getAge(), false
                            ),
                            user.getUserLocationValue(),
                            "" + user.getDistance(),
                            user.getUserId(),
                            user.isVerified(),
                            false,
                            true
                    );
                    profileInfo.setTimeStump(user.getUserTimeStump());
                }
            });
        }
    }
}
