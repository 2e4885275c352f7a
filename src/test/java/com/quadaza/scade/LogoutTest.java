/*
 * Drives a signed-in user with a completed profile from Map through MyProfile and Settings to
 * logout, then checks that the app dropped its session and login type and that the server no
 * longer restores the old session.
 */
package com.quadaza.scade;

import android.app.AlertDialog;

import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.Settings;
import com.quadaza.scade.ui.activity.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J7: log out from Settings; the server ends the session, the app forgets the login and shows Start. */
public class LogoutTest extends JobTest {

    @Test
    public void logoutFromSettingsEndsTheSessionAndShowsTheButtons() throws Exception {
        login("login_button_fb");
        // Kept before logout, as the app clears its own copies.
        String session = CoreApiManager.getSession(), secret = CoreApiManager.getSecret();
        Peer.withSession(session).complete("Olga", true);
        // The profile is complete now, so the relaunch reaches Map instead of NotFoundData.
        relaunch();
        await(Map.class);

        openMyProfile();
        assertTrue(host.tap("settings"));
        await(Settings.class);
        assertTrue(host.tap("logout"));
        host.run(100);
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(Start.class);
        assertTrue(host.runUntil(5000, () -> host.find("login_button_fb") != null));
        assertNull(CoreApiManager.getSession());
        assertNull(LoginType.getAuthType());
        assertFalse(LoginType.isFbAuth());
        // the server got the session with the logout: it no longer restores it
        assertTrue(host.runUntil(5000, () -> Peer.request("/user/auth.php?s=" + session + "&secret=" + secret, null)
                .contains("105-0021")));
    }
}
