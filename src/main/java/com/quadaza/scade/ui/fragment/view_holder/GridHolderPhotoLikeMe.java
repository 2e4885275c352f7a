/*
 * Shows one user per grid cell: the user id is resolved to a user, whose default photo is loaded
 * with a gender-based placeholder. A name-and-age caption below is kept hidden until the image
 * loader calls done(), so a caption never appears over an empty cell.
 */
package com.quadaza.scade.ui.fragment.view_holder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.utils.ApplicationUtils;

import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.CoreApiManager;

public class GridHolderPhotoLikeMe extends GridHolderPhoto {

    public TextView name;

    /**
     * Instantiates a new grid holder photo.
     *
     * @param parent
     *            the parent
     */
    public GridHolderPhotoLikeMe(final ViewGroup parent) {
        super(parent, R.layout.item_photo_card);

        // The caption starts hidden; done() is the only place that reveals it.
        name = (TextView) itemView.findViewById(R.id.lowText);
        name.setVisibility(View.GONE);
        // The callback is registered once here, whereas the parent class re-registers it on every
        // setupData.
        this.image.setCallback(this);

        itemView.findViewById(R.id.label2).setVisibility(View.VISIBLE);
    }

    /**
     * Setup data.
     *
     * @param data
     *            the data
     */
    @Override
    public void setupData(final Object data) {
		/*
		 * Save data
		 */
        this.data = data;

        /*
         * Setup the rest
         */
        final ApiObjectUser user = CoreApiManager.getUser((String) this.data, null);
        // compileName is given the user's name and age; false is a formatting flag of that helper.
        name.setText(ApplicationUtils.compileName(user.getUserName(), user.getAge(), false));
        // Hidden again on every rebind, so a recycled cell does not show this user's caption
        // beside the previous user's photo before the new image finishes.
        name.setVisibility(View.GONE);

        // The placeholder must be chosen before the load starts, so it matches the user's gender
        // while the real photo is pending.
        this.image.defaultPhotoFor(user.isUserFemale());
        this.image.showPhotoByObject(CoreApiManager.getDefaultPhoto(user.getUserId()));
    }

    @Override
    public void done(Bitmap records) {
        // Called by the avatar once its image is in place.
        name.setVisibility(View.VISIBLE);
    }
}
