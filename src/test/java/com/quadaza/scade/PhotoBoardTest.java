package com.quadaza.scade;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.ui.activity.PhotoBoard;
import com.quadaza.scade.ui.base.tips.Tips;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J24: the photo board, newest first, older pages on scroll with the tips between, and a like. */
public class PhotoBoardTest extends LikesJobTest {

    @Test
    public void boardPagesNewestFirstAndALikeReachesTheUser() throws Exception {
        System.setProperty("backend.pageSize", "2");
        try {
            backend.Server.start();
        } finally {
            System.clearProperty("backend.pageSize");
        }
        Peer oldest = Peer.create("Olga", true), middle = Peer.create("Maria", true), newest = Peer.create("Nina", true);
        toMap();
        newest.connect();

        // the deck swiped through: at its end, the photo board is one tap away
        ViewGroup deck = host.top().findViewById(R.id.SearchUsersGroup);
        assertTrue(host.runUntil(8000, () -> deck.getChildCount() == 3));
        for (int i = 0; i < 3; i++) {
            host.swipe(deck.getChildAt(deck.getChildCount() - 1));
        }
        assertTrue(host.runUntil(5000, () -> host.find("go_to_photoboard") != null));
        assertTrue(host.tap("go_to_photoboard"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof PhotoBoard));
        RecyclerView list = (RecyclerView) host.find("list");
        BaseQuadaZaAdapter adapter = (BaseQuadaZaAdapter) list.getAdapter();
        assertTrue(host.runUntil(5000, () -> adapter.getItemCount() >= 3));
        assertEquals(Arrays.asList(Tips.Rating_1.name(), newest.userId, middle.userId), items(adapter));

        // back on the board after a new user came: the new one on top, the older pages go on after Maria
        Peer latest = Peer.create("Vera", true);
        host.home();
        host.reopen();
        assertTrue(host.runUntil(5000, () -> items(adapter).contains(latest.userId)));

        // scrolled to the end: the older page, then the end of the board with its tip
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(host.runUntil(5000, () -> items(adapter).contains(oldest.userId)));
        host.run(1000);
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(host.runUntil(5000, () -> items(adapter).contains(Tips.Rating_3.name())));
        assertEquals(Arrays.asList(Tips.Rating_1.name(), latest.userId, newest.userId, middle.userId, oldest.userId, Tips.Rating_3.name()),
                items(adapter));

        // a like on Nina's card: the banner shows and the liked user hears of it
        list.scrollToPosition(2);
        host.run(700);
        View card = list.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(card.findViewById(R.id.like_me).performClick());
        View banner = card.findViewById(R.id.likeMeTopView);
        assertTrue(host.runUntil(5000, () -> banner.getVisibility() == View.VISIBLE));
        JSONObject event = newest.await("event", 5000);
        assertNotNull(event);
        assertEquals("Like", event.getString("reason"));
        assertEquals(me, event.getJSONObject("like_user").getString("user_id"));
        newest.close();
    }

    private static List<String> items(BaseQuadaZaAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.isLoadMore(i)) {
                out.add(adapter.getItem(i));
            }
        }
        return out;
    }
}
