package com.quadaza.scade;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperLikes;
import me.quadaza.lib.WsServerServerEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J28: a like from another user reaches the app as an event; the counters on Map and MyProfile follow; a dislike refreshes the likers. */
public class LikeEventsTest extends LikesJobTest {

    @Test
    public void likeAndDislikeEventsMoveTheCounters() throws Exception {
        Peer liker = Peer.create("Olga", true).connect();
        toMap();
        View avatar = host.find("my_avatar");
        assertEquals(null, shownCounter(avatar));

        liker.rest("/rating/like.php?user_id=" + me);
        assertTrue(host.runUntil(5000, () -> "1".equals(shownCounter(avatar))));
        assertEquals(1, CoreApiManager.getLikes());
        assertTrue(WrapperLikes.getNonPremiumUsers().contains(liker.userId));

        openMyProfile();
        TextView likes = (TextView) host.find("likedSecondText");
        assertEquals("1", likes.getText().toString());

        // the liker swipes the user away in its deck: the like is taken back
        Peer app = Peer.withSession(CoreApiManager.getSession()).connect();
        liker.send("drn_dislike", new JSONObject().put("id", me));
        assertTrue(host.runUntil(5000, () -> "0".equals(likes.getText().toString())));
        assertEquals(null, WrapperLikes.getNonPremiumUsers());
        // the same event through a Parcel is still a dislike
        Parcel parcel = Parcel.obtain();
        new WsServerServerEvent(app.await("event", 5000)).getLikesData().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(WsServerServerEvent.LikeEvent.CREATOR.createFromParcel(parcel).isDislike());
        app.close();
        liker.close();
    }

    /** The number drawn on the avatar (null: none). */
    private static String shownCounter(View avatar) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(avatar, "index"), "value");
    }
}
