/*
 * Supplies the sticker grid using the ordinary photo holder, so stickers are drawn exactly like
 * photos.
 */
package com.quadaza.scade.ui.fragment.adapter;

import android.view.ViewGroup;

import com.quadaza.scade.ui.fragment.view_holder.GridHolderPhoto;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public final class GridStickersAdapter extends BaseQuadaZaAdapter {

    @Override
    public void onBindViewHolder(BaseQuadaZaVH holder, int position) {
        holder.setupData(getItem(position));
    }

    @Override
    public BaseQuadaZaVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The item's toString() is used directly as the image URL, with no sticker path
        // conversion.
        return new GridHolderPhoto(parent);
    }
}
