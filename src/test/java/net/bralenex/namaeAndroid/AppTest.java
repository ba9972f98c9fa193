package net.bralenex.namaeAndroid;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on Home, as the launcher does, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Host host;

    @Before
    public void startApp() throws Exception {
        host = new Host();
        host.start("TopActivity");
        host.run("wait 5");
    }

    /** Plays the steps and returns what the screen then shows. */
    String play(String steps) throws Exception {
        host.run(steps);
        return host.show();
    }

    static void assertShows(String screen, String... texts) {
        for (String text : texts) {
            assertTrue("expected " + text + " in\n" + screen, screen.contains(text));
        }
    }

    static void assertHides(String screen, String... texts) {
        for (String text : texts) {
            assertTrue("did not expect " + text + " in\n" + screen, !screen.contains(text));
        }
    }

    /** Registers a free member from the menu; the app logs the new member in. */
    void register(String nickname) throws Exception {
        play("tab 0\nmenu menu_regist\ntap freeRegistButton\ntype nicknameText " + nickname + "\ntap registButton\nwait\ndialog neutral\nwait");
    }
}
