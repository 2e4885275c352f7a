/*
 * Base view holder that either inflates a layout into its parent or wraps a given view, and stores
 * itself as that view's tag so code holding only the View can reach the holder and its bound data.
 */
package me.quadaza.custom.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseQuadaZaVH extends RecyclerView.ViewHolder {

    protected Object data;

    protected BaseQuadaZaVH(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        itemView.setTag(this);
    }

    protected BaseQuadaZaVH(View v) {
        super(v);
        itemView.setTag(this);
    }

    public final Object getData() {
        return data;
    }

    /**
     * Subclasses bind rows here; getData only returns the protected data field, which subclasses
     * assign.
     */
    public abstract void setupData(Object data);
}
