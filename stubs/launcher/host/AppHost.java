// Stand-in for the Android host (the system's activity manager and the user's hands), run inside Robolectric:
// it starts the manifest's launcher activity, lets the main looper run in step with real time, starts the
// activities that the app asks for, hands results back to the caller, and reads, taps and draws the top screen.
// It is the host's part only: the app's own code does everything else.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    /** One started screen and what its caller asked for. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Intents for other apps (browser, gallery, settings): kept, not started. */
    public final List<Intent> outside = new ArrayList<>();
    /** The request code of each of those intents (-1: none). */
    private final List<Integer> outsideRequests = new ArrayList<>();

    /** Grants what a user grants on first start: every permission of the manifest and the overlay. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowSettings.setCanDrawOverlays(true);
        // The device knows where it is, as a phone with location on does: a GPS fix.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7558);
        fix.setLongitude(37.6173);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** True: the screen is drawn at each turn of the looper, as a display draws it (views that load on drawing load). */
    public boolean display;

    /** Runs the main looper for the given real time, serving the app's activity starts and finishes. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            serve();
            if (display && top() != null) {
                draw();
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or the time is up; true when it held. */
    public boolean runUntil(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(20);
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
        }
        return false;
    }

    private void serve() throws Exception {
        // Finished screens leave the stack; their result goes to the screen below.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (!activity.isDestroyed()) {
                    screen.controller.pause().stop().destroy();
                }
                boolean back = wasTop && !stack.isEmpty() && !top().isFinishing();
                if (back) {
                    stack.get(stack.size() - 1).controller.restart(); // started again, then its result, then resumed
                }
                if (i > 0 && screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(stack.get(i - 1).controller.get()).callOnActivityResult(
                            screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (back) {
                    stack.get(stack.size() - 1).controller.resume();
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands the newest start first: screens started together are started in the app's order
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult intent : started) {
            start(intent.intent, intent.requestCode);
        }
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                outside.add(intent);
                outsideRequests.add(requestCode);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.stop();
        }
        stack.add(new Screen(controller, requestCode));
    }

    /** Ends every screen, top first, as the system does when the app's process ends. */
    public void closeAll() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1).controller;
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The user leaves the app (back on each screen): every screen is finished, top first. */
    public void leave() throws Exception {
        for (int i = 0; i < 20 && top() != null; i++) {
            top().finish();
            run(100);
        }
    }

    /** The user leaves the app (home button): the top screen is paused and stopped. */
    public void home() {
        stack.get(stack.size() - 1).controller.pause().stop();
    }

    /** The user comes back to the app: the top screen is restarted and resumed. */
    public void reopen() {
        stack.get(stack.size() - 1).controller.restart().resume();
    }

    /** Hands a result to the top screen as the other app (gallery, crop) would: the screen was left, gets the result, resumes. */
    public void result(int requestCode, int resultCode, Intent data) {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
        controller.pause().stop().restart();
        shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
        controller.resume();
    }

    /** Taps the view with that id name (app's or android's) on the top screen, or else that item of its menu. */
    public boolean tap(String idName) {
        View view = find(idName);
        if (view == null) {
            return id(idName) != 0 && shadowOf(top()).clickMenuItem(id(idName));
        }
        if (!view.hasOnClickListeners() && view instanceof View.OnClickListener) {
            // Robolectric's windows never report themselves shown, so a view that listens to its own clicks once its
            // window shows has no listener yet: its own handler takes the tap
            ((View.OnClickListener) view).onClick(view);
            return true;
        }
        return view.performClick();
    }

    private int id(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android");
    }

    /**
     * The shown view with that id name on the top screen, or else in another of the app's windows (a dialog, an overlay);
     * "name#N" is the N-th of them that shows in the newest window that shows any (a grid's tiles, a strip's
     * photos, the sticker panel's stickers share their ids).
     */
    public View find(String idName) {
        String[] named = idName.split("#", 2);
        int id = id(named[0]);
        if (id == 0) {
            return null;
        }
        List<View> windows = windows();
        if (named.length > 1) {
            windows.add(top().getWindow().getDecorView());
            for (View window : windows) {
                int[] seen = {0};
                View view = shown(window, v -> v.getId() == id && ++seen[0] == Integer.parseInt(named[1]));
                if (seen[0] > 0) {
                    return view;
                }
            }
            return null;
        }
        View view = shown(top().getWindow().getDecorView(), v -> v.getId() == id);
        for (int i = 0; i < windows.size() && view == null; i++) {
            view = shown(windows.get(i), v -> v.getId() == id); // the newest first (a dialog's buttons)
        }
        return view; // a view that doesn't show can't be tapped or typed into
    }

    /** The first view that shows and is the one sought (as a user sees it: a row's hidden copy is not the one tapped). */
    private static View shown(View view, Predicate<View> sought) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (sought.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), sought);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drags from the view to the right, past half its width, and lets go (its window takes the touches). */
    public void swipe(View view) throws Exception {
        swipe(view, false);
    }

    /** A finger drags from the view to the right, or up from its bottom to its top (a wheel turned), and lets go. */
    public void swipe(View view, boolean up) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + 20, y = up ? at[1] + view.getHeight() - 20 : at[1] + 20;
        float toX = up ? x : x + Math.max(view.getWidth(), 400), toY = up ? at[1] + 20 : y;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        run(800);
    }

    /** A finger on the shown text (a list's row, a dialog's choice; the newest window first): a tap, or held for a long touch. */
    public boolean tapText(String text, boolean hold) throws Exception {
        List<View> roots = windows();
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View view = shown(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
            if (view != null) {
                touch(view, hold ? 800 : 100);
                return true;
            }
        }
        return false;
    }

    /** A finger taps the middle of the view (its window takes the touches). */
    public void touch(View view) throws Exception {
        touch(view, 100);
    }

    /** A finger on the middle of the view for that long (a tap, or a long touch), then lifted. */
    public void touch(View view, long held) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(held);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The gallery's part: the last picture request of the app gets that file. */
    public boolean pick(File picture) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_GET_CONTENT.equals(outside.get(i).getAction())) {
                outside.remove(i);
                result(outsideRequests.remove(i), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views of the top screen, one a line. */
    public String texts() {
        return texts(top().getWindow().getDecorView());
    }

    /** The texts of the visible text views in that view (an overlay, a list's row), one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The app's other windows that show over the top screen (its dialogs, popups, overlays), the newest first. */
    public List<View> windows() {
        List<View> screens = new ArrayList<>();
        for (Screen screen : stack) {
            screens.add(screen.controller.get().getWindow().peekDecorView());
        }
        Object token = top().getWindow().getAttributes().token, popups = top().getWindow().getDecorView().getWindowToken();
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews(), over = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            Object owner = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (!screens.contains(root) && root.getVisibility() == View.VISIBLE && (owner == null || owner == token || owner == popups)) {
                over.add(root); // a screen below and its dialogs don't show
            }
        }
        return over;
    }

    /** Draws the top screen and the windows over it into a PNG file (needs Robolectric's native graphics mode). */
    public void screenshot(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap draw() {
        View root = top().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
