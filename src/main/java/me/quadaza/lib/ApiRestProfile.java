/*
 * Requests a user's profile over REST and passes the parsed JSON to CoreHashStore for storage.
 * parse then blocks until the store reports back through operationDone.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

final class ApiRestProfile extends ApiRestBase implements lFactoryOperationCallback {
    private boolean stored;

    @Keep
    public ApiRestProfile(String userId) {
        setURL("/user/profile.php?s=" + CoreApiManager.getSession() + "&user_id=" + userId);
    }

    @Override
    public Api getId() {
        return Api.GET_PROFILE;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        // The flag is checked in a loop while holding the inherited block lock. A wakeup before
        // storing finishes therefore cannot make parse return early.
        synchronized (block) {
            CoreHashStore.addUserToDB(new JSONObject(rootStr), this);
            while (!stored) block.wait();
        }
        // The profile reaches callers only through the store, so no parse result is returned.
        return null;
    }

    @Override
    public void operationDone(Object data) {
        synchronized (block) {
            stored = true;
            block.notify();
        }
    }
}
