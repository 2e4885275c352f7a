/*
 * Supplies the album grid: each cell is a GridHolderPhotoAlbums, and binding hands it the stored
 * item at that position without conversion.
 */
package com.quadaza.scade.ui.fragment.adapter;

import android.view.ViewGroup;

import com.quadaza.scade.ui.fragment.view_holder.GridHolderPhotoAlbums;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public final class GridAlbumsAdapter extends BaseQuadaZaAdapter {

    @Override
    public void onBindViewHolder(BaseQuadaZaVH holder, int position) {
        // The raw item is passed on; GridHolderPhotoAlbums resolves it through the client object
        // store into an album before drawing.
        holder.setupData(getItem(position));
    }

    @Override
    public BaseQuadaZaVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new GridHolderPhotoAlbums(parent);
    }
}
