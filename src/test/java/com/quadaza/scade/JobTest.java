package com.quadaza.scade;

import android.app.Activity;

import com.quadaza.scade.ui.activity.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: the backend stand-in runs on the manifest's hosts, the app is started by the host
 * stand-in as Android starts it (permissions and overlay granted), and the test drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected AppHost host;

    @Before
    public void startBackendAndHost() throws Exception {
        backend.Server.start();
        AppHost.grantAll();
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        host.closeAll(); // the app's static state (its screen stack) outlives a test
        backend.Server.stop();
    }

    /** Launches the app and taps a login button; returns the screen that follows Start. */
    protected Activity login(String button) throws Exception {
        host.launch();
        host.run(300);
        assertTrue(host.tap(button));
        assertTrue("no screen after Start", host.runUntil(10000, () -> !(host.top() instanceof Start)));
        return host.top();
    }
}
