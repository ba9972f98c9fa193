/*
 * Name diagnosis is checked end to end: stroke counts, the five fortune grids and their highlight
 * colours, sharing, history, an unknown character, opening a result from a link or extras, and the
 * lucky-name and dictionary lists with their filters and paging. Screens are driven by steps, and
 * the colour checks read views straight from the current activity.
 */
package net.bralenex.namaeAndroid;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

public class NameDiagnosisTest extends AppTest {

    /**
     * The cast requires that the id belongs to a TextView.
     */
    private int color(int id) {
        return ((TextView) host.activity().findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void diagnosesAFullNameAndSavesIt() throws Exception {
        String result = play("type myoji2Text 田中\ntype namae2Text 大翔\ntap search2Button\nwait");
        // 田5 中4 / 大3 翔12: 天格9 人格7 地格15 総格24 外格17
        assertShows(result, "title: 田中 大翔(男の子)", "【画数】5画", "【画数】12画", "【部首】羽（はね）", "【意味】空高く飛びまわる",
                "【総格】24 ◎\n【天格】9【人格】7 ○【地格】15 ◎\n【外格】17 ○", "総格24の画数の意味", "【男の子】", "人格7の意味",
                "三格のバランス　◎ 天格(水)・人格(金)・地格(土)", "【名前の読み】ひろと はると やまと");

        // Each grid button turns its own views red and returns the others to black.
        host.step("tap jinkakuButton");
        assertEquals(Color.BLACK, color(0));
        assertEquals(Color.RED, color(1));
        assertEquals(Color.RED, color(1000));
        assertEquals(Color.BLACK, color(1001));
        // 地格 takes view 1 back to black and turns 1001 red.
        host.step("tap chikakuButton");
        assertEquals(Color.BLACK, color(1));
        assertEquals(Color.RED, color(1001));
        host.step("tap tenkakuButton");
        assertEquals(Color.RED, color(0));
        assertEquals(Color.BLACK, color(1000));
        host.step("tap soukakuButton");
        assertEquals(Color.RED, color(1));
        assertEquals(Color.RED, color(1001));

        // The shared link carries only the given name, percent-encoded.
        assertShows(play("menu menu_share"), "chooser 共有: 【無料 赤ちゃん名づけ】大翔ちゃんの名前の画数の意味はこちら！ "
                + "https://www.name-site.example/searchResult.htm?namae=%E5%A4%A7%E7%BF%94");
        // Tab 2 lists the saved diagnosis with a boy icon.
        assertShows(play("tab 2\nwait"), "[list] 0: (boy) / 田中 大翔");
    }

    @Test
    public void anUnknownCharacterGetsNoData() throws Exception {
        // A character with no data ends in a notice, not a result.
        assertShows(play("type myoji2Text 龘田\ntype namae2Text 大翔\ntap search2Button\nwait"),
                "title: お知らせ", "データが取得できませんでした");
    }

    @Test
    public void aLinkOrExtrasOpenTheResult() throws Exception {
        // The link carries namae, myoji and sex; sex=1 gives a girl, and in the extras form sex=0
        // gives a boy.
        host.start("SearchResultActivity", "action=android.intent.action.VIEW",
                "data=https://www.name-site.example/searchResult.htm?namae=%E5%87%9B&myoji=%E4%BD%90%E8%97%A4&sex=1");
        assertShows(play("wait"), "== SearchResultActivity title: 佐藤 凛(女の子)", "【総格】40 ×");
        host.start("SearchResultActivity", "namae=蓮", "myoji=高橋", "sex=0");
        assertShows(play("wait"), "title: 高橋 蓮(男の子)", "【名前の読み】れん");

        // Back after another app was in front leaves the result, not a second copy of it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity());
        String back = play("back\nwait");
        assertShows(back, "search2Button: 名前を診断する");
        assertHides(back, "【名前の読み】れん");
    }

    @Test
    public void suggestsLuckyNamesFiftyAPage() throws Exception {
        String first = play("type myojiText 田中\ntap detailButton\npick genreSpinner 6\ntap okButton\ntap searchButton\nwait");
        assertShows(first, "title: 字画の良い名前(1ページ)", "名前のイメージ:雄大・力強い", "田中 大翔 (ひろと,はると など) / 総格:24◎");
        // The genre filter keeps 蓮 and a 総格 of 26 off the list.
        assertHides(first, "田中 蓮 ", "総格:26");

        String page1 = play("back\ntap detailButton\npick genreSpinner 0\ntap okButton\ntap searchButton\nwait");
        String page2 = play("tap nextButton\nwait");
        assertShows(page2, "title: 字画の良い名前(2ページ)");
        // The label "[suitableNamaeResultListView] 0: " is 33 characters long, so dropping them
        // leaves page 1's first row text, which page 2 must not contain.
        assertHides(page2, page1.substring(page1.indexOf("[suitableNamaeResultListView] 0:"), page1.indexOf("\n", page1.indexOf("[suitableNamaeResultListView] 0:"))).substring(33));
        assertShows(play("tap previousButton\nwait"), "title: 字画の良い名前(1ページ)");
        assertShows(play("row suitableNamaeResultListView 0\nwait"), "title: 田中 ");
    }

    @Test
    public void theDictionaryFiltersByGenreLengthAndReading() throws Exception {
        String girls = play("tap imageGirlButton\nwait");
        assertShows(girls, "title: 女の子の名前辞典", "陽葵 (ひまり,ひなた) / 画数:24");
        // Genre 24, two characters and the reading る leave 瑠璃 but neither 翠 nor 陽葵.
        String gems = play("pick genreSpinner 24\npick wordCountSpinner 2\ntype yomiEditText る\ntap searchButton\nwait");
        assertShows(gems, "瑠璃 (るり) / 画数:29");
        assertHides(gems, "翠", "陽葵");
        assertShows(play("row imageNamaeResultListView 0\nwait"), "namaeText: ", "瑠璃");
    }
}
