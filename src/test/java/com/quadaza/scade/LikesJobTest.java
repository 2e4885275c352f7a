package com.quadaza.scade;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.NotFoundData;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the likes and premium job tests: the app's user signs in with Facebook, its profile is completed
 * through the server with the app's own session (as the NotFoundData pages would), and the app is opened
 * again, reaching Map.
 */
public abstract class LikesJobTest extends JobTest {

    /** The app's user id on the server. */
    protected String me;

    protected Map toMap() throws Exception {
        return toMap(false);
    }

    /**
     * Signs in, completes the profile and opens the app again on Map. The likers like the user before that;
     * premium is switched on in the stand-in (test-only code) when asked.
     */
    protected Map toMap(boolean premium, Peer... likers) throws Exception {
        // the phone knows where it is
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
        shadowOf(manager).simulateLocation(here);
        login("login_button_fb");
        assertTrue("no profile page", host.runUntil(10000, () -> host.top() instanceof NotFoundData));
        String answer = app("/user/update.php?name=Anna&birthday=3%2F4%2F1994&gender=female", null);
        me = new JSONObject(answer).getString("user_id");
        app("/photo/upload.php?raw=1", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        for (Peer liker : likers) {
            liker.rest("/rating/like.php?user_id=" + me);
        }
        if (premium) {
            backend.Premium.set(me, true);
        }
        return reopen();
    }

    /** Closes the app's screen and opens the app again; it signs in with its session and reaches Map. */
    protected Map reopen() throws Exception {
        host.top().finish();
        host.run(100);
        host.launch();
        assertTrue("Map not reached", host.runUntil(10000, () -> host.top() instanceof Map));
        // the window manager shows the window (the host's stand-in window stays "app invisible", which
        // MyAvatarImage, drawn and clickable only in a shown window, depends on)
        ReflectionHelpers.callInstanceMethod(host.top().getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        host.run(1000);
        return (Map) host.top();
    }

    /** Taps a list or grid item as a finger does: down and up on its middle. */
    protected void tapItem(RecyclerView list, int position) throws Exception {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(300);
    }

    /** A request with the app's session, as the app would send it; the answer's text. */
    protected static String app(String pathAndQuery, byte[] body) throws Exception {
        return Peer.request(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "s=" + CoreApiManager.getSession(), body);
    }
}
