/*
 * Shows the signed-in user's own profile and lets them manage their photos. Each onStart refills
 * the name, location, verified flag, avatar, photo count, likes counter and premium state from
 * WrapperInformationAboutMe and CoreApiManager. The change button toggles an edit mode that fades
 * in a strip of photo tiles built by fillScrollView. Tapping a tile marks it through
 * changeSelectedAvatar and stores its id in newPhotoId, which is sent to the server as the new
 * default when edit mode is left. Adding a photo goes through onSelection, which either opens a
 * gallery at once or starts a login and leaves srcGallery set for onResume, while server events in
 * updateActivityByResponse refresh the likes counter and resync the strip.
 */
package com.quadaza.scade.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.base.ActivityRequestCode;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.ProviderPhotos;
import com.quadaza.scade.ui.view.layout.ProfileInfo;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;
import com.quadaza.scade.ui.view.layout.avatar.UserPhoto;
import com.quadaza.scade.ui.view.layout.cards.custom.PhotoCount;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import me.quadaza.custom.utils.ImageUtils;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.WsServerServerEvent;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.AuthType;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.RestRequestDone;

public final class MyProfile extends BaseActivity implements View.OnClickListener, MaterialDialog.ListCallback {

    private ProfileInfo profileDataContent;
    private AvatarSquare avatar;

    private LinearLayout scroll;

    private TextView superPowerText;
    private TextView likedCounter;

    private View topLayout;
    private View hideAvatar;

    /**
     * Read in onStart and passed to each new strip tile so UserPhoto can pick its placeholder.
     */
    private boolean isMeFemale;

    private PhotoCount photoCount;

    private ImageView superPower;
    private ImageView whoLiked;

    /**
     * Both dialogs are created once, on the first onStart, and reused on later starts; progress
     * covers a pending photo delete and providerPhoto lists the photo sources.
     */
    private MaterialDialog progress;
    private MaterialDialog providerPhoto;

    /**
     * newPhotoId is the tile picked in edit mode but not yet sent, null when nothing is pending or
     * when the pick equals defPhotoId; defPhotoId is the current default, first taken from the
     * photo flagged as default while the strip is filled.
     */
    private String newPhotoId = null;
    private String defPhotoId = null;

    /**
     * The strip row whose avatar view is marked selected, kept so the next selection can unmark
     * it.
     */
    private View selectedAvatar;

    /**
     * srcGallery holds the photo source chosen while a login flow may still be running, so
     * onResume can open its gallery on return. isNeedCheckLoginOnResume is set for VK as well as
     * Facebook.
     */
    private AuthType srcGallery = null;
    private boolean isNeedCheckLoginOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        avatar = findViewById(R.id.avatar);
        profileDataContent = findViewById(R.id.ProfileDataContent);

        findViewById(R.id.change).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.preferences).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.liked).setOnClickListener(this);

        superPower = findViewById(R.id.superPowerIcon);
        whoLiked = findViewById(R.id.whoLikedIcon);

        topLayout = findViewById(R.id.topBarLayout);
        hideAvatar = findViewById(R.id.hideAvatar);

        scroll = findViewById(R.id.otherAvatars);

        photoCount = findViewById(R.id.photoCountRoot);

        superPowerText = findViewById(R.id.superPowerSecondText);
        likedCounter = findViewById(R.id.likedSecondText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The strip is refilled only after a successful gallery or photos result; fillScrollView
        // adds just the missing rows, so existing tiles keep their state.
        if (resultCode == Activity.RESULT_OK && (requestCode == ActivityRequestCode.OpenGallery.index() || requestCode == ActivityRequestCode.OpenPhotos.index()))
            fillScrollView();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(progress == null)
            progress = DialogManager.createWaitingDialog(this);

        if(providerPhoto == null)
            providerPhoto = DialogManager.buildDialog(new ProviderPhotos(this));

        boolean superUser = CoreApiManager.isPremium();

        isMeFemale = WrapperInformationAboutMe.isMeFemale();
        avatar.defaultPhotoFor(isMeFemale);
        profileDataContent.show(
                ApplicationUtils.compileName(
                        WrapperInformationAboutMe.getName(), WrapperInformationAboutMe.getAge(), false
                ),
                WrapperInformationAboutMe.getLocation(),
                null,
                null,
                WrapperInformationAboutMe.isVerified(),
                true,
                false
        );

        avatar.showPhotoByObject(WrapperInformationAboutMe.getAvatar());

        superPower.setActivated(superUser);
        whoLiked.setActivated(superUser);

        photoCount.show(WrapperInformationAboutMe.getAllPhotos().size());

        changeLikesCounter();

        if (superUser) {
            // The premium end is scaled by 1000 to match the current time in milliseconds, and the
            // difference is divided by one day in milliseconds and truncated, so 2.5 days left
            // shows as 2.
            long tmp = (CoreApiManager.getPremium() * 1000L) - (Calendar.getInstance().getTimeInMillis());

            superPowerText.setText(String.format(getString(R.string.super_power_enabled), (int) (tmp / (24 * 3600 * 1000))));
            // Premium users get no click handler on this row; others open SuperX from it through
            // onClick.
            findViewById(R.id.superpower).setOnClickListener(null);
        } else {
            superPowerText.setText(R.string.super_power_disable);
            findViewById(R.id.superpower).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CoreApiManager.clearClientObjectInStore();

        // srcGallery is set only by onSelection, so null means no gallery is waiting to be opened
        // after a login.
        if (srcGallery == null)
            return;

        switch (srcGallery) {
            case Facebook:
                // After a login started by onSelection, the first resume checks whether it
                // succeeded; with no token, or if the check throws, the pending source is dropped
                // so later resumes do not try again. Without that flag the gallery is opened right
                // away.
                if (isNeedCheckLoginOnResume) {
                    isNeedCheckLoginOnResume = false;
                    boolean isNoAccessException;

                    try {
                        isNoAccessException = (LoginType.getFbAccessToken() == null);
                        if (!isNoAccessException)
                            openAlbumGallery(srcGallery.name());
                    } catch (Exception e) {
                        e.printStackTrace();
                        isNoAccessException = true;
                    }

                    if (isNoAccessException)
                        srcGallery = null;
                } else {
                    openAlbumGallery(srcGallery.name());
                }
                break;
            case VK:
                if (isNeedCheckLoginOnResume) {
                    isNeedCheckLoginOnResume = false;
                    boolean isNoAccessException;

                    try {
                        // Same check as for Facebook, but login success is read from
                        // LoginType.isVkAuth.
                        isNoAccessException = !LoginType.isVkAuth();
                        if (!isNoAccessException)
                            openAlbumGallery(srcGallery.name());
                    } catch (Exception e) {
                        e.printStackTrace();
                        isNoAccessException = true;
                    }

                    if (isNoAccessException)
                        srcGallery = null;
                } else {
                    openAlbumGallery(srcGallery.name());
                }
                break;
            case Instagram:
                // Instagram has no login flag; the gallery opens only if a non-empty token is
                // stored, and srcGallery is cleared either way so the attempt runs once.
                if (!ScadePref.INST_TOKEN.getStr("").equals(""))
                    openPhotoGallery(srcGallery);

                srcGallery = null;
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The source chooser is closed whenever the screen pauses, so it is not still showing when
        // the user comes back.
        providerPhoto.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.superpower:
                startActivity(new Intent(this, SuperX.class));
                break;
            case R.id.liked:
                // Premium users see the grid of who liked them; others land on the Likes page of
                // SuperX.
                if(CoreApiManager.isPremium())
                    startActivity(new Intent(this, LikeMeGrid.class));
                else
                    SuperX.startWithPosition(SuperX.PagePower.Likes);
                break;
            case R.id.preferences:
                // The filter flag travels in a nested Bundle under the Wrapper key; CLEAR_TOP
                // together with finish leaves Map as the screen on top.
                Intent i = new Intent(this, Map.class);
                Bundle b = new Bundle();
                b.putBoolean(BundleValue.StartMapWithFilters.name(), true);
                i.putExtra(BundleValue.Wrapper.name(), b);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            case R.id.settings:
                startActivity(new Intent(this, Settings.class));
                break;
            case R.id.remove:
                // The remove button's tag holds the photo id. If that photo is the pending new
                // choice, the selection falls back to defPhotoId and the pending id is cleared
                // before the delete request goes out.
                progress.show();

                if(view.getTag().equals(newPhotoId)){
                    changeSelectedAvatar(defPhotoId);
                    newPhotoId = null;
                }

                CoreApiManager.deleteAvatar((String) view.getTag(), new RestRequestDone() {
                    @Override
                    public void restOperationDone(Enum id, ApiRestAnswer result) {
                        final View v = view;
                        progress.dismiss();
                        if (result.answer instanceof ApiObjectError) {
                            DialogManager.showError((ApiObjectError) result.answer);
                        } else
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The row is found by the numeric id fillScrollView derived
                                    // from the same photo id, and view changes are posted with
                                    // runOnUiThread.
                                    scroll.removeView(scroll.findViewById(ApplicationUtils.getIntFromString((String) v.getTag())));
                                    photoCount.show(WrapperInformationAboutMe.getAllPhotos().size());
                                }
                            });
                    }
                });
                break;
            case R.id.addMorePhoto:
                // This local shadows the field. With no supported source the chooser is shown;
                // otherwise onSelection runs directly as if that source had been picked.
                AuthType srcGallery = CoreApiManager.getSupportedOne();
                if (srcGallery == null) {
                    providerPhoto.show();
                } else {
                    onSelection(null, null, 0, srcGallery.name());
                }

                break;
            case R.id.change:
                // GONE means the screen is not in edit mode. The overlay is made VISIBLE when the
                // fade-in starts and GONE only after the fade-out ends, so both fades can be seen
                // and this check stays correct.
                if (hideAvatar.getVisibility() == View.GONE) {
                    ((ImageView) view).setImageResource(R.mipmap.ico_ok);
                    view.setBackgroundResource(R.drawable.fab_yellow);
                    hideAvatar.animate().alpha(1.f).setDuration(ApplicationConst.ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            hideAvatar.setVisibility(View.VISIBLE);
                        }
                    });

                    fillScrollView();

                    profileDataContent.animate().alpha(0.f).setDuration(ApplicationConst.ANIMATION_TIME);
                    // The top bar slides up by its own measured height and returns to 0 when edit
                    // mode is left.
                    topLayout.animate().translationY(-topLayout.getMeasuredHeight()).setDuration(ApplicationConst.ANIMATION_TIME);
                } else {
                    ((ImageView) view).setImageResource(R.mipmap.ico_edit_w);
                    view.setBackgroundResource(R.drawable.fab_violet);
                    hideAvatar.animate().alpha(0.f).setDuration(ApplicationConst.ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideAvatar.setVisibility(View.GONE);
                        }
                    });
                    // Leaving edit mode drops every tile, including the add-photo tile;
                    // fillScrollView rebuilds the strip on the next entry.
                    scroll.removeAllViews();

                    // отправить на сервер данные о смене аватарки
                    if(newPhotoId != null){
                        // The server is told only when a different photo was chosen, with no
                        // callback; defPhotoId is updated locally at once.
                        CoreApiManager.setNewDefaultAvatar(newPhotoId, null);
                        defPhotoId = newPhotoId;
                        newPhotoId = null;
                    }

                    profileDataContent.animate().alpha(1.f).setDuration(ApplicationConst.ANIMATION_TIME);
                    topLayout.animate().translationY(0).setDuration(ApplicationConst.ANIMATION_TIME);
                }
                break;
            case R.id.avatar:
                // Tapping the current default still marks it, but leaves nothing pending.
                newPhotoId = (String) view.getTag();
                changeSelectedAvatar(newPhotoId);
                if(newPhotoId.equals(defPhotoId))
                    newPhotoId = null;
                break;
        }
    }

    @Override
    public void updateActivityByResponse(__ApiObjectBase obj) {
        // Only server events are handled here; other objects are ignored.
        if (obj.isThisClass(WsServerServerEvent.class)) {
            final WsServerServerEvent.ServerEvent reason = ((WsServerServerEvent) obj).getEventType();

            switch (reason) {
                case ChangeLikesForMe:
                    changeLikesCounter();
                    break;
                case NewPhotoForMe:
                    // The photo list is read once and shared by the runnables below.
                    final ArrayList<ApiObjectPhoto> photos = WrapperInformationAboutMe.getAllPhotos();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoCount.show(photos.size());
                            // With no photos left, the large avatar falls back to its default
                            // image.
                            if (photos.size() == 0)
                                avatar.showDefault();
                        }
                    });


                    // The strip and defPhotoId are read and changed on the UI thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hideAvatar.getVisibility() == View.VISIBLE) {
                                // The strip holds one row per photo plus the trailing add-photo tile,
                                // hence the -1. For example, 3 photos give 4 children. On a mismatch the
                                // rows of photos gone from the list are removed and the strip is refilled;
                                // otherwise only the default photo is re-marked.
                                if (photos.size() != (scroll.getChildCount() - 1))
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The walk starts at count - 2 to skip the trailing
                                            // add-photo tile and runs backwards so removeViewAt
                                            // does not shift rows not yet visited; fillScrollView
                                            // then adds rows for new photos.
                                            for (int i = scroll.getChildCount() - 2; i >= 0; i--)
                                                if (WrapperInformationAboutMe.findPhotoById((String) scroll.getChildAt(i).findViewById(R.id.avatar).getTag()) == null)
                                                    scroll.removeViewAt(i);
                                            fillScrollView();
                                        }
                                    });
                                else {
                                    // With matching counts only the default may have changed, so
                                    // the first photo flagged as default is marked.
                                    ApiObjectPhoto photo;
                                    for (Iterator<ApiObjectPhoto> iterator = photos.iterator(); iterator.hasNext(); ) {
                                        photo = iterator.next();
                                        if (photo.isDefaultPhoto()) {
                                            defPhotoId = photo.getPhotoId();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    changeSelectedAvatar(defPhotoId);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence s) {
        providerPhoto.dismiss();
        srcGallery = AuthType.valueOf(s.toString());
        switch (srcGallery) {
            case Instagram:
                if (!LoginType.isInstAuth()) {
                    loginViaInstagram();
                } else
                    openPhotoGallery(srcGallery);
                break;
            case VK:
                if (!LoginType.isVkAuth()) {
                    isNeedCheckLoginOnResume = true;
                    VKSdk.login(this, ApplicationConst.vkScope);
                } else
                    openAlbumGallery(srcGallery.name());
                break;
            case Facebook:
                if (!LoginType.isFbAuth()) {
                    isNeedCheckLoginOnResume = true;
                    loginViaFacebook();
                } else
                    openAlbumGallery(srcGallery.name());
                break;
            case Uid:
                openPhoneGallery();
                break;
        }
    }

    /**
     * Adds the add-photo tile once, then a row for each photo that has none, placed before the
     * last child so the add tile stays at the end. Existing rows are left alone, so repeated calls
     * only fill gaps. Row ids come from getIntFromString of the photo id, which
     * changeSelectedAvatar and the delete path look up again.
     */
    private void fillScrollView() {
        ArrayList<ApiObjectPhoto> result = WrapperInformationAboutMe.getAllPhotos();

        // The add-photo tile is found and later tagged by this fixed numeric id, which keeps it
        // from being added twice.
        View addNewPhotoView = scroll.findViewById(ApplicationUtils.getIntFromLong(2130968640));
        if (addNewPhotoView == null) {
            addNewPhotoView = LayoutInflater.from(scroll.getContext()).inflate(R.layout.item_add_more_photos, scroll, false);
            addNewPhotoView.findViewById(R.id.addMorePhoto).setOnClickListener(this);
            addNewPhotoView.setId(ApplicationUtils.getIntFromLong(2130968640));
            scroll.addView(addNewPhotoView);
        }

        View includeView;
        UserPhoto preview;

        for (ApiObjectPhoto photo : result) {
            // A row already present for this photo id is skipped.
            View photoView = scroll.findViewById(ApplicationUtils.getIntFromString(photo.getPhotoId()));
            if (photoView == null) {
                includeView = LayoutInflater.from(scroll.getContext()).inflate(R.layout.item_other_avatars_image, scroll, false);
                preview = (UserPhoto) includeView.findViewById(R.id.avatar);
                preview.show(isMeFemale, photo);
                includeView.findViewById(R.id.avatar).setOnClickListener(this);
                // The avatar and remove views both carry the photo id as their tag, which onClick
                // reads back.
                includeView.findViewById(R.id.avatar).setTag(photo.getPhotoId());
                includeView.findViewById(R.id.remove).setOnClickListener(this);
                includeView.findViewById(R.id.remove).setTag(photo.getPhotoId());
                includeView.setId(ApplicationUtils.getIntFromString(photo.getPhotoId()));
                scroll.addView(includeView, scroll.getChildCount() - 1);

                // If the default is not known yet, it is taken from the photo flagged as default;
                // otherwise the known default is re-marked when its row is created.
                if(defPhotoId == null) {
                    if(photo.isDefaultPhoto()) {
                        defPhotoId = photo.getPhotoId();
                        changeSelectedAvatar(defPhotoId);
                    }
                } else {
                    if(defPhotoId.equals(photo.getPhotoId()))
                        changeSelectedAvatar(defPhotoId);
                }
            }
        }
    }

    /**
     * Unmarks the previous row first, then marks the row for id and shows that photo in the large
     * avatar. If no row exists for id, nothing is marked and selectedAvatar keeps the old row.
     */
    private void changeSelectedAvatar(String id) {
        if(selectedAvatar != null)
            selectedAvatar.findViewById(R.id.avatar).setSelected(false);

        View photoView = scroll.findViewById(ApplicationUtils.getIntFromString(id));
        if(photoView != null) {
            photoView.findViewById(R.id.avatar).setSelected(true);
            selectedAvatar = photoView;
            avatar.showPhotoByObject(WrapperInformationAboutMe.findPhotoById(id));
        }
    }

    /**
     * Posted to the UI thread because it is also called from updateActivityByResponse. The counter
     * turns red when there are new likes and gray2 when there are none, and the text shows the
     * total number of likes.
     */
    private void changeLikesCounter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                likedCounter.setTextColor(
                        ImageUtils.getColorWrapper(
                                MyProfile.this, (CoreApiManager.getNewLikes() == 0) ? R.color.gray2 : R.color.red
                        )
                );
                likedCounter.setText(CoreApiManager.getLikes() + "");
            }
        });
    }

    /**
     * Clearing srcGallery after the gallery opens keeps onResume from opening it again.
     */
    @Override
    public void openAlbumGallery(String s) {
        super.openAlbumGallery(s);
        srcGallery = null;
    }

    /**
     * Same as openAlbumGallery: the pending source is cleared once the gallery is open.
     */
    @Override
    public void openPhotoGallery(AuthType srcGallery) {
        super.openPhotoGallery(srcGallery);
        this.srcGallery = null;
    }
}
