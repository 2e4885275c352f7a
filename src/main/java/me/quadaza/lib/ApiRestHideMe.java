/*
 * Switches the user's visibility on the server, hidden=1 to hide and hidden=0 to show again; the
 * reply is not read.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

final class ApiRestHideMe extends ApiRestBase {

    /**
     * The flag is already encoded in the URL; parse does not use it.
     */
    final boolean isNeedHide;

    public ApiRestHideMe(boolean isNeedHide) {
        this.isNeedHide = isNeedHide;
        setURL("/user/visibility.php?" + "s=" + CoreApiManager.getSession()
                + "&hidden=" + (isNeedHide ? "1" : "0")
        );
    }

    @Override
    public Api getId() {
        return Api.CHANGE_VISIBILITY;
    }

    @Override
    public Object parse(final String rootStr) throws JSONException, InterruptedException {

        return null;
    }
}
