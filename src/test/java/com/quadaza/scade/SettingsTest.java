package com.quadaza.scade;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.activity.Settings;
import com.quadaza.scade.ui.activity.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J29: the settings screen's toggles are stored and shown; links, cache, PRO options and logout. */
public class SettingsTest extends MapJobTest {

    @Test
    public void togglesAreStoredAndShown() throws Exception {
        loginToMap();
        openMyProfile();
        assertTrue(host.tap("settings"));
        assertTrue(host.runUntil(3000, () -> host.top() instanceof Settings));

        // new install: sound and vibration on; the first tap turns each off
        for (String id : new String[]{"sound", "vibration"}) {
            assertTrue(id, host.find(id).isSelected());
            host.tap(id);
            assertFalse(id, host.find(id).isSelected());
        }
        assertFalse(ScadePref.PUSH_SOUND.getBool(true));
        assertFalse(ScadePref.PUSH_VIBRATION.getBool(true));
        host.tap("push_disable");
        assertTrue(host.find("push_disable").isSelected());
        assertTrue(ScadePref.PUSH_DISABLE.getBool(false));

        // km -> mi: the label and the distances shown follow
        TextView distance = (TextView) host.find("currency_distance");
        assertTrue(distance.getText().toString().endsWith(": km"));
        host.tap("currency_distance");
        assertTrue(distance.getText().toString().endsWith(": mi"));
        assertEquals(10.0, ApplicationUtils.convertDistance(10), 0.001);

        host.tap("clear_images");
        assertTrue(host.runUntil(3000, () -> "Image cache cleared".equals(ShadowToast.getTextOfLatestToast())));

        host.tap("privacy_policy");
        host.run(100);
        Intent link = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(host.top().getString(R.string.privacy_link), link.getDataString());

        // hidden PRO options: a long press on the header
        assertNull(host.find("pro"));
        host.find("headerText").performLongClick();
        assertNotNull(host.find("pro"));

        // logout: the session ends, the login screen returns and the settings are those of a new install
        String session = CoreApiManager.getSession();
        host.tap("logout");
        host.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof Start));
        assertTrue(host.runUntil(3000, () -> rest(session, "/user/update.php", null).contains("105-0021")));
        assertTrue(ScadePref.PUSH_SOUND.getBool(true));
        assertTrue(ScadePref.PUSH_VIBRATION.getBool(true));
        assertFalse(ScadePref.PUSH_DISABLE.getBool(false));
    }
}
