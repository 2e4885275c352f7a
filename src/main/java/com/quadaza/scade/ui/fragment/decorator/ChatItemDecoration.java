package com.quadaza.scade.ui.fragment.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadaza.scade.R;

/**
 * Vertical gaps between chat messages in the reverse layout, where position 0 (the newest message)
 * is drawn at the bottom: half of R.dimen.base above and below each message, and a whole gap below
 * the newest and above the oldest one.
 */
public final class ChatItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int gap = view.getResources().getDimensionPixelSize(R.dimen.base);
        final int position = parent.getChildAdapterPosition(view);
        final int count = state.getItemCount();

        outRect.set(0, gap / 2, 0, gap / 2);

        if (position == 0) {
            outRect.bottom = gap;
        }
        if (position != RecyclerView.NO_POSITION && position == count - 1) {
            outRect.top = gap;
        }
    }
}
