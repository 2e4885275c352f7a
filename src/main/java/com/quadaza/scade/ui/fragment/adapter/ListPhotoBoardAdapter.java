/*
 * Supplies the photo board, which mixes content rows with a load-more row. The view type decides
 * which holder is created, and every item is passed unchanged to setupData.
 */
package com.quadaza.scade.ui.fragment.adapter;

import android.view.ViewGroup;

import com.quadaza.scade.ui.fragment.view_holder.ListHolderPhotoBoard;
import com.quadaza.scade.ui.fragment.view_holder.LoadMoreHolder;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public final class ListPhotoBoardAdapter extends BaseQuadaZaAdapter {

    public ListPhotoBoardAdapter() {
        super(5);
    }

    @Override
    public BaseQuadaZaVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        /*
              Create a holder
             */
        final BaseQuadaZaVH vh;

        // LOAD_MORE_TYPE comes from the base adapter. Those rows get the spinner-style
        // LoadMoreHolder, and every other type gets a board card.
        if (viewType == LOAD_MORE_TYPE) {
            vh = new LoadMoreHolder(parent);
        } else {
            vh = new ListHolderPhotoBoard(parent);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(BaseQuadaZaVH holder, int position) {
        // A string naming a Tips value is shown as a tip card, and any other string as a user
        // card.
        holder.setupData(getItem(position));
    }
}
