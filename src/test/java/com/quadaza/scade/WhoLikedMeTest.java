/*
 * Follows the liked-me entry from one's own profile with two likers. A premium user lands on a
 * grid, and tapping a tile opens a pager of cards on that liker. A non-premium user lands on a
 * promo pager first, and its try button opens a card pager that ends with an offer page. toMap's
 * first argument sets premium, which the test checks right after through CoreApiManager.isPremium.
 */
package com.quadaza.scade;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.quadaza.scade.ui.activity.LikeMeGrid;
import com.quadaza.scade.ui.activity.LikeMePages;
import com.quadaza.scade.ui.activity.SuperX;

import org.junit.Test;

import java.util.Arrays;

import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperLikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J25: who liked me, as a premium user (the grid, then the cards) and as a non-premium one (SuperX, the cards, the offer). */
public class WhoLikedMeTest extends LikesJobTest {

    @Test
    public void premiumUserSeesTheGridOfLikersAndTheirCards() throws Exception {
        Peer first = Peer.create("Olga", true), second = Peer.create("Maria", true);
        toMap(true, first, second);
        assertTrue(CoreApiManager.isPremium());

        openMyProfile();
        assertTrue(host.tap("liked"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof LikeMeGrid));
        RecyclerView grid = (RecyclerView) host.find("list");
        // The grid's adapter fills asynchronously, so the count is polled until both likers are
        // there.
        assertTrue(host.runUntil(5000, () -> grid.getAdapter().getItemCount() == 2));
        // The grid activity stays open after loading its two items instead of finishing.
        assertFalse(((LikeMeGrid) host.top()).isFinishing());

        // the newest liker first; its tile opens the cards on it, with no offer page for a premium user
        tapItem(grid, 1);
        assertTrue(host.runUntil(5000, () -> host.top() instanceof LikeMePages));
        ViewPager pager = (ViewPager) host.find("pager");
        // The pause lets the pager settle before its page count and position are read.
        host.run(1500);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at position 1, the tapped tile's index, and the card there carries the
        // first liker's user id as its tag.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(first.userId, pager.findViewWithTag(first.userId).getTag());
    }

    @Test
    public void nonPremiumUserGetsTheLikesPageThenTheCardsAndTheOffer() throws Exception {
        Peer first = Peer.create("Olga", true), second = Peer.create("Maria", true);
        toMap(false, first, second);
        assertFalse(CoreApiManager.isPremium());

        openMyProfile();
        assertTrue(host.tap("liked"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof SuperX));
        ViewPager promo = (ViewPager) host.find("pager");
        // The promo pager starts on its second page, index 1, not on the first.
        assertEquals(1, promo.getCurrentItem());
        // The header is formatted with the like count, 2 here, and must appear among the screen's
        // texts.
        assertTrue(host.texts().contains(host.top().getString(R.string.billing_promo_header_has_likes, 2)));
        assertTrue(host.find("try_for_free").isShown());

        assertTrue(host.tap("try_for_free"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof LikeMePages));
        ViewPager pager = (ViewPager) host.find("pager");
        // the known likers, then the offer page a second later
        assertTrue(host.runUntil(3000, () -> pager.getAdapter().getCount() == 3));
        // Both likers are also held in the non-premium list that the cards come from.
        assertTrue(WrapperLikes.getNonPremiumUsers().containsAll(Arrays.asList(first.userId, second.userId)));
        // Index 2 is the third page, after the two likers, which is the offer page.
        pager.setCurrentItem(2);
        host.run(300);
        assertTrue(host.texts().contains(host.top().getString(R.string.liked_me_stub_text)));
        assertTrue(host.find("billing_activate").isShown());
    }
}
