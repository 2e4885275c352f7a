package com.quadaza.scade.ui.view.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Lets the user swipe a view sideways to dismiss it. The view follows the finger horizontally;
 * released past half its width (or flung) it slides out and the callbacks decide what happens to
 * it (the listener neither removes nor restores it after a dismissal); released earlier it slides
 * back. A touch without movement is reported as a click with its screen coordinates.
 * <p>
 * The token is handed back in every callback (the card underneath, or null).
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;

    private float downX;
    private float downY;
    private boolean swiping;
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    /**
     * True while the view slides out; touches are ignored until onDismiss is called.
     */
    private boolean dismissing = false;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dismissing) {
            return true;
        }

        // Screen coordinates: they do not change when the view itself moves under the finger.
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = rawX;
                downY = rawY;
                swiping = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                callbacks.onDownEventCome();
                // Claims the gesture so the rest of it comes here.
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                final float deltaX = rawX - downX;
                final float deltaY = rawY - downY;

                // A mainly horizontal move past the touch slop starts the swipe.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    final ViewParent parent = view.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                if (swiping) {
                    final float translation = deltaX - swipingSlop;
                    view.setTranslationX(translation);
                    callbacks.onTrack(view, token, progress(translation));
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                final float deltaX = rawX - downX;
                final float deltaY = rawY - downY;

                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityX = velocityTracker.getXVelocity();
                    final float absVelocityX = Math.abs(velocityX);
                    final float absVelocityY = Math.abs(velocityTracker.getYVelocity());

                    boolean dismiss = false;
                    boolean toRight = false;
                    if (Math.abs(deltaX) > threshold()) {
                        dismiss = true;
                        toRight = deltaX > 0;
                    } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                            && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                        // A fling in the direction of the drag.
                        dismiss = true;
                        toRight = velocityX > 0;
                    }

                    if (dismiss && callbacks.canDismiss(token)) {
                        dismiss(toRight);
                    } else {
                        slideBack();
                    }
                } else if (Math.abs(deltaX) <= slop && Math.abs(deltaY) <= slop) {
                    // A tap: the view's own click runs when the callback does not take it.
                    if (!callbacks.onClick(view, rawX, rawY)) {
                        view.performClick();
                    }
                }
                reset();
                return true;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    slideBack();
                }
                reset();
                return true;
            }

            default:
                break;
        }
        return false;
    }

    /**
     * Distance that dismisses on release: half the view's width.
     */
    private float threshold() {
        return view.getWidth() > 0 ? view.getWidth() / 2f : slop;
    }

    /**
     * 0 at rest, 1 at (or past) the dismissal threshold.
     */
    private float progress(float translation) {
        return Math.min(1f, Math.abs(translation) / threshold());
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
        downX = 0;
        downY = 0;
    }

    /**
     * Returns the view to its place; the progress follows it back to 0.
     */
    private void slideBack() {
        final ValueAnimator animator = ValueAnimator.ofFloat(view.getTranslationX(), 0f);
        animator.setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float translation = (Float) animation.getAnimatedValue();
                view.setTranslationX(translation);
                callbacks.onTrack(view, token, progress(translation));
            }
        });
        animator.start();
    }

    /**
     * Slides the view out of its parent on the given side, then reports the dismissal.
     */
    private void dismiss(boolean toRight) {
        callbacks.onPreDismiss(view, token);
        dismissing = true;

        float target;
        final ViewParent parent = view.getParent();
        if (parent instanceof View && ((View) parent).getWidth() > 0) {
            target = toRight ? ((View) parent).getWidth() - view.getLeft() : -view.getRight();
        } else {
            target = toRight ? view.getWidth() : -view.getWidth();
        }

        view.animate()
                .translationX(target)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (done) {
                            return;
                        }
                        done = true;
                        view.animate().setListener(null);
                        dismissing = false;
                        callbacks.onDismiss(view, token);
                    }
                });
    }

    public interface DismissCallbacks {
        /**
         * Asked when a swipe is released past the threshold; false slides the view back.
         */
        boolean canDismiss(Object token);

        /**
         * The view has slid out. The callee removes it, hides it or puts it back.
         */
        void onDismiss(View view, Object token);

        /**
         * A finger went down on the view.
         */
        void onDownEventCome();

        /**
         * A tap at the given screen coordinates; true if it was handled.
         */
        boolean onClick(View view, float x, float y);

        /**
         * The view is about to slide out.
         */
        void onPreDismiss(View view, Object token);

        /**
         * The view was dragged (or is sliding back); value runs from 0 at rest to 1 at the
         * dismissal threshold.
         */
        void onTrack(View view, Object token, float value);
    }
}
