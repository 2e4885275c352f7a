/*
 * Card for a single search result that adds badges, a photo count and a tips area to UserCard.
 * setSearchData starts the load through the base class; loadComplete stores the name and gender
 * and then fills badges, one-time tips, profile info and photo count on the main thread. The
 * card's tag must hold the user's id as a String: dismiss sends a dislike for it and click opens
 * that profile. callCancelled turns a call outcome into a gender-specific tip.
 */
package com.quadaza.scade.ui.view.layout.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.database.insert.l_UserTry2;
import com.quadaza.scade.loader.UserBadge;
import com.quadaza.scade.ui.base.tips.NormalTips;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.layout.cards.custom.BadgeBubble;
import com.quadaza.scade.ui.view.layout.cards.custom.PhotoCount;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.ApiWsClientDislike;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.CallCancelReason;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

public final class SearchUserCard extends UserCard {
    private String nameUser;
    private NormalTips tips;
    /**
     * Set through ignoreTips to stop fillUser from showing the first-time tips on this card.
     */
    private boolean ignoreTips = false;

    public SearchUserCard(Context context) {
        super(context);
        init(context);
    }

    public SearchUserCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchUserCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setId(R.id.search_user_card);
    }

    private PhotoCount photoCount;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tips = new NormalTips((View) findViewById(R.id.tips));
        // Passing null starts the tips area empty.
        tips.setupData(null);
        photoCount = (PhotoCount) findViewById(R.id.photoCountRoot);
    }

    public void ignoreTips() {
        ignoreTips = true;
    }

    public void setSearchData(String userId) {
        // The data arrives later through loadComplete.
        installUser(userId);
    }

    public void clearData() {
        // Hides the card and clears its tip so a reused card shows nothing stale.
        setVisibility(GONE);
        removeTip();
    }

    public String getNameUser() {
        return nameUser;
    }

    public void removeTip() {
        if (tips != null)
            tips.setupData(null);
    }

    public void dismiss() {
        final String id = (String) getTag();
        // The dislike goes out over the socket client, and the l_UserTry2 record is then queued
        // for async processing with a callback that does nothing.
        new ApiWsClientDislike(id).send();
        try {
            lFactory.asyncProcessing(new lFactoryOperationCallback() {
                @Override
                public void operationDone(Object data) {

                }
            }, new l_UserTry2(id));
        } catch (Exception e) {
            // Failures in queuing are only printed, and the dislike has already been sent.
            e.printStackTrace();
        }
    }

    /**
     * Set in loadComplete, so before any user loads, the male tips are used.
     */
    private boolean userIsFemale = false;
    public void callCancelled(CallCancelReason reason) {
        Tips tip = null;
        if (reason == null) {
            // A null reason gives the plain call tip; MISSED, CANCEL and BUSY each pick their own
            // pair, and any other reason leaves tip null, which clears the tips area.
            tip = userIsFemale ? Tips.CallUserFemale : Tips.CallUserMale;
        } else {
            switch (reason) {
                case MISSED: {
                    tip = userIsFemale ?
                            Tips.CallUserMissedFemale :
                            Tips.CallUserMissedMale;
                } break;
                case CANCEL: {
                    tip = userIsFemale ?
                            Tips.CallUserRejectedFemale :
                            Tips.CallUserRejectedMale;
                } break;
                case BUSY: {
                    tip = userIsFemale ?
                            Tips.CallUserBusyFemale :
                            Tips.CallUserBusyMale;
                } break;
            }
        }
        // A final copy is needed for the anonymous Runnable, and because it shadows the field, the
        // field is reached through SearchUserCard.this.
        final Tips tips = tip;
        // Posted to the view's thread so the tip updates safely when the cancel arrives from a
        // network thread.
        post(new Runnable() {
            @Override
            public void run() {
                SearchUserCard.this.tips.setupData(tips);
            }
        });
    }

    public boolean click(float x, float y) {
        // The point is compared with the avatar's on-screen location, so x and y must be raw
        // screen coordinates, not coordinates relative to the card.
        if (isViewContains(image, (int) x, (int) y)) {
            QuadaZaApplication.getTopMainActivity().showProfile((String) getTag());
            return true;
        }
        return false;
    }

    private boolean isViewContains(View view, int rx, int ry) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int w = view.getWidth();
        int h = view.getHeight();
        // Edges are inclusive: for a 50x50 view at screen (100, 200), the point (150, 250) is
        // inside and (151, 250) is not.
        return !(rx < x || rx > x + w || ry < y || ry > y + h);
    }

    private void fillUser(boolean online, boolean popular, boolean isLikeMe, boolean isMember, boolean isSkipClick) {
        ((BadgeBubble) findViewById(R.id.badges)).setupBadges(
                userIsFemale,
                online,
                popular,
                isLikeMe,
                isMember,
                isSkipClick
        );
        if (!ignoreTips) {
            // The liked tip takes priority when this user likes the viewer and it has never been
            // shown; otherwise the ready-to-chat tip is shown once. Each show is recorded, so each
            // tip appears only once.
            if (!Tips.isShowLookLiked() && isLikeMe) {
                Tips.showLookLiked();
                tips.setupData(userIsFemale ? Tips.LookLikedFemale : Tips.LookLikedMale);
            } else if (!Tips.isShowLookReadyToChat()) {
                Tips.showLookReadyToChat();
                tips.setupData(userIsFemale ? Tips.LookReadyToChatFemale : Tips.LookReadyToChatMale);
            }
        }
        setVisibility(VISIBLE);
        findViewById(R.id.badges).setVisibility(VISIBLE);
    }

    @Override
    public void loadComplete(Object data) {
        // The base call handles the avatar and liked marker, and returns early on null data.
        super.loadComplete(data);
        final ApiObjectUser user = (ApiObjectUser) data;
        if (user == null)
            return;
        nameUser = user.getUserName();
        // Name and gender are stored before the post so fillUser and getNameUser see the new user.
        userIsFemale = user.isUserFemale();
        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                fillUser(
                        user.isUserOnline(),
                        UserBadge.POPULAR.checkThisBadge(user),
                        UserBadge.LIKES_ME.checkThisBadge(user),
                        UserBadge.MEMBER.checkThisBadge(user),
                        CoreApiManager.isPremium()
                );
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
                // The count is the size of the full photo list held for this user id.
                photoCount.show(CoreApiManager.getAllPhotos(user.getUserId()).size());
            }
        });
    }


}
