/*
 * Deletes a contact on the server, then locally lowers the unread-messages counter by that
 * contact's unread count and removes its temporary messages.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.delete.Delete_Tmp_Message_by_contactId;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiRestDeleteContact extends ApiRestBase {

    private final String id;

    @Keep
    public ApiRestDeleteContact(String id) {
        this.id = id;
        setURL("/contacts/delete.php?s=" + CoreApiManager.getSession() + "&contact_id=" + id);
    }

    @Override
    public Api getId() {
        return Api.DELETE_CONTACT;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {

        // The contact is looked up only after the server answered; if it is not known locally,
        // neither the counter nor the stored messages change. Example: counter 7, contact has 3
        // unread, counter becomes 4.
        ApiObjectContact contact = CoreApiManager.getContact(id);
        if (contact != null) {
            ApiPref.UNREAD_MESSAGES.set(ApiPref.UNREAD_MESSAGES.getInt() - contact.getCounterUnreadMessages());
            lFactory.syncProcessing(new Delete_Tmp_Message_by_contactId(id));
        }

        return null;
    }
}
