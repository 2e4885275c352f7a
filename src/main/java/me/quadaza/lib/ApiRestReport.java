/*
 * Reports a user to the server over REST. The session, the user id and the reason's enum constant
 * name go in as query parameters, and the response body is ignored.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ContactCancelReason;

import org.json.JSONException;

public final class ApiRestReport extends ApiRestBase {
    public ApiRestReport(String user, ContactCancelReason reason) {
        setURL("/user/report.php?s=" + CoreApiManager.getSession() + "&user_id=" + user + "&reason=" + reason.name());
    }

    @Override
    public Enum getId() {
        return Api.USERS_REPORT;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        return null;
    }
}
