package me.quadaza.lib;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

/**
 * Fetches one contact, waits until it has been written to the database, and then returns its id.
 */
public final class ApiRestContact extends ApiRestBase implements lFactoryOperationCallback {

    private boolean stored;

    @Keep
    public ApiRestContact(String id) {
        setURL("/contacts/one.php?contact_id=" + id + "&s=" + CoreApiManager.getSession());
    }

    @Override
    public Api getId() {
        return Api.GET_ONE_CONTACT;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        JSONObject root = new JSONObject(rootStr);
        // This object is passed as the callback, so operationDone is what releases the wait below.
        // wait until the database operation reports back via operationDone
        synchronized (block) {
            CoreHashStore.addUserToDB(root, this);
            while (!stored) block.wait();
        }
        // The id is read only after the database write has reported back.
        return new ApiObjectContact(root).getContact_id();
    }

    @Override
    public void operationDone(Object data) {
        synchronized (block) {
            stored = true;
            block.notify();
        }
    }
}
