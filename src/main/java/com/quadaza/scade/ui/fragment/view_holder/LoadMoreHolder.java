package com.quadaza.scade.ui.fragment.view_holder;

import android.view.ViewGroup;

import com.quadaza.scade.R;

import me.quadaza.custom.ui.list.vh.HolderLoadMore;

/**
 * Footer row that ListPhotoBoardAdapter creates for view type -1.
 */
public final class LoadMoreHolder extends HolderLoadMore {

    /**
     * Instantiates a new load more holder.
     *
     * @param parent the parent
     */
    public LoadMoreHolder(ViewGroup parent) {
        super(parent, R.layout.view_load_more);
    }
}
