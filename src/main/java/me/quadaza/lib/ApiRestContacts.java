/*
 * Fetches the contact list page by page: the ids of visible contacts are returned in reply order,
 * while every entry in the array, hidden or not, is stored through CoreHashStore.
 */
package me.quadaza.lib;

import java.util.ArrayList;

import me.quadaza.lib.base.Api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

public final class ApiRestContacts extends ApiRestBase {

    /**
     * The no-argument and page-only constructors both set this to true, so only the constructor
     * taking a contact id reports CONTACTS_LIST_MORE.
     */
    final boolean firstPage;

    @Keep
    public ApiRestContacts() {
        firstPage = true;
        setURL("/contacts/list.php?&s=" + CoreApiManager.getSession());
    }

    @Keep
    public ApiRestContacts(int page) {
        firstPage = true;
        setURL("/contacts/list.php?page=" + page + "&s=" + CoreApiManager.getSession());
    }

    @Keep
    public ApiRestContacts(int page, String contactId) {
        // The timestamp of contactId's last message is read from CoreHashStore at construction, so that
        // contact must already be stored.
        firstPage = false;
        setURL("/contacts/list.php?page=" + page
                + "&from_ts=" + CoreHashStore.getContact(contactId).getLastMessage().getTimestamp()
                + "&from_cid=" + contactId + "&s=" + CoreApiManager.getSession());
    }

    @Override
    public Api getId() {
        return firstPage ? Api.CONTACTS_LIST_FIRST_PAGE : Api.CONTACTS_LIST_MORE;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        ArrayList<String> answer = new ArrayList<>();

        JSONArray root = new JSONArray(rootStr);
        if (root.length() > 0) {
            for (int i = 0; i < root.length(); i++) {
                JSONObject item = root.getJSONObject(i);
                // An entry is skipped only when "invisible" is present and true; a missing key
                // counts as visible.
                if (!item.has("invisible") || !item.getBoolean("invisible")) {
                    answer.add(new ApiObjectContact(item).getContact_id());
                }
            }
            // The whole array is stored, including invisible entries; an empty reply skips the
            // store call and returns an empty list.
            CoreHashStore.addUserToDB(root);
        }

        return answer;
    }
}
