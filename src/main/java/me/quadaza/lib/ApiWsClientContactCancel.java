/*
 * A websocket contact_cancel request carrying the contact id and, when a reason is given, the
 * reason's enum constant name under complaint.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.ContactCancelReason;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientContactCancel extends ApiWsRequest {
    final String id;
    final ContactCancelReason reason;

    /**
     * With this constructor getData omits the complaint key, and toString shows unknown Reason.
     */
    @Keep
    public ApiWsClientContactCancel(String contactId) {
        id = contactId;
        reason = null;
    }

    @Keep
    public ApiWsClientContactCancel(String contactId, ContactCancelReason reason) {
        id = contactId;
        this.reason = reason;
    }

    @Override
    public String getType() {
        return "contact_cancel";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "contact_id", id);
        if (reason != null)
            JsonParser.putObject(data, "complaint", reason.name());
        return data;
    }

    @Override
    public String toString() {
        // E.g. with a reason this gives "ApiWsClientContactCancel :: <reason name>", and without
        // one "ApiWsClientContactCancel :: unknown Reason".
        return getClass().getSimpleName() +
                addDivider() +
                (reason == null ? "unknown Reason" : reason.name());
    }
}
