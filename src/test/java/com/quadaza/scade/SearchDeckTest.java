/*
 * Checks the search deck on Map with peers who connect before Oleg logs in, so their cards are
 * there once he reaches Map. One test follows the deck's life cycle: opening a profile from a
 * card, skipping users with swipes, reaching the end of the list, searching again and going to the
 * photo board. The others feed a user list straight into the deck and touch a card's badges after
 * they are set up twice.
 */
package com.quadaza.scade;

import android.app.Fragment;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.PhotoBoard;
import com.quadaza.scade.ui.activity.SuperX;
import com.quadaza.scade.ui.view.layout.SearchUsersGroup;
import com.quadaza.scade.ui.view.layout.cards.SearchUserCard;
import com.quadaza.scade.ui.view.layout.cards.custom.BadgeBubble;

import me.quadaza.lib.WsServerDrnUserList;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10: the search deck. */
public class SearchDeckTest extends MapJobTest {

    @Test
    public void swipedCardsAreSkippedUntilSearchAgain() throws Exception {
        Peer.create("Anna", true).connect();
        Peer.create("Maria", true).connect();
        Map map = loginToMap("Oleg");
        // Waits for both cards before reading their texts.
        awaitCards(2);
        assertTrue(host.texts().contains("Anna, 31"));
        assertTrue(host.texts().contains("Maria, 31"));

        // a tap on the photo of the top card shows that user's profile over the map
        String first = (String) ((View) topCard().getTag()).getTag();
        // The user id was read from the top card before any swipe, because a swipe removes that
        // card.
        host.touch(topCard().findViewById(R.id.avatar));
        host.run(300);
        Fragment profile = map.getFragmentManager().findFragmentByTag("AnotherUserFragment");
        assertTrue(profile != null && profile.isVisible());
        // Back closes the profile fragment; the 300 ms run lets the fragment change finish before
        // the swipe.
        map.onBackPressed();
        host.run(300);

        // a swipe skips the user: the server hears of it
        host.swipe(topCard());
        // The skip reaches the server asynchronously, so the test polls the server's skip list for
        // up to three seconds.
        assertTrue(host.runUntil(3000, () -> backend.Server.skipped(myId).contains(first)));
        // One of the two cards is gone, so exactly one remains.
        assertEquals(1, deck().getChildCount());
        host.swipe(topCard());
        assertEquals(2, backend.Server.skipped(myId).size());

        // the end of the list: its tip, then "search again" brings the skipped users back
        assertTrue(host.runUntil(3000, () -> shown("endListLayout") && shown("start_again")));
        // Searching again clears the server's skip list and loads both users again.
        assertTrue(host.tap("start_again"));
        awaitCards(2);
        assertTrue(backend.Server.skipped(myId).isEmpty());

        // and the photo board is one tap away at the end of the list
        host.swipe(topCard());
        // Two swipes empty the deck again, which brings back the end-of-list layout with its photo
        // board button.
        host.swipe(topCard());
        assertTrue(host.runUntil(3000, () -> shown("go_to_photoboard")));
        assertTrue(host.tap("go_to_photoboard"));
        assertTrue(host.runUntil(3000, () -> host.top() instanceof PhotoBoard));
    }

    @Test
    public void aListOfMoreThanFiftyNewUsersIsQueuedWhole() throws Exception {
        loginToMap("Oleg");
        ArrayList<String> ids = new ArrayList<>();
        // Fills in 51 ids, "90" through "950", one more than fifty.
        for (int i = 0; i < 51; i++)
            ids.add("9" + i);
        Parcel list = Parcel.obtain();
        list.writeStringList(ids);
        // The parcel must be rewound to position 0; otherwise WsServerDrnUserList would start
        // reading after the list just written.
        list.setDataPosition(0);
        // The whole list of 51 ids must still lead to ShowCards.
        assertEquals(SearchUsersGroup.HandleEvent.ShowCards, deck().updateActivityByResponse(new WsServerDrnUserList(list)));
        deck().close(false);
    }

    @Test
    public void badgesSetUpAgainWithoutPopularOpenNoPage() throws Exception {
        Peer.create("Anna", true).connect();
        loginToMap("Oleg");
        awaitCards(1);
        BadgeBubble badges = topCard().findViewById(R.id.badges);
        badges.setupBadges(true, false, true, false, false, false);
        // The second setup turns the third flag off after the first turned it on, which tests that
        // setting up again drops what the earlier setup added.
        badges.setupBadges(true, false, false, false, false, false);
        // r is the base1_5 dimension in pixels and serves as both x and y, putting the touch near
        // the badges' top-left corner.
        int r = host.top().getResources().getDimensionPixelSize(R.dimen.base1_5);
        badges.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r, r, 0));
        host.run(1000);
        // After a second of running, SuperX must not be on top, so the touch opened no page.
        assertFalse(host.top() instanceof SuperX);
    }
}
