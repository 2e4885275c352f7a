package com.quadaza.scade;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import me.quadaza.lib.CoreApiManager;

import com.quadaza.scade.application.QuadaZaApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the socket's life: open after login, location reports, closed in the background, retries, the timeout dialog. */
public class SocketTest extends MapJobTest {

    @Test
    public void socketOpensClosesRetriesAndReconnects() throws Exception {
        loginNewUser();
        assertTrue("socket not opened", host.runUntil(5000, CoreApiManager::isSocketConnected));

        // the phone moves: the new place reaches the server
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.93);
        fix.setLongitude(30.31);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) host.top().getSystemService(Context.LOCATION_SERVICE);
        assertTrue("location not reported", host.runUntil(5000, () -> {
            shadowOf(locations).simulateLocation(fix); // the fix, until the app's location updates have started
            return backend.Server.users().toString().contains("\"latitude\":\"59.93\"");
        }));

        // the app goes to the background and comes back
        host.home();
        assertTrue("socket not closed", host.runUntil(3000, () -> !CoreApiManager.isSocketConnected()));
        assertFalse("the call panel stays over other apps", QuadaZaApplication.getCall().isAttachedToWindow());
        host.reopen();
        assertTrue("socket not reopened", host.runUntil(3000, CoreApiManager::isSocketConnected));
        assertTrue("the call panel did not come back", QuadaZaApplication.getCall().isAttachedToWindow());

        // the server goes away: five tries two seconds apart, then the dialog
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        backend.Server.stop();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && ShadowAlertDialog.getLatestAlertDialog() == before) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no timeout dialog", dialog != before && dialog.isShowing());
        assertEquals(host.top().getString(R.string.internet_timeout), shadowOf(dialog).getMessage().toString());
        assertFalse(CoreApiManager.isSocketConnected());

        // the server is back: "try again" reconnects
        backend.Server.restart();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("socket not reconnected", host.runUntil(5000, CoreApiManager::isSocketConnected));
    }
}
