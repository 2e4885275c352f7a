/*
 * Tracks the lifecycle state of each activity in a stack and turns lifecycle callbacks into
 * app-level background and resume events. Every callback records its state through findAndUpdate.
 * A pause schedules a background check on the shared handler 500 ms later, and a resume inside
 * that window cancels it. When the check runs, handleMessage clears Glide's memory cache, sets
 * isPaused and calls applicationGoToBackground. The next resume of an activity whose task affinity
 * equals the package name then calls applicationWasResumed.
 */
package me.quadaza.custom.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;

import java.util.Stack;

import me.quadaza.lib.ApiRestLogout;
import me.quadaza.lib.CoreApiManager;

import proguard.annotation.Keep;

@Keep
public abstract class LibActivitiesStack implements Application.ActivityLifecycleCallbacks, Handler.Callback {

    /**
     * Entries are kept in the order they were first seen, oldest at the bottom; iteration walks
     * from the oldest entry, while pop in closeAllActivities takes the newest.
     */
    protected final Stack<ActivityState> stack = new Stack<>();

    private static final int WHAT_CHECK = 777;
    private static final int WHAT_OPEN_SOCKET = 778;

    /**
     * Static, so skipAction affects every instance; while true it suppresses the paused check and
     * the task-affinity shortcut, and the next resume that changes an activity's state clears it.
     */
    private static boolean skipResetByUser = false;

    @Keep
    public static void skipAction() {
        skipResetByUser = true;
    }

    /**
     * Returns the first Resumed activity met from the bottom, otherwise the last Started one,
     * otherwise null; for example, [A Started, B Started, C Paused] yields B, and adding D Resumed
     * yields D.
     */
    @Keep
    public Activity getTopActivity() {
        Activity ret = null;

        if ((stack != null) && !stack.isEmpty()) {
            for (ActivityState activityState : stack) {
                if (activityState.state == State.Started) {
                    ret = activityState.activity;
                } else if (activityState.state == State.Resumed) {
                    ret = activityState.activity;
                    break;
                }
            }
        }

        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, (ret == null) ? "return null TOP" : "return TOP :: " + ret.getClass().getSimpleName());

        return ret;
    }

    @Keep
    public boolean isEmpty() {
        // Reports empty unless at least one entry is Started or Resumed, so a stack holding only
        // Created, Paused or Stopped entries counts as empty.
        boolean ret = stack.isEmpty();

        if (!ret) {
            for (ActivityState activityState : stack) {
                if ((activityState.state != State.Resumed) && (activityState.state != State.Started)) {
                    ret = true;
                } else {
                    ret = false;
                    break;
                }
            }
        }

        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, "activities stack is " + ((ret) ? "EMPTY" : "FULL"));

        return ret;
    }

    public synchronized void closeAllActivities(boolean isNeedLogout) {
        if (isNeedLogout) {
            // The logout request is built while the session is still known, then the cache is dropped.
            new ApiRestLogout().build();
            CoreApiManager.dropCache();
        }

        CoreApiManager.closeWebSocket();

        // Pops from the top, so the newest activity finishes first; popped entries leave the stack
        // here, so their later Destroyed callback finds nothing to remove. On an empty stack, pop
        // throws EmptyStackException, which is caught and logged, and the loop then ends.
        do {
            try {
                Activity remove = stack.pop().activity;
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, "finish :: " + remove.getClass().getSimpleName());
                remove.finish();
            } catch (Exception e) {
                ApiLogWriter.exceptionToFile("closeAllActivities", e);
            }
        } while (!stack.isEmpty());
    }

    /**
     * Shared by handleMessage, onActivityStarted and onActivityResumed; true means a background
     * event was reported and no matching resume has been seen yet.
     */
    private boolean isPaused = false;

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // An activity whose task affinity differs from the package name counts as leaving
            // the app, so the background handling runs at once instead of after the paused-check
            // delay.
            if (!skipResetByUser && !activity.getApplicationInfo().taskAffinity.equals(CoreApiManager.getPackageName())) {
                isPaused = true;
                handleMessage(null);
            }

            findAndUpdate(activity, State.Started);
        } catch (PackageManager.NameNotFoundException e) {
            ApiLogWriter.exceptionToFile(getClass().getSimpleName() + ":onActivityStarted", e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        findAndUpdate(activity, State.Stopped);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cancels a pending background check, so moving from one activity to another within 500 ms
        // of the pause never reports the app as backgrounded.
        handler.removeMessages(WHAT_CHECK);

        // Only a real state change opens the socket and resets skipResetByUser; a repeated Resumed
        // callback for the same activity does neither.
        if (findAndUpdate(activity, State.Resumed)) {
            if (isNeedOpenSocket(activity)) {
                handler.sendEmptyMessageDelayed(WHAT_OPEN_SOCKET, 500);
            }

            skipResetByUser = false;

        }

        try {
            // Fires applicationWasResumed only once after a background transition (handleMessage's
            // background branch).
            if (isPaused && activity.getApplicationInfo().taskAffinity.equals(CoreApiManager.getPackageName())) {
                isPaused = false;
                applicationWasResumed();
            }
        } catch (PackageManager.NameNotFoundException e) {
            ApiLogWriter.exceptionToFile(getClass().getSimpleName() + ":onActivityResumed", e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        findAndUpdate(activity, State.Created);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Schedules the check only on a real change to Paused; the message reaches handleMessage
        // unless a resume removes it first.
        if (findAndUpdate(activity, State.Paused)) {
            if (!skipResetByUser) {
                handler.sendEmptyMessageDelayed(WHAT_CHECK, 500);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        findAndUpdate(activity, State.Destroyed);
    }

    @Keep
    public abstract boolean isNeedOpenSocket(Activity activity);

    @Keep
    public abstract void applicationGoToBackground();

    @Keep
    public abstract void applicationWasResumed();

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so the instance must be
     * created on a thread with a Looper; its messages come back to handleMessage.
     */
    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // a null message is treated as the "go to background" check
        if (msg != null && msg.what == WHAT_OPEN_SOCKET) {
            CoreApiManager.openWebSocket();
        } else {
            Glide.get(CoreApiManager.getContext()).clearMemory();
            isPaused = true;
            applicationGoToBackground();
        }

        return true;
    }

    /**
     * Returns false only when the activity is already in the requested state; otherwise it
     * updates, adds or removes the entry and returns true. A Destroyed call for an activity not in
     * the stack changes nothing and still returns true.
     */
    boolean findAndUpdate(Activity activity, State state) {
        boolean ret = true;

        ActivityState found = null;

        for (ActivityState activityState : stack) {
            if (activityState.activity != activity) {
                continue;
            }

            found = activityState;
            if (state == State.Destroyed) {
                stack.remove(found);
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, activity + " removed from stack");
            } else if (state == activityState.state) {
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, activity + " skip state for " + found.state);
                ret = false;
            } else {
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, activity + " change state from " + found.state + " to " + state);
                found.state = state;
            }

            // Breaking right after stack.remove keeps the for-each loop from going on over the
            // changed stack; entries are added only when none is found, so each activity has at
            // most one.
            break;
        }

        if (state != State.Destroyed) {
            if (found == null){
                stack.add(new ActivityState(activity, state));
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.ACTIVITY_STATE, activity + " added to stack");
            }
        }

        return ret;
    }

    enum State {
        Created,
        Started,
        Resumed,
        Paused,
        Stopped,
        Destroyed
    }

    class ActivityState {
        public Activity activity;
        public State state;

        public ActivityState(Activity activity, State state) {
            this.activity = activity;
            this.state = state;
        }
    }
}
