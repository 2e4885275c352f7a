package com.quadaza.scade.ui.fragment.view_holder;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;
import me.quadaza.custom.ui.widget.AvatarLoading;

/**
 * Square photo tile. It registers itself as the image callback so that subclasses can override
 * done() to reveal their labels.
 */
public class GridHolderPhoto extends BaseQuadaZaVH implements AvatarLoading {

    public AvatarSquare image;

    /**
     * Instantiates a new grid holder photo.
     *
     * @param parent
     *            the parent
     */
    public GridHolderPhoto(final ViewGroup parent) {
        // Default card layout. Any layout passed to the second constructor must contain
        // R.id.avatar.
        this(parent, R.layout.item_photo_card);
    }

    /**
     * Instantiates a new grid holder photo.
     *
     * @param parent
     *            the parent
     * @param res
     *            the res
     */
    public GridHolderPhoto(final ViewGroup parent, final int res) {
        super(parent, res);

        image = (AvatarSquare) itemView.findViewById(R.id.avatar);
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
        image.setCallback(this);
        // data.toString() is used as the URL, so data must not be null.
        image.showPhotoByUrl(data.toString());
    }

    @Override
    public void done(Bitmap record) {
    }
}
