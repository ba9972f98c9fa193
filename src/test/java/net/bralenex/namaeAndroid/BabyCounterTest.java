/*
 * Checks the due-date countdown screen. It first offers free registration to a visitor. It then
 * counts down to the due date stored on each memo page and pages past pages without one. It also
 * refuses a date too far ahead.
 */
package net.bralenex.namaeAndroid;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class BabyCounterTest extends AppTest {

    /**
     * Formats today plus days as yyyy/M/d with no zero padding. This is the form the type step
     * splits on / and the form the screen prints after 予定日.
     */
    private static String inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy/M/d").format(calendar.getTime());
    }

    /** Sets the due date of memo page (0-based) and returns to Home. */
    private void dueDate(int page, String date) throws Exception {
        // Opens the memo from Home and picks the page from the list dialog by its index. It then
        // sets the date picker and confirms it before going back to tab 0.
        play("tab 0\ntap imageButton02\nwait\ndialog " + page + "\nwait\ntap dateText\ntype android:id/datePicker " + date
                + "\ndialog positive\nwait\ntab 0");
    }

    @Test
    public void countsDownToTheDueDateOfEachMemoPage() throws Exception {
        assertShows(play("tap imageButton10"), "「出産あと何日？」では", "neutral: 無料会員登録");
        play("dialog negative");
        register("ようこ");
        assertShows(play("tap imageButton10\nwait"), "赤ちゃんの予定日が登録されていません");
        play("dialog negative");

        dueDate(0, inDays(74));
        dueDate(2, inDays(200));
        // 74 days before the due date is week 39 - 74 / 7 = 29: the 8th month, its 2nd week.
        String first = play("tap imageButton10\nwait");
        assertShows(first, "title: 出産あと何日？(1人目)", "予定日" + inDays(74), "dayTextView: あと74日", "divisionTextView: 妊娠後期",
                "monthTextView: 8ヶ月", "babyTextView: 体重は約1300g。");
        assertShows(play("tap babyCounterCommentButton\nwait"), "title: ママと赤ちゃんの状態", "monthTextView: 8ヶ月",
                "mamaCommentTextView: 食事は何回かに分けてとりましょう。");
        assertHides(host.show(), "babyCommentTitleTextView");

        // Page 2 has no due date, page 3's is 200 days away: week 39 - 28 = 11, the 3rd month.
        assertShows(play("back\ntap nextButton\nwait\ntap nextButton\nwait"), "title: 出産あと何日？(3人目)", "dayTextView: あと200日",
                "divisionTextView: 妊娠初期", "monthTextView: 3ヶ月");
        // Two steps back pass the empty page 2 again and land on page 1 with its count unchanged.
        assertShows(play("tap previousButton\nwait\ntap previousButton\nwait"), "title: 出産あと何日？(1人目)", "dayTextView: あと74日");
    }

    @Test
    public void aDueDateTooFarAheadShowsNothingYet() throws Exception {
        register("けいこ");
        dueDate(0, inDays(270));
        assertShows(play("tap imageButton10\nwait"), "予定日が先の日付すぎるため表示されません");
        assertShows(play("dialog positive\nwait"), "title: 赤ちゃんメモ");
    }
}
