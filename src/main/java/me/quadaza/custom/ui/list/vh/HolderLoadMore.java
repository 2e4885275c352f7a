/*
 * Abstract view holder with an empty setupData, so binding an item to it changes nothing; both
 * constructors only pass through to BaseQuadaZaVH.
 */
package me.quadaza.custom.ui.list.vh;

import android.view.View;
import android.view.ViewGroup;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public abstract class HolderLoadMore extends BaseQuadaZaVH {

    public HolderLoadMore (ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public HolderLoadMore(View v) {
        super (v);
    }

    @Override
    public void setupData (Object data) {

    }
}
