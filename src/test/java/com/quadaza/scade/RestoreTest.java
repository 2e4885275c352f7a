/*
 * Logs in with the Facebook button, then relaunches the app to check how the stored session is
 * restored. Each test changes one thing before the relaunch: nothing at all, a restarted server
 * that has forgotten every session, that restart plus an erased stored token, or a stopped server.
 * The checks compare the CoreApiManager session before and after the relaunch, and look at which
 * screen ends up on top and whether a dialog shows.
 */
package com.quadaza.scade;

import android.app.AlertDialog;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.NotFoundData;
import com.quadaza.scade.ui.activity.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5: the second launch restores the stored session; the error branches of the restore. */
public class RestoreTest extends JobTest {

    @Test
    public void secondLaunchRestoresTheSessionWithoutTheButtons() throws Exception {
        login("login_button_fb");
        String session = CoreApiManager.getSession();
        // The profile is completed so that the restore leads to Map, which the test waits for.
        Peer.withSession(session).complete("Olga", true);

        assertTrue(relaunch() instanceof Start);
        // No login view while the app launches means the stored session was used directly and the
        // buttons never appeared.
        assertNull(host.find("login"));
        await(Map.class);
        // a social login would have opened a new session
        assertEquals(session, CoreApiManager.getSession());
    }

    @Test
    public void unknownSessionFallsBackToTheSocialLoginWithoutADialog() throws Exception {
        login("login_button_fb");
        String session = CoreApiManager.getSession();
        backend.Server.stop();
        backend.Server.start(); // the server forgets every session

        relaunch();
        // The profile was never completed in this test, so the fresh social login ends on
        // NotFoundData.
        await(NotFoundData.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passes whether no dialog was ever created or an earlier one is no longer showing.
        assertTrue(dialog == null || !dialog.isShowing());
        assertNotEquals(session, CoreApiManager.getSession());
        // Asks the backend which user the stored token belongs to, then checks that the new
        // session is for that same account.
        String account = new JSONObject(Peer.request("/user/facebook.php?access_token="
                + LoginType.getFbAccessToken().getToken(), null)).getString("user_id");
        assertEquals(account, Peer.withSession(CoreApiManager.getSession()).userId);
    }

    @Test
    public void unknownSessionWithoutTheStoredTokenShowsTheButtons() throws Exception {
        login("login_button_fb");
        backend.Server.stop();
        backend.Server.start(); // the server forgets every session
        ScadePref.FB_TOKEN.set(""); // and the stored social token is gone

        relaunch();
        // With no token to fall back on, the test polls for up to ten seconds until the login
        // buttons appear.
        assertTrue(host.runUntil(10000, () -> host.find("login") != null));
        assertTrue(host.top() instanceof Start);
    }

    @Test
    public void otherErrorResetsTheLoginAndShowsTheButtons() throws Exception {
        login("login_button_fb");
        // The server is stopped rather than restarted, so the restore fails with an error other
        // than an unknown session.
        backend.Server.stop(); // the restore cannot reach the server

        relaunch();
        assertTrue(host.runUntil(10000, () -> host.find("login") != null));
        assertTrue(host.top() instanceof Start);
        // Unlike the unknown-session cases, this branch clears the stored login type and shows an
        // error dialog.
        assertNull(LoginType.getAuthType());
        assertFalse(LoginType.isFbAuth());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
