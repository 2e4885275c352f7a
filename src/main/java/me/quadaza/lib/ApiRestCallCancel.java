/*
 * Cancels the call with the given id using the current session; parse ignores the reply and
 * returns null.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;

import org.json.JSONException;

public final class ApiRestCallCancel extends ApiRestBase {
    public ApiRestCallCancel(String id) {
        super();
        setURL("/call/cancel.php?s=" + CoreApiManager.getSession() + "&call_id=" + id);
    }

    @Override
    final public Object parse(String rootStr) throws JSONException, InterruptedException {
        return null;
    }

    @Override
    final public Api getId() {
        return Api.CALL_CANCEL;
    }
}
