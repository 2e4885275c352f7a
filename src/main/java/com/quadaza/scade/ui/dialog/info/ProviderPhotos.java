/*
 * List dialog for adding a photo from an outside source. It lists only the providers that
 * CoreApiManager reports as supported, uses each AuthType constant's name as the item text, and
 * forwards the choice to the caller's ListCallback.
 */
package com.quadaza.scade.ui.dialog.info;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.BaseDialogObject;

import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.AuthType;

public final class ProviderPhotos extends BaseDialogObject {


    public ProviderPhotos(MaterialDialog.ListCallback callback) {

        super(QuadaZaApplication.getContext().getResources().getString(R.string.add_photo));
        // Items are added in a fixed order, and unsupported ones leave no gap, so the position of
        // an item depends on which providers are supported. For example, if only VK and Uid are
        // supported, position 1 is Uid, so callers have to match on the item text.
        if (CoreApiManager.isFacebookSupported()) {
            addItem(AuthType.Facebook.name());
        }
        if (CoreApiManager.isVkSupported()) {
            addItem(AuthType.VK.name());
        }
        if (CoreApiManager.isInstagramSupported()) {
            addItem(AuthType.Instagram.name());
        }
        if (CoreApiManager.isUuidSupported()) {
            addItem(AuthType.Uid.name());
        }
        setNewListCallback(callback);
    }

}
