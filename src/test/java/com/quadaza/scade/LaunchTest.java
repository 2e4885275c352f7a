/*
 * Checks that launching the app opens Start with its three login buttons, and that a denied
 * fine-location permission leads first to a dialog asking again, then, after a second denial, to a
 * dialog whose positive button opens the app's details page in the system settings. The permission
 * answers are handed straight to the activity, so the test controls each denial.
 */
package com.quadaza.scade;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.quadaza.scade.ui.activity.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launch, the login buttons and the permission gate. */
public class LaunchTest extends JobTest {

    @Test
    public void launchShowsTheThreeLoginButtons() throws Exception {
        Activity start = host.launch();
        // Lets the main looper lay out Start, so isShown reflects the drawn screen.
        host.run(500);
        assertTrue(start instanceof Start);
        for (String button : new String[]{"login_button_inst", "login_button_fb", "login_button_vk"}) {
            assertTrue(button, host.find(button).isShown());
        }
        assertTrue(host.texts().contains("LOG IN WITH FACEBOOK"));
    }

    @Test
    public void deniedPermissionShowsItsDialog() throws Exception {
        // With the permission denied for the whole application, the app cannot get location and
        // must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity start = host.launch();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // denied by the user: the dialog asks again
        host.run(200);
        // The answer is delivered as the system would deliver it after the user's choice, with
        // request code 1500; a first denial gets the dialog with permision_request_body.
        start.onRequestPermissionsResult(1500, asked, denied);
        host.run(100);
        assertEquals(start.getString(R.string.permision_request_body), message());

        // "try again" asks the system, which denies at once ("don't ask again"): only the settings can help
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        start.onRequestPermissionsResult(1500, asked, denied);
        host.run(100);
        // After the second denial the text changes to permision_unable_request_body.
        assertEquals(start.getString(R.string.permision_unable_request_body), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        // The newest intent host.outside recorded is the one the settings button sent.
        Intent settings = host.outside.get(host.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(start.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    /**
     * The text of the latest dialog's standard message view.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
