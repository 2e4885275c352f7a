/*
 * Shows found users as a swipeable stack of cards and keeps the stack in step with server
 * messages. updateActivityByResponse drops user ids already in userIds and queues the new ones.
 * The Handler then adds one card every 200 ms, inserting each at child index 0, so the last child
 * is always the top card. Only the top card gets a SwipeDismissTouchListener, whose callbacks here
 * animate the card beneath it, confirm or block the dismissal, and remove the card. Call messages
 * are matched against the stored callId and passed on to the top card, and a one-second check
 * after each dismissal closes the group if no cards remain.
 */
package com.quadaza.scade.ui.view.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.AbortCalling;
import com.quadaza.scade.ui.view.callback.SetupDataFarCall;
import com.quadaza.scade.ui.view.layout.cards.SearchUserCard;
import com.quadaza.scade.ui.view.utils.SwipeDismissTouchListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.ApiWsClientCallCancel;
import me.quadaza.lib.WsServerCallAccepted;
import me.quadaza.lib.WsServerCallCancelled;
import me.quadaza.lib.WsServerCallOut;
import me.quadaza.lib.WsServerDrnUserList;
import me.quadaza.lib.base.CallCancelReason;
import me.quadaza.lib.base.__ApiObjectBase;

/**
 * The Handler is built with this as its callback, so the queued add and empty-check messages run
 * on the thread that created the view, one at a time.
 */
public final class SearchUsersGroup extends RelativeLayout implements SwipeDismissTouchListener.DismissCallbacks, SetupDataFarCall, Handler.Callback {

    /**
     * Base scale for card animation
     */
    private static final float BASE_SCALE = 0.94f;

    /**
     * Handle messages for checking whether the stack is empty
     */
    private static final int WHAT_CHECK = 10;

    /**
     * Handle messages for add
     */
    private static final int WHAT_ADD_VIEW = 11;

    /**
     * Translate view when it changing position in stack
     */
    private int startTranslateY;

    /**
     * Whether the current call was rejected
     */
    private boolean isRejected = false;

    /**
     * Duration of card animations
     */
    private long mAnimationTime;

    /**
     * Whether the current call was missed
     */
    private boolean alreadyDismissed = false;

    /**
     * Store call id
     */
    private String callId;

    /**
     * Handles check and add-card messages
     */
    private Handler handler = new Handler(this);

    /**
     * Queue of user ids waiting to be added as cards
     */
    private LinkedBlockingQueue<String> queuedUserIds = new LinkedBlockingQueue<>();

    /**
     * Contains only user ids for prevent doublicates
     */
    private HashSet<String> userIds = new HashSet<String>();

    /**
     * @param context The {@link Context} for interact with {@link android.content.res.Resources}
     */
    public SearchUsersGroup(Context context) {
        super(context);
        // Both constructors share init, so pixel offsets and animation timing are the same whether
        // the view comes from code or from XML.
        init(context);
    }

    /**
     * @param context The {@link Context} for interact with {@link android.content.res.Resources}
     * @param attrs   The {@link AttributeSet} for generate view from xml
     */
    public SearchUsersGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Init instance
     *
     * @param context The {@link Context} for interact with {@link android.content.res.Resources}
     */
    private void init(Context context) {
        // startTranslateY is the downward offset of a card sitting under the top card;
        // animateSecondView shrinks it to 0 as the card is promoted.
        startTranslateY = context.getResources().getDimensionPixelSize(R.dimen.base3);
        mAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Update the card stack according to a server message
     *
     * @param obj from server
     * @return how the message affects the shown cards
     */
    public HandleEvent updateActivityByResponse(__ApiObjectBase obj) {
        // Any incoming message cancels a pending empty-stack check, so close(true) fires only if a
        // full second passes after a dismissal with no server traffic.
        handler.removeMessages(WHAT_CHECK);

        HandleEvent ret = HandleEvent.NotHandled;

        // new list of found users
        if (obj instanceof WsServerDrnUserList) {
            WsServerDrnUserList object = (WsServerDrnUserList) obj;

            // add only new
            ArrayList<String> needAdd = new ArrayList<>(object.getUsers().size());

            // Example: with userIds holding {a} and a list of [a, b, c], needAdd becomes [b, c]
            // and userIds becomes {a, b, c}; a duplicate inside one list is also added only once,
            // because the set is updated inside the loop.
            for (int i = 0; i < object.getUsers().size(); i++) {
                String id = object.getUsers().get(i);

                if (!userIds.contains(id)) {
                    needAdd.add(id);
                    userIds.add(id);
                }
            }

            ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "come for add=" + object.getUsers().size() + " really add=" + needAdd.size() + " in queue=" + queuedUserIds.size() + " exist=" + getChildCount());

            // The queue has no bound, so every new id is queued.
            queuedUserIds.addAll(needAdd);

            // The result depends on the stack before any card from this list is shown. An empty
            // stack with nothing queued closes the group and returns CloseCards, an empty stack
            // with queued ids returns ShowCards, and a non-empty stack returns NoDataForShowCards.
            if(getChildCount() == 0) {
                if(queuedUserIds.isEmpty()) {
                    close(false);
                    ret = HandleEvent.CloseCards;
                } else {
                    ret = HandleEvent.ShowCards;
                }
            } else {
                ret = HandleEvent.NoDataForShowCards;
            }

            if (!queuedUserIds.isEmpty()) {
                // Cards are not inflated here; the WHAT_ADD_VIEW message adds them one per 200 ms
                // tick.
                handler.sendEmptyMessageDelayed(WHAT_ADD_VIEW, 200);
            }
        }
        // abort the card when my call is accepted
        else if (obj instanceof WsServerCallAccepted) {
            if (callId != null) {
                WsServerCallAccepted callAccepted = (WsServerCallAccepted) obj;
                if (callId.equals(callAccepted.getCall().getCallId())) // if it my call
                {
                    // Only the top card, the last child, is told about the call, because it is the
                    // card the call was placed from.
                    getSearchUserCard(getChildCount() - 1).callCancelled(CallCancelReason.ABORT);
                }
            }
        }
        // for get call id
        else if (obj instanceof WsServerCallOut) {
            // A new outgoing call first clears the top card's previous call display with a null
            // reason, then stores the call id so later accepted or cancelled messages can be
            // matched to it.
            getSearchUserCard(getChildCount() - 1).callCancelled(null);

            WsServerCallOut callOutObject = (WsServerCallOut) obj;
            callId = callOutObject.getCallId();
        }
        // call cancelled
        else if (obj instanceof WsServerCallCancelled) {
            WsServerCallCancelled call = (WsServerCallCancelled) obj;

            // if it my call
            if (callId != null && callId.equals(call.getCallId())) {
                // These flags outlive the card's own state. isRejected makes onClick ignore taps,
                // and alreadyDismissed is reported through isDismissedCall until the next dismiss
                // or close.
                isRejected = call.isRejected();
                alreadyDismissed = call.isMissed();
                getSearchUserCard(getChildCount() - 1).callCancelled(call.getReason());
            }
        }
        Log.d(getClass().getSimpleName(), "updateActivityByResponse return " + ret.name());
        return ret;
    }

    public boolean hasUsers() {
        return !userIds.isEmpty();
    }

    /**
     * Close all cards and dismiss current view
     */
    public void close(final boolean requestTip) {
        Log.d(getClass().getSimpleName(), "close " + requestTip);
        // Resetting the flags first makes sure a later stack does not start with a rejected or
        // missed state from this one.
        alreadyDismissed = false;
        isRejected = false;

        if(requestTip) {
            try {
                ((Map) QuadaZaApplication.getTopActivity()).showTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing the queue makes any WHAT_ADD_VIEW message still pending find an empty queue and
        // stop. Clearing userIds lets the same users be shown again by a later list.
        queuedUserIds.clear();
        userIds.clear();

        try {
            if (getChildCount() > 0) {
                // The touch listener is removed at once so no swipe can start on the top card in
                // the window before the posted removeAllViews runs.
                getChildAt(getChildCount() - 1).setOnTouchListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are removed in a posted runnable, so removal waits until the current message or
        // touch dispatch has finished.
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                setClickable(false);
            }
        });
    }



    /**********
     * For swipe to dismiss
     ************/

    @Override
    public boolean canDismiss(Object token) {
        return true;
    }

    @Override
    public void onDownEventCome() {
        // A finger touching down on the top card removes its tip before any swipe or click is
        // decided.
        getSearchUserCard(getChildCount() - 1).removeTip();
    }

    @Override
    public void onPreDismiss(View view, Object token) {
        // A percent of 1 animates the card below to full size and no offset while the top card
        // flies out.
        animateSecondView((View)token, 1, false);
    }

    @Override
    public void onDismiss(final View view, final Object token) {
        // While a call is active, the dismissal waits for the AbortCalling dialog instead of
        // removing the card.
        if(QuadaZaApplication.checkCallState() != null) {
            DialogManager.showDialog(
                    new AbortCalling(((SearchUserCard) view.getTag()).getNameUser(), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            QuadaZaApplication.changeCallState(null);
                            // Call state is cleared before this re-entry, so the second pass skips
                            // the dialog and removes the card. The cancel is sent after that,
                            // using the stored callId, which goes with a removed card.
                            onDismiss(view, token);
                            new ApiWsClientCallCancel(callId).send();
                            // callId is dropped only if the re-entered dismissal really removed
                            // the card; if checkHide blocked it, the card and its call id stay.
                            if (view.getParent() == null)
                                callId = null;
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Declining puts the card below back at base scale and slides the top
                            // card back to x = 0, undoing the swipe.
                            animateSecondView((View) token, 0f, false);
                            view.animate().translationX(0).setListener(null).setDuration(mAnimationTime);
                        }
                    })
            );

            return;
        }

        // ask the activity whether hiding is blocked
        boolean ignore = false;
        try {
            // Any failure in reaching the Map activity leaves ignore false, so the card is still
            // dismissed.
            ignore = ((Map) QuadaZaApplication.getTopActivity()).checkHide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // return the card to its place
        if(ignore) {
            animateSecondView((View)token, 0f, false);
            view.animate().translationX(0).setListener(null).setDuration(mAnimationTime);
        } else {
            try {
                ((Map) QuadaZaApplication.getTopActivity()).dismissViewIfRejected();
            } catch (Exception e) {
                e.printStackTrace();
            }

            alreadyDismissed = false;
            isRejected = false;

            try {
                Log.e(getClass().getSimpleName(), "dismiss callback");
                ((SearchUserCard) view.getTag()).dismiss();
                view.setOnTouchListener(null);
                // The view is removed before its user id is dropped, and both use the tag chain of
                // outer view to card view to user id set up in handleMessage.
                removeView(view);
                userIds.remove(((SearchUserCard) view.getTag()).getTag());
                ((SearchUserCard) view.getTag()).clearData();
                // This check message is the only thing that arms WHAT_CHECK, and any server
                // message cancels it, so an empty stack closes only after a quiet second.
                handler.sendEmptyMessageDelayed(WHAT_CHECK, 1000);
                // The listener moves to the new top card, with the card below it as the token to
                // animate.
                setTouchListener();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while removing the card closes the whole stack and asks for the tip.
                close(true);
            }
        }
    }

    @Override
    public void onTrack(View view, Object token, float percent) {
        // Intermediate swipe updates use zero duration, so the card below tracks the finger
        // without lag.
        animateSecondView((View)token, percent, true);
    }

    @Override
    public boolean onClick(View view, float x, float y) {
        // Taps are ignored while the current call is rejected; otherwise the card decides from the
        // touch coordinates.
        return !isRejected && ((SearchUserCard) view.getTag()).click(x, y);
    }

    /**
     * Set all animation on the second view when user interact with first one
     *
     * @param percent [0...1]
     */
    private void animateSecondView(View view, float percent, boolean isIntermediary) {
        try {
            // Example: percent 0 gives scale 0.94 and the full startTranslateY; percent 0.5 gives
            // 0.97 and half the offset; percent 1 gives scale 1 and no offset.
            float scale = BASE_SCALE + (1 - BASE_SCALE) * percent;
            // The token is null when only one card is on the stack, so there is nothing below to
            // animate.
            if(view != null)
                view.animate().translationY(startTranslateY * (1 - percent)).scaleX(scale).scaleY(scale).setDuration(isIntermediary ? 0 : mAnimationTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**********
     * For set right data
     ************/
    @Override
    public String getObject() {
        // Returns the top card's user id, or the literal text "null" when the stack is empty.
        return getChildCount() == 0 ? "null" : "" + getSearchUserCard(getChildCount() - 1).getTag();
    }

    @Override
    public Object getLayoutObject() {
        // Returns the top card's measured width in pixels, or the Integer 0 when the stack is
        // empty.
        return getChildCount() == 0 ? 0 : getSearchUserCard(getChildCount() - 1).getMeasuredWidth();
    }

    @Override
    public boolean isDismissedCall() {
        return alreadyDismissed;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_CHECK:
                if (getChildCount() == 0) {
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "list or list update doesn't come, stack is empty!!!");
                    close(true);
                } else {
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "list or list update doesn't come, but stack is not empty!");
                }
                break;

            case WHAT_ADD_VIEW:
                if(queuedUserIds.isEmpty()) {
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "Stack is empty!");
                    return true;
                }

                // One id is taken per message, so a list of n new users builds up over about n ×
                // 200 ms.
                String userId = queuedUserIds.poll();

                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "adding card with id="+userId);

                // The view is inflated with this as its parent for layout params but not attached;
                // addView(view, 0) then puts it under all existing cards.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_card, this, false);

                View card = view.findViewById(R.id.search_user_card);
                card.setTag(userId);
                // The outer view's tag holds the inner card view, which getSearchUserCard casts to
                // SearchUserCard; the card's own tag holds the user id.
                view.setTag(card);
                addView(view, 0);

                view.requestLayout();

                SearchUserCard item = (SearchUserCard) view.getTag();
                item.setSearchData(userId);

                // The first card enters at full size and becomes clickable. Later cards enter
                // already scaled to BASE_SCALE and pushed down, because they sit under the top
                // card.
                if (getChildCount() == 1) {
                    setClickable(true);
                    view.animate().scaleX(1).scaleY(1).translationY(0).translationX(0).setListener(null).setDuration(0);
                } else {
                    view.animate().scaleX(BASE_SCALE).scaleY(BASE_SCALE).translationY(startTranslateY).setListener(null).setDuration(0);
                }

                if(getChildCount() > 0) {
                    try {
                        ((Map) QuadaZaApplication.getTopActivity()).showCardsBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The touch listener is attached only once the queue is drained, so the top card
                // is set after the last card is added.
                if (!queuedUserIds.isEmpty()) {
                    handler.sendEmptyMessageDelayed(WHAT_ADD_VIEW, 200);
                } else {
                    setTouchListener();
                }

                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "Added view to stack. Size=" + getChildCount());
                break;
        }
        // Every message is reported as handled to the Handler.
        return true;
    }

    /**
     * Set touch listener
     **/
    private void setTouchListener() {
        int size = getChildCount();

        // With two or more cards, the listener on the top card gets the card below as the view to
        // animate; with a single card it gets null.
        if (size > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);

            if (size > 1) {
                Log.d(getClass().getSimpleName(), "setTouchListener more 1");
                getChildAt(size - 1).setOnTouchListener(new SwipeDismissTouchListener(getChildAt(size - 1), getChildAt(size - 2), this));
            } else {
                Log.d(getClass().getSimpleName(), "setTouchListener equal 1");
                getChildAt(size - 1).setOnTouchListener(new SwipeDismissTouchListener(getChildAt(size - 1), null, this));
            }
        } else {
            Log.d(getClass().getSimpleName(), "setTouchListener no items");
        }
    }

    private SearchUserCard getSearchUserCard(int position) {
        // position must be a valid child index; callers pass getChildCount() - 1 for the top card.
        return (SearchUserCard) getChildAt(position).getTag();
    }

    /**
     * Tells the caller of updateActivityByResponse whether to show or close the card area, or that
     * the list brought nothing new to show; other message types leave the result as NotHandled.
     */
    public static enum HandleEvent {
        ShowCards,
        CloseCards,
        NoDataForShowCards,

        Handled,
        NotHandled,
    }
}
