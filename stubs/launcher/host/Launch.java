// The start command's host program (part of the Android stand-in, not of the app): starts the backend stand-in,
// then the app as Android would (application class, launcher activity, permissions and overlay granted), runs the
// steps given in -Dlaunch.steps (an id name to tap, id=text to type, or a number of seconds to wait), prints the visible texts of
// the screen shown and saves it as a PNG (-Dlaunch.png, default target/screen.png).
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            host.launch();
            host.run(1000 * Long.getLong("launch.seconds", 3));
            for (String step : System.getProperty("launch.steps", "").split(",")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                if (step.matches("\\d+")) {
                    host.run(1000 * Long.parseLong(step));
                } else if (step.contains("=")) {
                    String[] typed = step.split("=", 2);
                    android.view.View field = host.find(typed[0]);
                    if (field instanceof android.widget.TextView) {
                        ((android.widget.TextView) field).setText(typed[1]);
                    }
                    System.out.println("type " + step + ": " + (field instanceof android.widget.TextView ? "done" : "no such field"));
                    host.run(500);
                } else {
                    System.out.println("tap " + step + ": " + (host.tap(step) ? "done" : "no such view or no click"));
                    host.run(1000);
                }
            }
            Activity top = host.top();
            System.out.println("== screen: " + top.getClass().getSimpleName());
            System.out.print(host.texts());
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
