package net.bralenex.namaeAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command's player (run.sh runs it): launches the app and plays the steps file given as
 * -Dsteps, one step a line. TopActivity starts first unless the first step is a start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("steps")), StandardCharsets.UTF_8);
        Host host = new Host();
        boolean started = false;
        for (String step : steps) {
            String s = step.trim();
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            if (!started && !s.startsWith("start ")) {
                host.start("TopActivity");
            }
            started = true;
            System.out.println("> " + s);
            try {
                host.step(s);
            } catch (Exception e) {
                // A step the screen can't take is one line; anything the app threw shows its trace.
                if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().equals(Host.class.getName())) {
                    System.out.println("! " + e.getMessage());
                } else {
                    e.printStackTrace(System.out);
                }
            }
        }
    }
}
