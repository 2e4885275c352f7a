package com.quadaza.scade.ui.fragment.view_holder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.objects.AlbumObject;

import me.quadaza.lib.CoreApiManager;

public final class GridHolderPhotoAlbums extends GridHolderPhoto {

    public TextView name;
    public TextView count;

    /**
     * Instantiates a new grid holder photo.
     *
     * @param parent
     *            the parent
     */
    public GridHolderPhotoAlbums(final ViewGroup parent) {
        super(parent);

        name = (TextView) itemView.findViewById(R.id.name);
        count = (TextView) itemView.findViewById(R.id.count);

        // Albums show the label block. The name and count inside it stay hidden until the cover
        // has loaded.
        itemView.findViewById(R.id.label).setVisibility(View.VISIBLE);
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
        final AlbumObject obj = (AlbumObject) CoreApiManager.getClientObjectFromStore(data);
        name.setText(obj.name);
        // Hidden on every bind so a recycled tile does not show the previous album's text before
        // the new cover arrives. done() shows it again.
        name.setVisibility(View.GONE);
        int photosCount = obj.photosCount;
        // Singular only for exactly one: 1 gives "1 photo", and 0 gives "0 photos".
        count.setText(photosCount + ((photosCount == 1) ? " photo" : " photos"));
        count.setVisibility(View.GONE);

        this.image.setCallback(this);
        this.image.showPhotoByUrl(obj.getCoverImage());
        // The same cover already shown is not loaded again, so no done() follows: show them now.
        if (this.image.isImageSetup())
            done(null);
    }

    @Override
    public void done(Bitmap record) {
        name.setVisibility(View.VISIBLE);
        count.setVisibility(View.VISIBLE);
    }
}
