/*
 * Lazily created singleton that, when constructed, asks CoreApiManager for the user records of the
 * ids from getNonPremiumUsers. When loadComplete receives those records, it turns their names into
 * a localized promo sentence that getLikesNames returns. Until that callback runs, or when there
 * were no ids, getLikesNames returns null. reCreate discards the instance and builds a new one,
 * which sends a fresh request.
 */
package com.quadaza.scade.application.objects;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;

import java.util.ArrayList;

import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperLikes;
import me.quadaza.lib.interfaces.LoadDataDone;

public final class DataLikes extends WrapperLikes implements LoadDataDone {

    private static DataLikes instance = null;

    public static DataLikes getInstance() {
        if (instance == null)
            instance = new DataLikes();
        return instance;
    }

    public static void reCreate() {
        instance = null;
        getInstance();
    }

    public static ApiObjectPhoto getLikesPhoto() {
        // Uses the default photo of the first id that getNonPremiumUsers returns.
        return CoreApiManager.getDefaultPhoto(getNonPremiumUsers().get(0));
    }

    public DataLikes() {
        ArrayList<String> ids = getNonPremiumUsers();
        if (ids != null && ids.size() != 0)
            CoreApiManager.getUsers(this, ids.toArray(new String[ids.size()]));
    }

    private String likesUpTo3Names;

    public static String getLikesNames() {
        return getInstance().likesUpTo3Names;
    }

    @Override
    public void loadComplete(Object data) {
        ArrayList<ApiObjectUser> users = (ArrayList<ApiObjectUser>)data;
        // Builds a comma-separated list of names: users A, B and C give "A, B, C", and a single
        // user gives just "A".
        StringBuilder sb = new StringBuilder(users.get(0).getUserName());
        if (users.size() > 1) {
            sb.append(", ");
            for (int i = 1; i < users.size(); i++) {
                sb.append(users.get(i).getUserName());
                if (i < users.size() - 1)
                    sb.append(", ");
            }
        }

        // Three or more names use the billing_promo_text_has_likes_more_3 text; one or two names
        // use billing_promo_text_has_likes.
        if (users.size() > 2)
            likesUpTo3Names = QuadaZaApplication.getContext().getResources().getString(R.string.billing_promo_text_has_likes_more_3, sb.toString());
        else
            likesUpTo3Names = QuadaZaApplication.getContext().getResources().getString(R.string.billing_promo_text_has_likes, sb.toString());
    }
}
