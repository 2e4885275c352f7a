/*
 * Floating button that places an outgoing call to the user held by the SetupDataFarCall callback,
 * or starts a chat for a dismissed call, and shows the wait as a violet arc filling around the
 * button. It switches between DEFAULT and WAITING_ANSWER, each with its own background and icon. A
 * click in DEFAULT sends a call-init request, and a click while waiting sends a cancel for the
 * stored callId. The click does not change the state itself: server messages passed to
 * updateDataResponse call changeTime, which cancels the running timer, switches the state and
 * starts a new timer whose changedValue callbacks redraw the arc.
 */
package com.quadaza.scade.ui.view.ImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.view.callback.SetupDataFarCall;
import com.quadaza.scade.ui.view.callback.ViewOperation;
import com.quadaza.scade.ui.view.callback.ViewOperationCallback;

import me.quadaza.custom.utils.AnimationHelper;
import me.quadaza.custom.utils.ImageUtils;
import me.quadaza.lib.ApiWsClientCallCancel;
import me.quadaza.lib.ApiWsClientCallInit;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WsServerCallAccepted;
import me.quadaza.lib.WsServerCallCancelled;
import me.quadaza.lib.WsServerCallOut;
import me.quadaza.lib.base.__ApiObjectBase;

public final class StartChatWithNewUser extends FabButton
    implements View.OnClickListener, AnimationHelper.IAnimationCallback, ViewOperationCallback
{
    private final Paint
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sweep angle of the arc in degrees; -1 means no arc is drawn.
     */
    private float
                currentValue = -1;
    private RectF
                r = null;
    private int
                strokeWidth = getResources().getDimensionPixelSize(R.dimen.base0_5);
    private boolean
                isSetRectForButton = false;
    private AnimationHelper.AnimationTimer
                animationTimer;
    private State
                state = State.DEFAULT;
    /**
     * Id of the pending outgoing call, taken from WsServerCallOut. Cancels are sent with this id,
     * and only a cancellation that carries the same id is acted on.
     */
    private String
                callId = null;

    public StartChatWithNewUser(Context context)
    {
        super(context);
        init(context);
    }

    public StartChatWithNewUser(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public StartChatWithNewUser(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, the button is reset to DEFAULT and any running
        // timer is cancelled.
        if (visibility == View.VISIBLE)
            changeTime(0);
    }

    private void init(Context context)
    {
        paint.setColor(ImageUtils.getColorWrapper(context, R.color.violet));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        r = new RectF(0, 0, 0, 0);
        setId(R.id.start_chat_from_search);
        setBackgroundResource(state.backgroundResId);
        setImageResource(state.iconResId);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Set on the first layout only; later size changes keep it. Width 100, height 120, strokeWidth
        // 4 gives halfHeight 60, halfWidth 50 and rect (8, 18, 92, 102): a square centred vertically.
        if (!isSetRectForButton)
        {
            isSetRectForButton = true;
            int halfHeight = (bottom - top) / 2;
            int halfWidth = (right-left) / 2;
            r.set(strokeWidth + strokeWidth, halfHeight - halfWidth + strokeWidth + strokeWidth, right-left - strokeWidth - strokeWidth, halfHeight + halfWidth - strokeWidth - strokeWidth);
        }
    }

    private void changeState(final State newState, boolean isOnlyChangeState)
    {
        // The arc is cleared so that a stale sweep does not show in the new state. The drawables
        // are swapped in a posted runnable, which reads state when it runs.
        state = newState;
        currentValue = -1;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                setBackgroundResource(state.backgroundResId);
                setImageResource(state.iconResId);
            }
        });
        // When isOnlyChangeState is false, entering a state also sends the matching request:
        // DEFAULT cancels and WAITING_ANSWER starts the call.
        if (!isOnlyChangeState)
            switch (newState)
            {
            case DEFAULT:
                operation(ViewOperation.SEARCH_ABORT_BY_USER_SIDE);
                break;
            case WAITING_ANSWER:
                operation(ViewOperation.SEARCH_WAITING_FOR_RESPONSE);
                break;
            }
    }

    @Override
    public void onClick(View v)
    {
        boolean ignore = false;
        try
        {
            // If Map.checkHide on the top activity returns true, the click is dropped. If the
            // activity is not a Map or the call throws, ignore stays false and the click goes
            // through.
            ignore = (((Map)QuadaZaApplication.getTopActivity()).checkHide());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!ignore)
            switch (state)
            {
            case DEFAULT:
                operation(ViewOperation.SEARCH_WAITING_FOR_RESPONSE);
                break;
            case WAITING_ANSWER:
                operation(ViewOperation.SEARCH_ABORT_BY_USER_SIDE);
                break;
            }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas)
    {
        super.onDraw(canvas);
        if (currentValue >= 0)
            canvas.drawArc(r, -90, currentValue, false, paint);
    }

    @Override
    public void changedValue(float value)
    {
        currentValue = value;
        // At 360 the timer has reached its end, and changeTime(0) returns the button to DEFAULT.
        if (currentValue == 360)
            changeTime(0);
        invalidate();
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    public void changeVisibility(final boolean needHide)
    {
        // A GONE button that should show is posted with zero delay; otherwise a post sets GONE or
        // VISIBLE as asked. Either way the change runs later on the UI thread.
        if (getVisibility() == GONE && !needHide)
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisibility(VISIBLE);
                }
            }, 0);
        else
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisibility(needHide ? GONE : VISIBLE);
                }
            });
    }

    @Override
    public void operation(ViewOperation operation)
    {
        try
        {
            switch (operation)
            {
            case SEARCH_WAITING_FOR_RESPONSE:
                // A dismissed call goes through startChatAsLike with isMissing true. Otherwise a
                // call-init message is sent for the user and the top activity hides its profile.
                // Failed casts or sends are caught below and only printed.
                if (((SetupDataFarCall)getterUser).isDismissedCall())
                    startChatAsLike(CoreApiManager.isPremium(), true);
                else
                {
                    new ApiWsClientCallInit(getterUser.getObject()).send();
                    ((BaseActivity)QuadaZaApplication.getTopActivity()).hideProfile();
                }
                break;
            case SEARCH_ABORT_BY_USER_SIDE:
                // callId stays null until a WsServerCallOut has arrived.
                new ApiWsClientCallCancel(callId).send();
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void changeTime(final long time)
    {
        Log.e(getClass().getSimpleName(), "changeTime " + time);
        currentValue = -1;
        if (animationTimer != null)
            animationTimer.cancel();
        // A time of zero or less returns to DEFAULT. A positive time moves DEFAULT to
        // WAITING_ANSWER and leaves WAITING_ANSWER unchanged, but the arc still restarts.
        if (time <= 0)
            changeState(State.DEFAULT, true);
        else if (state == State.DEFAULT)
            changeState(State.WAITING_ANSWER, true);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // -1 (a rejected call) hides the button. Otherwise the arc runs to 360 over time
                // seconds; for example, 30 gives 30000 ms.
                if (time < 0)
                    setVisibility(GONE);
                else
                    animationTimer = AnimationHelper.start(StartChatWithNewUser.this, 360, time * DateUtils.SECOND_IN_MILLIS);
            }
        });
    }

    public void updateDataResponse(__ApiObjectBase obj)
    {
        // An accepted call resets to DEFAULT. A call-out stores its id and starts the countdown
        // with its call time. A cancel for the stored id clears it, then hides the button if
        // rejected or just resets otherwise. A cancel for another id, or when no id is stored, is
        // ignored.
        if (obj.isThisClass(WsServerCallAccepted.class))
            changeTime(0);
        else if (obj.isThisClass(WsServerCallOut.class))
        {
            WsServerCallOut callOutObject = (WsServerCallOut)obj;
            callId = callOutObject.getCallId();
            changeTime(callOutObject.getCallTime());
        }
        else if (obj.isThisClass(WsServerCallCancelled.class))
        {
            WsServerCallCancelled callCancelledObject = (WsServerCallCancelled) obj;
            if (callId != null && callId.equals(callCancelledObject.getCallId()))
            {
                callId = null;
                if (callCancelledObject.isRejected())
                    changeTime(-1);
                else
                    changeTime(0);
            }
        }
    }

    private enum State
    {
        DEFAULT             (R.drawable.fab_violet, R.mipmap.ab_chat_w),
        WAITING_ANSWER      (R.drawable.fab_yellow, R.mipmap.ab_close);

        final int
                backgroundResId,
                iconResId;

        State(int backgroundResId, int iconResId)
        {
            this.backgroundResId = backgroundResId;
            this.iconResId = iconResId;
        }
    }
}
