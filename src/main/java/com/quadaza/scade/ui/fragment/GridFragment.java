package com.quadaza.scade.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * ListFragment whose items are laid out as a grid of square tiles, SPAN_COUNT per row. Everything
 * else (clicks, empty view, load more, scrolling) is the ListFragment's.
 */
public class GridFragment extends ListFragment {

    /**
     * Tiles per row.
     */
    protected static final int SPAN_COUNT = 3;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), SPAN_COUNT);
    }
}
