/*
 * Draws one photo board row. It shows either a large tip or a user card, chosen by whether the
 * item string names a Tips value.
 */
package com.quadaza.scade.ui.fragment.view_holder;

import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.base.tips.LargeTips;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.layout.cards.PhotoBoardUserCard;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public final class ListHolderPhotoBoard extends BaseQuadaZaVH {

    /**
     * The card and the tip share the row, and exactly one of them is visible after a non-null
     * bind.
     */
    protected PhotoBoardUserCard root;
    protected LargeTips tips;

    /**
     * Instantiates a new list holder.
     */
    public ListHolderPhotoBoard(final ViewGroup parent) {
        super(parent, R.layout.item_photoboard_card);

        root = (PhotoBoardUserCard) itemView.findViewById(R.id.rating_user_card);
        tips = new LargeTips((View) itemView.findViewById(R.id.tips));
    }

    /**
     * Setup data.
     *
     * @param data the data
     */
    @Override
    public void setupData(final Object data) {
		/*
		 * Save data
		 */
        this.data = data;
        // A null item leaves both views as a previous bind left them.
        if (data != null) {
            String user = (String) data;

            try {
                // valueOf throws for any string that is not a tip name, such as a user id, and the
                // catch turns that into the user-card branch.
                final Tips one = Tips.valueOf(user);
                tips.setupData(one);
                root.setVisibility(View.GONE);
            } catch (Exception e) {
                // The tip is cleared so a recycled row that showed a tip does not show both.
                root.setVisibility(View.VISIBLE);
                root.installUser(user);
                tips.setupData(null);
            }
        }
    }
}
