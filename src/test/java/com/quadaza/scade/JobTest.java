package com.quadaza.scade;

import android.app.Activity;

import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.MyProfile;
import com.quadaza.scade.ui.activity.Start;
import com.quadaza.scade.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;

import host.AppHost;
import me.quadaza.custom.utils.LibActivitiesStack;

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
        // a new process: the app's static state of an earlier test (incoming-call panel, screen list) is gone
        Field call = QuadaZaApplication.class.getDeclaredField("call");
        call.setAccessible(true);
        call.set(null, null);
        QuadaZaApplication.callViewAttached = false;
        Field stack = QuadaZaApplication.class.getDeclaredField("stack");
        stack.setAccessible(true);
        Field screens = LibActivitiesStack.class.getDeclaredField("stack");
        screens.setAccessible(true);
        ((Collection<?>) screens.get(stack.get(null))).clear();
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
        assertTrue("no screen after Start", host.runUntil(10000,
                () -> host.top() instanceof BaseActivity && !(host.top() instanceof Start)));
        return host.top();
    }

    /** Waits until that screen is on top and returns it. */
    protected <T extends Activity> T await(Class<T> screen) throws Exception {
        assertTrue("no " + screen.getSimpleName() + " but " + host.top(), host.runUntil(10000, () -> screen.isInstance(host.top())));
        return screen.cast(host.top());
    }

    /** Map -> MyProfile, as a user opens it (the own avatar). */
    protected MyProfile openMyProfile() throws Exception {
        assertTrue(host.tap("my_avatar"));
        MyProfile profile = await(MyProfile.class);
        host.run(300);
        return profile;
    }

    /** The user leaves the app: every screen is closed. */
    protected void leave() throws Exception {
        host.leave();
    }

    /** The user leaves the app and starts it again from the launcher. */
    protected Activity relaunch() throws Exception {
        leave();
        return host.launch();
    }
}
