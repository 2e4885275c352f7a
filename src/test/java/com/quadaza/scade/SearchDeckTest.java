package com.quadaza.scade;

import android.view.ViewGroup;

import com.quadaza.scade.ui.activity.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** J10: the search deck. */
public class SearchDeckTest extends MapJobTest {

    @Test
    public void serversUsersArriveAsCards() throws Exception {
        Peer anna = Peer.create("Anna", true).connect();
        Map map = loginToMap("Oleg");
        ViewGroup deck = map.findViewById(R.id.SearchUsersGroup);
        boolean cards = host.runUntil(8000, () -> deck.getChildCount() > 0);
        System.out.println("TEXTS\n" + host.texts());
        assertTrue(cards);
    }
}
