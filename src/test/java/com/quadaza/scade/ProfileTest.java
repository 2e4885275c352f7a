/*
 * Drives the profile screens against the test server and checks the server's records as well as
 * what the screens show. Helpers build real JPEGs on disk or in memory, answer the app's content
 * request with a file, and read accounts and uploaded picture sizes back from the server.
 * signInWholeProfile completes an account on the server with location, premium flag, likers and
 * photos. It stores the token in shared preferences, and only then signs the app in and waits for
 * Map. Tests cover my profile's values, adding photos from several sources through the cropper,
 * the avatar and deletions, another user's profile, and the missing-data pages.
 */
package com.quadaza.scade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.webkit.WebView;

import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.activity.InstargrammAuth;
import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.PhotoAlbums;
import com.quadaza.scade.ui.activity.PhotoGrid;
import me.quadaza.lib.WrapperInformationAboutMe;
import com.yalantis.ucrop.UCropActivity;
import com.vk.sdk.VKSdk;
import com.quadaza.scade.ui.activity.MyProfile;
import com.quadaza.scade.ui.activity.NotFoundData;
import com.quadaza.scade.ui.view.layout.notFoundData.Birthday;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;
import java.math.BigInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J19-J23: completing the profile, my profile and its photos, another user's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends JobTest {

    /** A real JPEG of that size, as a phone's gallery holds it. */
    static Uri picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        // The file goes to the application's cache directory; calling again with the same name
        // overwrites the earlier picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The gallery's answer to the app's ACTION_GET_CONTENT. */
    void pick(Uri picture) throws Exception {
        // Polled because the answer can only be given once the app has asked; runUntil retries
        // until pick reports success or 3000 ms pass.
        assertTrue(host.runUntil(3000, () -> host.pick(new File(picture.getPath()))));
    }

    /** The server's record of the account with that name. */
    static JSONObject account(String name) throws Exception {
        // The first account whose name matches is returned, so two accounts with one name yield
        // the earlier in the server's list. No match fails the test instead of returning null.
        JSONArray users = backend.Server.users();
        for (int i = 0; i < users.length(); i++) {
            if (name.equals(users.getJSONObject(i).optString("name"))) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no account " + name);
    }

    private String label() {
        // text1 holds the step label of the missing-data pages, such as 1/4.
        return ((TextView) host.find("text1")).getText().toString();
    }

    /** A real JPEG's bytes. */
    static byte[] jpeg(int width, int height) {
        // Like picture, but kept in memory for uploads through Peer.post and Peer.facebook.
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
        return signInWholeProfile(name, premium, likers, 1);
    }

    Peer signInWholeProfile(String name, boolean premium, int likers, int photos) throws Exception {
        // nanoTime makes each token distinct, so each call reaches a fresh account.
        String token = "EAAtest" + System.nanoTime();
        // commit writes synchronously, so the token is stored before the login tap further down.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.standin.account", Context.MODE_PRIVATE)
                .edit().putString("access_token", token).putString("user_id", "100000000000001").commit();
        // The gender passed here is always female, whatever the name. The loop then adds photos 2
        // to count; for example, photos=3 uploads two more.
        Peer me = Peer.facebook(token, name, true, jpeg(240, 240));
        for (int i = 1; i < photos; i++) {
            me.post("/photo/upload.php?raw=1", jpeg(240, 240));
        }
        me.rest("/user/set_location.php?latitude=55.75&longitude=37.62");
        backend.Premium.set(me.userId, premium);
        for (int i = 0; i < likers; i++) {
            // Each liker is a new male account that likes this one, so likers=2 gives the liked
            // count of 2 asserted in the first test.
            Peer.create("Liker" + i, false).rest("/rating/like.php?user_id=" + me.userId);
        }
        // The app signs in only now, so it loads a profile that is already complete.
        login("login_button_fb");
        assertTrue(host.runUntil(10000, () -> host.top() instanceof Map));
        return me;
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void myProfileShowsTheServersValues() throws Exception {
        signInWholeProfile("Anna", true, 2);
        openMyProfile();
        JSONObject record = account("Anna");
        String texts = host.texts();
        // The header joins the name and the age the server computed from the 1995 birthday, as in
        // "Anna, " followed by that number.
        assertTrue(texts, texts.contains("Anna, " + record.getInt("age")));
        String place = record.getJSONObject("location").getString("value");
        // The isEmpty check keeps an empty place from passing, since contains of an empty string
        // is always true.
        assertTrue(texts, !place.isEmpty() && texts.contains(place));
        assertEquals("1", text("photoCount"));
        assertEquals("2", text("likedSecondText"));
        assertTrue(host.find("superPowerIcon").isActivated());
        assertTrue(text("superPowerSecondText"), text("superPowerSecondText").matches("Active, (29|30) days left"));
    }

    /** Edit mode, "add a photo", then that source in the dialog. */
    void addPhotoFrom(String source) throws Exception {
        // hideAvatar exists only in edit mode, so change is tapped only when not already editing;
        // a second tap on change leaves edit mode, as later tests use.
        if (host.find("hideAvatar") == null) {
            assertTrue(host.tap("change"));
            host.run(300);
        }
        assertTrue(host.tap("addMorePhoto"));
        host.run(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by their string value, so the source must equal a dialog item
            // exactly. performItemClick with a null view fires the list's click listener for that
            // position.
            if (source.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no source " + source);
    }

    /** The strip's photo rows (the add tile not counted). */
    private int stripRows() {
        // The minus one drops the add tile, which sits in the same group as the photo rows.
        return ((ViewGroup) host.find("otherAvatars")).getChildCount() - 1;
    }

    @Test
    public void galleryPhotoNotSquareIsCroppedThenUploaded() throws Exception {
        signInWholeProfile("Anna", false, 0);
        openMyProfile();
        // The Uid entry leads to a content request, answered with a 400x240 picture that is wider
        // than tall.
        addPhotoFrom("Uid");
        pick(picture("wide.jpg", 400, 240));
        assertTrue("uCrop", host.runUntil(5000, () -> host.top() instanceof UCropActivity));
        UCropActivity crop = (UCropActivity) host.top();
        host.run(1000); // uCrop loads the picture
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        assertTrue("back from uCrop", host.runUntil(8000, () -> host.top() instanceof MyProfile));
        // The server's count goes from 1 to 2; the first photo came from the sign-in helper.
        assertTrue(host.runUntil(8000, () -> account("Anna").getJSONArray("photos").length() == 2));
        assertTrue(host.runUntil(5000, () -> "2".equals(text("photoCount")) && stripRows() == 2));
        int[] size = uploadedSize(account("Anna").getJSONArray("photos").getJSONObject(1).getString("url"));
        // Reading the bounds of the second photo as served proves that the 400x240 input was cut
        // to a square.
        assertEquals("cropped square", size[0], size[1]);
    }

    /** Width and height of an uploaded picture, as the server serves it. */
    static int[] uploadedSize(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, so only the
            // header is needed.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return new int[]{options.outWidth, options.outHeight};
        }
    }

    /** The strip row of that photo. */
    private View row(String photoId) {
        // Each strip row uses its photo id, converted by getIntFromString, as its view id.
        // findViewById returns null once the row is gone, which the delete checks rely on.
        return host.find("otherAvatars").findViewById(ApplicationUtils.getIntFromString(photoId));
    }

    @Test
    public void setTheDefaultAvatarThenDeletePhotos() throws Exception {
        // Three photos are on the server before the app starts; the first comes from the Facebook
        // sign-in helper.
        Peer me = signInWholeProfileWithPhotos(3);
        JSONArray photos = account("Anna").getJSONArray("photos");
        String first = photos.getJSONObject(0).getString("photo_id");
        String second = photos.getJSONObject(1).getString("photo_id");
        String third = photos.getJSONObject(2).getString("photo_id");
        openMyProfile();

        // edit mode: pick the second as the avatar, leave edit mode
        assertTrue(host.tap("change"));
        host.run(300);
        assertEquals(3, stripRows());
        // The second row's avatar is chosen in edit mode, and the server's default flag on photo
        // index 1 is polled after edit mode is left.
        assertTrue(row(second).findViewById(R.id.avatar).performClick());
        assertTrue(host.tap("change"));
        assertTrue(host.runUntil(5000, () -> account("Anna").getJSONArray("photos").getJSONObject(1).getBoolean("default")));

        // delete the first
        assertTrue(host.tap("change"));
        host.run(300);
        assertTrue(row(first).findViewById(R.id.remove).performClick());
        assertTrue(host.runUntil(5000, () -> row(first) == null && "2".equals(text("photoCount"))));
        assertEquals(2, account("Anna").getJSONArray("photos").length());

        // the third is gone from the server already (another phone): 107-0002 counts as done
        me.rest("/photo/delete.php?photo_id=" + third);
        // The latest dialog is captured before the click, so a newly shown error dialog can be
        // told apart from an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(row(third).findViewById(R.id.remove).performClick());
        assertTrue(host.runUntil(5000, () -> row(third) == null && "1".equals(text("photoCount"))));
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no error shown", after == before || !after.isShowing());
        // With the first and third photos gone, the local avatar must be the second, chosen
        // earlier.
        assertEquals(second, WrapperInformationAboutMe.getAvatar().getPhotoId());
    }

    Peer signInWholeProfileWithPhotos(int count) throws Exception {
        return signInWholeProfile("Anna", false, 0, count);
    }

    @Test
    public void anotherUsersProfileFromTheSearchCard() throws Exception {
        Peer boris = Peer.create("Boris", false);
        // Boris now has two photos, the one from Peer.create and this 200x200 one, so his profile
        // header reads 1 of 2.
        boris.post("/photo/upload.php?raw=1", jpeg(200, 200));
        signInWholeProfile("Anna", false, 0);
        Map map = (Map) host.top();
        assertTrue("a card", host.runUntil(8000, () -> card(boris.userId) != null));
        host.run(500);
        host.touch(card(boris.userId).findViewById(R.id.avatar));
        host.run(100);
        assertTrue("profile shown", host.runUntil(5000, () -> {
            View container = host.find("userContainer");
            TextView header = container.findViewById(R.id.headerText);
            return container.isShown() && header != null && header.isShown() && host.texts().contains("Boris, ")
                    && header.getText().toString().equals("1 " + map.getString(R.string.photo_of) + " 2");
        }));
        map.onBackPressed();
        host.run(300);
        // After back, either the name is gone from the screen or the profile header is hidden;
        // either one counts as closed.
        assertTrue(!host.texts().contains("Boris, ") || !host.find("userContainer").findViewById(R.id.headerText).isShown());
    }

    /** An animated GIF: two frames of one pixel. */
    static byte[] gif() {
        String frame = "21F904000A0000002C0000000001000100000202440100";
        // The same frame string is placed twice between the leading and trailing hex, and the
        // whole string is parsed base 16 into bytes.
        return new BigInteger("47494638396101000100800000000000FFFFFF" + frame + frame + "3B", 16).toByteArray();
    }

    @Test
    public void cardAvatarsOfAPhotoThatFailsToLoadAndOfAGif() throws Exception {
        Peer boris = Peer.create("Boris", false); // its photo is no picture: the default avatar shows
        Peer gleb = Peer.facebook("EAAgif" + System.nanoTime(), "Gleb", false, gif());
        signInWholeProfile("Anna", false, 0);
        host.display = true;
        for (Peer p : new Peer[]{boris, gleb}) {
            // For both cards a non-null drawable is enough: the photo that is no picture and the
            // GIF must each still end with an avatar image.
            assertTrue(p.userId, host.runUntil(15000, () -> card(p.userId) != null
                    && ((ImageView) card(p.userId).findViewById(R.id.avatar)).getDrawable() != null));
        }
    }

    /** The search card of that user, if shown. */
    private View card(String userId) {
        // Searches the top window's whole view tree for a view tagged with the user id; the result
        // is null while no such card is shown.
        return host.top().getWindow().getDecorView().findViewWithTag(userId);
    }

    /** Taps the first tile of the screen's grid, as a finger does. */
    private void tapFirstTile() throws Exception {
        RecyclerView grid = host.top().getWindow().getDecorView().findViewById(android.R.id.list);
        // The check waits for at least one tile, then lets layout settle before touching child 0,
        // which is the first visible tile.
        assertTrue("tiles", host.runUntil(8000, () -> grid.getChildCount() > 0));
        host.run(300);
        host.touch(grid.getChildAt(0));
        host.run(100);
    }

    /** The device's Pictures album "Holiday" with a wide beach picture (the Facebook and VK stand-ins' album). */
    private File holidayAlbum() throws Exception {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Holiday");
        // mkdirs returns false when the folder exists, so isDirectory accepts it. Files.copy
        // without a replace option throws if beach.jpg is already there, so a second call in one
        // test throws.
        assertTrue(album.mkdirs() || album.isDirectory());
        Files.copy(new File(picture("beach.jpg", 360, 200).getPath()).toPath(), new File(album, "beach.jpg").toPath());
        return album;
    }

    @Test
    public void facebookAlbumPhotoIsCroppedUploadedAndClosesTheGalleries() throws Exception {
        holidayAlbum();
        signInWholeProfile("Anna", false, 0);
        openMyProfile();
        addPhotoFrom("Facebook");
        assertTrue(host.runUntil(5000, () -> host.top() instanceof PhotoAlbums));
        // On the albums screen the first tile opens the album's grid; on the grid the next tap
        // picks the photo for cropping.
        tapFirstTile();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof PhotoGrid));
        tapFirstTile();
        assertTrue("uCrop", host.runUntil(8000, () -> host.top() instanceof UCropActivity));
        host.run(1000);
        shadowOf(host.top()).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // the upload's Photo event closes PhotoGrid and PhotoAlbums; MyProfile's strip shows the new photo
        assertTrue("back on MyProfile", host.runUntil(10000, () -> host.top() instanceof MyProfile));
        // Two photos on the server: the one from sign-in and the uploaded crop.
        assertEquals(2, account("Anna").getJSONArray("photos").length());
        assertTrue(host.runUntil(5000, () -> "2".equals(text("photoCount")) && stripRows() == 2));
    }

    /** The grid's tiles once loaded. */
    private int gridTiles() throws Exception {
        RecyclerView grid = host.top().getWindow().getDecorView().findViewById(android.R.id.list);
        // The result of runUntil is ignored; after at most 5000 ms the current count is returned,
        // and the caller's assertEquals reports the actual number.
        host.runUntil(5000, () -> grid.getAdapter().getItemCount() == 2);
        return grid.getAdapter().getItemCount();
    }

    @Test
    public void vkAlbumAndInstagramGridsShowEveryPhoto() throws Exception {
        File album = holidayAlbum();
        Files.copy(new File(picture("dog.jpg", 200, 200).getPath()).toPath(), new File(album, "dog.jpg").toPath());
        backend.Server.start(8090, 8091, album); // Instagram's media are the same two pictures
        signInWholeProfile("Anna", false, 0);
        openMyProfile();

        addPhotoFrom("VK"); // the album's cover is one of its photos, and shows in its grid as well
        assertTrue(host.runUntil(5000, () -> host.top() instanceof PhotoAlbums));
        tapFirstTile();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof PhotoGrid));
        // The album holds beach.jpg and dog.jpg, so the grid shows exactly two tiles.
        assertEquals(2, gridTiles());
        // Two backs close PhotoGrid and then PhotoAlbums, leaving MyProfile on top.
        for (int i = 0; i < 2; i++) {
            host.top().onBackPressed();
            host.run(500);
        }
        await(MyProfile.class);

        addPhotoFrom("Instagram"); // signed in on its page first, then its media pages
        WebView web = (WebView) await(InstargrammAuth.class).findViewById(R.id.web);
        // The sign-in URL last loaded in the web view is requested with a login parameter, and
        // redirects are not followed. That keeps the Location header, which is then handed to the
        // web view client as if the page had navigated there.
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&login=ig.user").openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location")));
        await(PhotoGrid.class);
        assertEquals(2, gridTiles());
    }

    @Test
    public void aVkErrorOnTheAlbumsPhotosEndsTheWait() throws Exception {
        holidayAlbum();
        signInWholeProfile("Anna", false, 0);
        openMyProfile();
        addPhotoFrom("VK");
        assertTrue(host.runUntil(5000, () -> host.top() instanceof PhotoAlbums));
        VKSdk.logout(); // the VK session ends before the album opens: its photos.get answers an error
        tapFirstTile();
        await(PhotoGrid.class);
        // Passes only when the latest dialog has closed despite the error answer, within 3000 ms.
        assertTrue("the wait dialog stays", host.runUntil(3000, () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
    }

    @Test
    public void notFoundDataFillsEachMissingItemThenOpensMap() throws Exception {
        login("login_button_fb"); // the Facebook stand-in signs a new account in
        assertTrue(host.runUntil(10000, () -> host.top() instanceof NotFoundData));
        Activity screen = host.top();
        View next = host.top().findViewById(R.id.next);
        // A new account lacks all four items, so the label starts at 1/4, and Next stays hidden
        // until the name field has text.
        assertEquals("1/4", label());
        assertTrue(next.getVisibility() != View.VISIBLE);

        ((EditText) host.find("input")).setText("Anna");
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(host.runUntil(5000, () -> "2/4".equals(label())));

        NumberPicker year = (NumberPicker) host.find("year");
        int old = year.getValue();
        // NumberPicker.setValue does not notify its listener, so onValueChange is called by hand
        // on the Birthday layout two parents up; the year moves back by 5.
        year.setValue(old - 5);
        ((Birthday) year.getParent().getParent()).onValueChange(year, old, old - 5); // the wheel's turn
        next.performClick();
        assertTrue(host.runUntil(5000, () -> "3/4".equals(label())));

        assertTrue(host.tap("gender_female"));
        next.performClick();
        // After gender, the label switches from a step count to the data_full string of the photo
        // step.
        assertTrue(host.runUntil(5000, () -> label().equals(screen.getString(R.string.data_full))));

        assertTrue(host.tap("avatar"));
        pick(picture("square.jpg", 300, 300));
        host.run(300);
        // A 300x300 picture is already square, so no crop screen opens and the missing-data page
        // stays on top.
        assertTrue("a square picture is not cropped", host.top() instanceof NotFoundData);
        host.display = true; // the avatar reports its loaded picture once drawn
        assertTrue("Next after the photo", host.runUntil(8000, () -> next.getVisibility() == View.VISIBLE));
        next.performClick();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof Map));

        JSONObject me = account("Anna");
        assertEquals("Female", me.getString("gender"));
        assertEquals(1, me.getJSONArray("photos").length());
        // A width of 300 shows that the picked square was uploaded at its own size.
        assertEquals(300, uploadedSize(me.getJSONArray("photos").getJSONObject(0).getString("url"))[0]);
        // An empty not_found list means the server counts every item as filled.
        assertEquals(0, me.getJSONArray("not_found").length());
    }

    @Test
    public void notFoundDataWithNothingMissingOpensMap() throws Exception {
        signInWholeProfile("Anna", false, 0);
        // The page is started directly on a complete profile and must hand on to Map.
        host.top().startActivity(new Intent(host.top(), NotFoundData.class));
        assertTrue("top: " + host.top(), host.runUntil(5000, () -> host.top() instanceof Map));
    }
}
