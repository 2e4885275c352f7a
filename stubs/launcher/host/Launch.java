// The start command's host program (part of the Android stand-in, not of the app): starts the backend stand-in,
// then the app as Android would (application class, launcher activity, permissions and overlay granted), runs the
// steps given in -Dlaunch.steps (an id name to tap (a view, or a menu item), id=text to type (into a web page: its
// sign-in form), touch=id / swipe=id / scroll=id (a finger taps it / drags right from it / up over it; id#N: the
// N-th shown), item=TEXT / hold=TEXT (a finger taps / holds that text), pick=FILE (the gallery's answer), album=DIR
// (that folder's pictures put on the device), push=FILE (the push service delivers that JSON message), wait=id,
// back, relaunch (every screen closed, the launcher activity started again), or a number of seconds to wait); only
// what shows is touched. It prints the visible texts of the screen shown and of the app's windows over it (dialogs),
// and saves them as a PNG (-Dlaunch.png, default target/screen.png).
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Keyboard.class, SignedInstall.class})
public class Launch {

    @Test
    public void launch() throws Exception {
        boolean server = !"false".equals(System.getProperty("launch.server"));
        if (server) {
            backend.Server.start();
        }
        try {
            AppHost.grantAll();
            AppHost host = new AppHost();
            Keyboard.install(() -> host.top().getWindow().getDecorView());
            host.display = true;
            host.launch();
            host.run(1000 * Long.getLong("launch.seconds", 3));
            String shown = host.top().getClass().getSimpleName(); // the screen on top, printed when it changes
            for (String step : System.getProperty("launch.steps", "").split(",")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                if (step.matches("\\d+")) {
                    host.run(1000 * Long.parseLong(step));
                } else if (step.equals("back")) {
                    host.top().onBackPressed();
                    host.run(1000);
                } else if (step.equals("relaunch")) {
                    host.leave();
                    host.launch();
                    host.run(1000);
                } else if (step.startsWith("wait=")) {
                    // another client's turn (a second app, a peer): up to -Dlaunch.wait seconds until that view shows
                    String idName = step.substring(5);
                    System.out.println(step + ": " + (host.runUntil(1000 * Long.getLong("launch.wait", 120),
                            () -> host.find(idName) != null) ? "shown" : "not shown"));
                } else if (step.startsWith("push=")) {
                    // the push service's part: its broadcast with the message of that JSON file, then the service
                    // that the app's receiver starts
                    Application app = RuntimeEnvironment.getApplication();
                    String message = new String(Files.readAllBytes(Paths.get(step.substring(5))), StandardCharsets.UTF_8);
                    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
                    host.run(500);
                    Intent service = shadowOf(app).getNextStartedService();
                    if (service != null) {
                        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                                service).create().startCommand(0, 1);
                    }
                    host.run(2000);
                    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                    System.out.println(step + ": notifications:");
                    for (Notification n : shadowOf(manager).getAllNotifications()) {
                        System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                                + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                } else if (step.startsWith("touch=") || step.startsWith("swipe=") || step.startsWith("scroll=")) {
                    View view = host.find(step.substring(step.indexOf('=') + 1));
                    if (view != null && step.startsWith("touch=")) {
                        host.touch(view);
                    } else if (view != null) {
                        host.swipe(view, step.startsWith("scroll="));
                    }
                    host.run(1000);
                    System.out.println(step + ": " + (view != null ? "done" : "no such view"));
                } else if (step.startsWith("item=") || step.startsWith("hold=")) {
                    System.out.println(step + ": " + (host.tapText(step.substring(5), step.startsWith("hold=")) ? "done" : "no such text"));
                    host.run(1000);
                } else if (step.startsWith("album=")) {
                    // the device's own pictures (as copied onto a phone): that folder becomes an album of its Pictures
                    File from = new File(step.substring(6));
                    File to = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), from.getName());
                    to.mkdirs();
                    for (File picture : from.listFiles()) {
                        Files.copy(picture.toPath(), new File(to, picture.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    System.out.println(step + ": " + to.list().length + " pictures");
                } else if (step.startsWith("pick=")) {
                    host.run(1000);
                    System.out.println(step + ": " + (host.pick(new File(step.substring(5))) ? "done" : "no picture asked for"));
                    host.run(2000);
                } else if (step.contains("=") && host.find(step.split("=", 2)[0]) instanceof WebView) {
                    // the browser's part: the page's form is sent with the typed text, its redirect reaches the page's client
                    WebView web = (WebView) host.find(step.split("=", 2)[0]);
                    String page = shadowOf(web).getLastLoadedUrl();
                    HttpURLConnection form = (HttpURLConnection) new URL(page + (page.contains("?") ? "&" : "?") + "login="
                            + URLEncoder.encode(step.split("=", 2)[1], "UTF-8")).openConnection();
                    form.setInstanceFollowRedirects(false);
                    String next = form.getHeaderField("Location");
                    System.out.println("sign in " + step + ": " + (next != null
                            && shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next) ? "done" : "no redirect"));
                    host.run(1000);
                } else if (step.contains("=")) {
                    String[] typed = step.split("=", 2);
                    View field = host.find(typed[0]);
                    if (field instanceof TextView) {
                        ((TextView) field).setText(typed[1]);
                    }
                    System.out.println("type " + step + ": " + (field instanceof TextView ? "done" : "no such field"));
                    host.run(500);
                } else {
                    System.out.println("tap " + step + ": " + (host.tap(step) ? "done" : "no such view or no click"));
                    host.run(1000);
                }
                String now = host.top() == null ? "none" : host.top().getClass().getSimpleName();
                if (!now.equals(shown)) {
                    System.out.println("  -> " + now);
                    shown = now;
                }
            }
            Activity top = host.top();
            System.out.println("== screen: " + top.getClass().getSimpleName());
            System.out.print(host.texts());
            for (View window : host.windows()) {
                System.out.println("== window over it:"); // a dialog's title, message and buttons, the newest first
                System.out.print(AppHost.texts(window));
            }
            File png = new File(System.getProperty("launch.png", "target/screen.png"));
            host.screenshot(png);
            System.out.println("== picture: " + png.getAbsolutePath());
        } finally {
            if (server) {
                backend.Server.stop();
            }
        }
    }
}
