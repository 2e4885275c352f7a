/*
 * A vertical, non-reversed linear layout manager that refuses vertical scrolling, so the
 * RecyclerView lays out its items but the user cannot scroll them.
 */
package com.quadaza.scade.ui.fragment.lm;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LinearBlocked extends LinearLayoutManager {

    public LinearBlocked(final Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false makes RecyclerView ignore vertical drags and scroll requests.
        return false;
    }
}
