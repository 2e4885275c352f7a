package com.quadaza.scade.ui.fragment.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadaza.scade.R;

/**
 * Puts half of the R.dimen.base gap on every side of each item, so neighbours, in a list or in a
 * grid, are a whole gap apart and the outer items half a gap from the edge.
 */
public final class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int half = view.getResources().getDimensionPixelSize(R.dimen.base) / 2;
        outRect.set(half, half, half, half);
    }
}
