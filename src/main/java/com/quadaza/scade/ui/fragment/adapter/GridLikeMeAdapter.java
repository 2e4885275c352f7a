/*
 * Supplies the "likes me" grid: each cell is a GridHolderPhotoLikeMe, bound with the item stored
 * at its position.
 */
package com.quadaza.scade.ui.fragment.adapter;

import android.view.ViewGroup;

import com.quadaza.scade.ui.fragment.view_holder.GridHolderPhotoLikeMe;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public final class GridLikeMeAdapter extends BaseQuadaZaAdapter {

    @Override
    public void onBindViewHolder(BaseQuadaZaVH holder, int position) {
        // The item goes through unchanged; the holder casts it to a String user id and looks that
        // user up.
        holder.setupData(getItem(position));
    }

    @Override
    public BaseQuadaZaVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new GridHolderPhotoLikeMe(parent);
    }
}
