/*
 * Checks the bundled pregnancy-week table through SqliteData.counterMessage. Weeks 3 and 40 give
 * an empty map, and every week from 4 to 39 gives a map of seven fields.
 */
package net.bralenex.namaeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SqliteDataTest {

    @Test
    public void hasARowForEachPregnancyWeekFromFourTo39() {
        new Host();
        Application app = RuntimeEnvironment.getApplication();
        SqliteData data = SqliteData.getInstance(app, app.getAssets());
        assertTrue(data.counterMessage(3).isEmpty());
        assertTrue(data.counterMessage(40).isEmpty());
        Map first = data.counterMessage(4);
        assertEquals("妊娠初期", first.get("division"));
        // Week 4 is month 2, week 1, and week 39 is month 10, week 4. Both fit four weeks to a
        // month: month = week/4+1 and monthWeek = week%4+1.
        assertEquals("2", first.get("month"));
        assertEquals("1", first.get("monthWeek"));
        Map last = data.counterMessage(39);
        assertEquals("10", last.get("month"));
        assertEquals("4", last.get("monthWeek"));
        // An empty comment comes back as an empty string, not as null.
        assertEquals("", data.counterMessage(5).get("mamaComment"));
        for (int week = 4; week <= 39; week++) {
            assertEquals(7, data.counterMessage(week).size());
        }
    }
}
