/*
 * Supplies the contact list: each row is a ListHolderContacts, bound with the item stored at its
 * position.
 */
package com.quadaza.scade.ui.fragment.adapter;

import android.view.ViewGroup;

import com.quadaza.scade.ui.fragment.view_holder.ListHolderContacts;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public final class ListContactsAdapter extends BaseQuadaZaAdapter {

    @Override
    public void onBindViewHolder(BaseQuadaZaVH holder, int position) {
        // The holder expects a String contact id and resolves the contact, user and last message
        // itself.
        holder.setupData(getItem(position));
    }

    @Override
    public BaseQuadaZaVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ListHolderContacts(parent);
    }
}
