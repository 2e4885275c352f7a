package com.quadaza.scade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.MyProfile;
import com.quadaza.scade.ui.activity.NotFoundData;
import com.quadaza.scade.ui.view.layout.notFoundData.Birthday;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J19-J23: completing the profile, my profile and its photos, another user's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends JobTest {

    /** The phone knows where it is (Map centres its search circle there). */
    @Before
    public void phoneHasAFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** A real JPEG of that size, as a phone's gallery holds it. */
    static Uri picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The gallery's answer to the app's ACTION_GET_CONTENT. */
    void pick(Uri picture) throws Exception {
        assertTrue(host.runUntil(3000, () -> !host.outside.isEmpty()
                && Intent.ACTION_GET_CONTENT.equals(host.outside.get(host.outside.size() - 1).getAction())));
        host.outside.clear();
        host.result(com.quadaza.scade.ui.base.BaseActivity.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The server's record of the account with that name. */
    static JSONObject account(String name) throws Exception {
        JSONArray users = backend.Server.users();
        for (int i = 0; i < users.length(); i++) {
            if (name.equals(users.getJSONObject(i).optString("name"))) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no account " + name);
    }

    private String label() {
        return ((TextView) host.find("text1")).getText().toString();
    }

    /** A real JPEG's bytes. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * An account with a whole profile, reached by this install's Facebook sign-in; the server's record is made
     * before the app starts. Then the app is launched and signed in: Map.
     */
    Peer signInWholeProfile(String name, boolean premium, int likers) throws Exception {
        String token = "EAAtest" + System.nanoTime();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.standin.account", Context.MODE_PRIVATE)
                .edit().putString("access_token", token).putString("user_id", "100000000000001").commit();
        Peer me = Peer.facebook(token, name, true, jpeg(240, 240));
        me.rest("/user/set_location.php?latitude=55.75&longitude=37.62");
        backend.Server.setPremium(me.userId, premium);
        for (int i = 0; i < likers; i++) {
            Peer.create("Liker" + i, false).rest("/rating/like.php?user_id=" + me.userId);
        }
        login("login_button_fb");
        assertTrue(host.runUntil(10000, () -> host.top() instanceof Map));
        return me;
    }

    /** Map -> MyProfile, as a user opens it (the own avatar). */
    MyProfile openMyProfile() throws Exception {
        assertTrue(host.tap("my_avatar"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof MyProfile));
        host.run(300);
        return (MyProfile) host.top();
    }

    /** The display draws the screen (avatars report their loaded picture when drawn). */
    boolean frame() throws Exception {
        host.screenshot(new File(host.top().getCacheDir(), "frame.png"));
        return true;
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void myProfileShowsTheServersValues() throws Exception {
        signInWholeProfile("Anna", true, 2);
        MyProfile profile = openMyProfile();
        JSONObject record = account("Anna");
        String texts = host.texts();
        assertTrue(texts, texts.contains("Anna, " + record.getInt("age")));
        String place = record.getJSONObject("location").getString("value");
        assertTrue(texts, !place.isEmpty() && texts.contains(place));
        assertEquals("1", text("photoCount"));
        assertEquals("2", text("likedSecondText"));
        assertTrue(host.find("superPowerIcon").isActivated());
        assertTrue(text("superPowerSecondText"), text("superPowerSecondText").matches("Active, (29|30) days left"));
    }

    @Test
    public void notFoundDataFillsEachMissingItemThenOpensMap() throws Exception {
        login("login_button_fb"); // the Facebook stand-in signs a new account in
        assertTrue(host.runUntil(10000, () -> host.top() instanceof NotFoundData));
        Activity screen = host.top();
        View next = host.find("next");
        assertEquals("1/4", label());
        assertTrue(next.getVisibility() != View.VISIBLE);

        ((EditText) host.find("input")).setText("Anna");
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(host.runUntil(5000, () -> "2/4".equals(label())));

        NumberPicker year = (NumberPicker) host.find("year");
        int old = year.getValue();
        year.setValue(old - 5);
        ((Birthday) year.getParent().getParent()).onValueChange(year, old, old - 5); // the wheel's turn
        next.performClick();
        assertTrue(host.runUntil(5000, () -> "3/4".equals(label())));

        assertTrue(host.tap("gender_female"));
        next.performClick();
        assertTrue(host.runUntil(5000, () -> label().equals(screen.getString(R.string.data_full))));

        assertTrue(host.tap("avatar"));
        pick(picture("square.jpg", 300, 300));
        assertTrue("Next after the photo", host.runUntil(8000, () -> frame() && next.getVisibility() == View.VISIBLE));
        next.performClick();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof Map));

        JSONObject me = account("Anna");
        assertEquals("Female", me.getString("gender"));
        assertEquals(1, me.getJSONArray("photos").length());
        assertEquals(0, me.getJSONArray("not_found").length());
    }
}
