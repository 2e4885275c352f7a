// Stand-in for the Facebook SDK's CallbackManager (the SDK can't be had here): an activity hands
// its onActivityResult calls to it, and it passes the ones of the stand-in sign-in (see
// com.facebook.login.LoginManager) to the callback registered for that request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager
{
    /**
     * Returns true when the result belonged to a registered callback.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory
    {
        private Factory()
        {
        }

        public static CallbackManager create()
        {
            return new CallbackManagerImpl();
        }
    }
}
