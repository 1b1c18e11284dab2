/*
 * The README's start command: runs the app as its host (the TV box) does, under Robolectric. It starts
 * the backend stand-in, points the app's configuration setting at it, launches the manifest's launcher
 * activity, lets the main looper run, prints the texts on screen and writes target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(Paths.get(System.getProperty("javax.net.ssl.trustStore")), 0);
        try {
            pointConfigurationAt(backend.url());
            Activity shown = new Host().launch(Long.getLong("start.millis", 5000));
            System.out.println("Screen: " + shown.getClass().getSimpleName());
            for (String text : Host.texts(shown, true)) System.out.println("  " + text);
            File png = new File(System.getProperty("start.png", "target/start.png"));
            Host.screenshot(shown, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /** Writes the app's configuration.properties into its files directory with base_url set to url. */
    public static void pointConfigurationAt(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File config = new File(app.getFilesDir(), "configuration.properties");
        try (InputStream in = app.getAssets().open("configuration.properties")) {
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        Files.write(config.toPath(), text.replaceAll("(?m)^application\\.base_url=.*$", "application.base_url=" + url).getBytes("UTF-8"));
    }
}
