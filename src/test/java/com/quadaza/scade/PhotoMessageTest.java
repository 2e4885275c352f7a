/*
 * Drives a photo message from attach to delivery. After signing in and opening the chat with Bob,
 * the test taps attach and checks that a content-picking intent went out. It then hands back a
 * generated 640x480 JPEG, writes a 480x480 JPEG to ImageUtils.getTmpFile and finishes the crop
 * screen with RESULT_OK. The friend's socket must then receive a photo message whose body is a URL
 * the server answers with 200, and the chat screen must be back on top.
 */
package com.quadaza.scade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.base.BaseActivity;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.quadaza.custom.utils.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: attach -> pick -> crop -> upload -> a PHOTO message with the uploaded image. */
public class PhotoMessageTest extends ChatJobTest {

    @Test
    public void pickedPhotoIsUploadedAndSent() throws Exception {
        friendsAndLogin();
        openContacts();
        openChat("Bob");
        // The count of outside intents is taken before the tap, so get(asked) picks the one intent
        // this tap produced even when earlier steps sent others.
        int asked = host.outside.size();
        assertTrue(host.tap("attachPhoto"));
        host.run(200);
        Intent pick = host.outside.get(asked);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the gallery hands back a photo
        File photo = new File(host.top().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.result(BaseActivity.PICK_PHOTO, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertTrue("no crop", host.runUntil(3000, () -> host.top() instanceof UCropActivity));

        // the cropper writes its square into the output file and returns
        try (FileOutputStream out = new FileOutputStream(ImageUtils.getTmpFile())) {
            Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The output file is written before the screen is finished, keeping the order a cropper
        // has: picture on disk first, then the result.
        host.top().setResult(Activity.RESULT_OK, new Intent());
        host.top().finish();
        host.run(1500);

        JSONObject sent = friend.await("message", 5000);
        assertEquals("photo", sent.getString("msg_type"));
        HttpURLConnection image = (HttpURLConnection) new URL(sent.getString("msg_body")).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(host.runUntil(3000, () -> host.top() instanceof ScadeChat));
    }
}
