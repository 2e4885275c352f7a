/*
 * Holds a call panel parked above its own area that slides in when show gets an incoming call.
 * show stores the call id and deadline, then asks CoreApiManager for the caller; loadComplete
 * fills profile, avatar and countdown on the main thread and slides the panel down. Accepting
 * sends an accept message and a swipe sends a cancel; both end in remove, which clears the call id
 * and slides the panel back up. The call id doubles as the flag that guards remove and
 * loadComplete.
 */
package com.quadaza.scade.ui.view.layout;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.view.ImageView.IncomingCallAvatar;
import com.quadaza.scade.ui.view.layout.avatar.AvatarCircle;
import com.quadaza.scade.ui.view.utils.SwipeDismissTouchListener;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.ApiWsClientCallAccept;
import me.quadaza.lib.ApiWsClientCallCancel;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WsServerCallIn;
import me.quadaza.lib.interfaces.LoadDataDone;

/**
 * Incoming call panel with caller info and countdown; swipe to dismiss cancels the call
 */
public final class IncomingCallView extends RelativeLayout implements SwipeDismissTouchListener.DismissCallbacks, LoadDataDone {

    private ProfileInfo profileInfo;
    private IncomingCallAvatar timer;
    private String callId;
    private long endTime;
    /**
     * True once onMeasure has parked the panel above its area; it is never reset.
     */
    private boolean isSetupped = false;
    private AvatarCircle avatar;

    public IncomingCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IncomingCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncomingCallView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        profileInfo = (ProfileInfo) findViewById(R.id.ProfileDataContent);
        timer = (IncomingCallAvatar) findViewById(R.id.timer);
        avatar = (AvatarCircle) findViewById(R.id.avatar);

        findViewById(R.id.accept_chat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // callId is read before remove clears it, so the accept message carries the
                // current call.
                new ApiWsClientCallAccept(callId).send();
                remove(true);
            }
        });

        setOnTouchListener(new SwipeDismissTouchListener(this, null, this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getMeasuredHeight();
        if (!isSetupped) {
            // An early measure pass can report height 0; parking waits for a real height so the
            // shift equals the panel's height. Example: height 200 moves the panel to translationY
            // -200 with zero duration and hides it.
            if (height > 0) {
                isSetupped = true;
                animate()
                        .translationX(0)
                        .translationY(-height)
                        .setListener(null)
                        .setDuration(0);
                setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean canDismiss(Object token) {
        // Every swipe may dismiss the panel.
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        // Cancel is sent with the current id before remove clears it.
        new ApiWsClientCallCancel(callId).send();
        remove(false);
    }

    @Override
    public void onDownEventCome() {

    }

    @Override
    public boolean onClick(View view, float x, float y) {
        return false;
    }

    @Override
    public void onPreDismiss(View view, Object token) {

    }

    @Override
    public void onTrack(View view, Object token, float value) {

    }

    public void show(WsServerCallIn server) {
        callId = server.getCallId();
        // Deadline in wall-clock milliseconds; callTime counts seconds, so 30 becomes now + 30000.
        endTime = System.currentTimeMillis() + server.getCallTime() * DateUtils.SECOND_IN_MILLIS;
        CoreApiManager.getUser(server.getCallUser(), this);
    }

    public void remove(final boolean animation) {
        // A null call id means nothing is showing, so a second remove, such as a swipe after
        // accept, does nothing.
        if (callId != null) {
            callId = null;
            endTime = 0;
            UiMain.workInMainThread(new Runnable() {
                @Override
                public void run() {
                    timer.stop();
                    avatar.removeBitmap();
                    // Slides up by the panel's measured height; with animation false the move is
                    // instant.
                    animate()
                            .translationX(0)
                            .translationY(-getMeasuredHeight())
                            .setListener(null)
                            .setDuration(animation ? ApplicationConst.ANIMATION_TIME : 0);
                    setVisibility(GONE);
                    Log.e(getClass().getSimpleName(), "remove item");
                }
            });
        }
    }

    public String getCallId() {
        return callId;
    }

    @Override
    public void loadComplete(Object result) {
        final ApiObjectUser user = (ApiObjectUser) result;
        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                // A call removed while its caller was loading is not shown.
                if (callId == null)
                    return;
                profileInfo.show(ApplicationUtils.compileName(user.getUserName(), user.getAge(), false), user.getUserLocationValue(),
                        "" + user.getDistance(), user.getUserId(), user.isVerified(), true, true);
                avatar.defaultPhotoFor(user.isUserFemale());
                avatar.showPhotoByObject(CoreApiManager.getDefaultPhoto(user.getUserId()));
                // The countdown gets the seconds still left, not the full call time. Example: a
                // 30-second call whose caller loads 2.4 s later leaves 27600 ms, and integer
                // division gives 27.
                timer.start((int) ((endTime - System.currentTimeMillis()) / DateUtils.SECOND_IN_MILLIS));
                animate()
                        .translationY(0)
                        .setListener(null)
                        .setDuration(ApplicationConst.ANIMATION_TIME);
                setVisibility(VISIBLE);
            }
        });

    }
}
