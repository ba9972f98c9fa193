/*
 * Starts TopActivity on its own Host and checks the five tab labels. It then checks that a screen
 * opened inside a tab takes over the title, that touching the tab already shown returns to its
 * root list, and that switching tabs shows Home again.
 */
package net.bralenex.namaeAndroid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabShellTest {

    @Test
    public void startsOnHomeAndEachTabKeepsItsRoot() throws Exception {
        Host host = new Host();
        host.start("TopActivity");
        String home = host.show();
        assertTrue(home, home.contains("title: Home"));
        for (String tab : new String[] {"Home", "日別ランキング", "名づけ候補", "みんなの名づけ", "その他"}) {
            // Requiring the newline after each label stops a longer label from matching on its
            // prefix alone.
            assertTrue(home, home.contains("-: " + tab + "\n"));
        }

        host.step("tab 4");
        assertTrue(host.show().contains("title: その他"));
        // Row 11 of the その他 list opens 名づけ候補 inside the same tab.
        host.step("row listView 11");
        assertTrue(host.show().contains("title: 名づけ候補"));

        // Touching the tab that is already shown goes back to its root screen.
        host.step("tab 4");
        String other = host.show();
        assertTrue(other, other.contains("title: その他") && other.contains("[listView] 0: 日別アクセスランキング"));

        host.step("tab 0");
        assertTrue(host.show().contains("title: Home"));
    }
}
