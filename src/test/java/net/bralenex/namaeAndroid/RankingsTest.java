/*
 * Drives the app through scripted steps to check its ranking screens. These are the daily and
 * monthly access rankings built from searches the test makes itself, the themed name lists, the
 * era and trend rankings with their spinner choices, the kirakira ranking and the recent-names
 * list. Each test passes newline-separated steps to play and matches the screen text it returns.
 * Later steps rely on the screen that earlier steps left behind.
 */
package net.bralenex.namaeAndroid;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

public class RankingsTest extends AppTest {

    @Test
    public void accessRankingsCountTheSearchesMade() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Each pass searches the boy name 虎太郎 and then the girl name 琴葉 under the same
            // surname, going back to the form after each search, so after three passes each name
            // has been searched three times before the daily ranking is read.
            play("type myoji2Text 木村\ntype namae2Text 虎太郎\ntap boy2Button\ntap search2Button\nwait\nback\n"
                    + "type namae2Text 琴葉\ntap girl2Button\ntap search2Button\nwait\nback");
        }
        // Tab 1 is 日別ランキング in the tab order that TabShellTest checks: Home 0, 日別ランキング 1, 名づけ候補 2,
        // みんなの名づけ 3, その他 4.
        String daily = play("tab 1\nwait");
        assertShows(daily, "title: 日別アクセス", "[list_boy] 0: (boy) / 男の子", "虎太郎", "[list_girl] 0: (girl) / 女の子", "琴葉");
        assertShows(play("menu menu_share"), "chooser 共有: 【無料 赤ちゃん名づけ】日別アクセスランキングはこちら！");
        // Row 0 of the その他 list is the daily access ranking, so row 1 opens the monthly one.
        assertShows(play("tab 4\nrow listView 1\nwait"), "title: 月間アクセス", "虎太郎", "琴葉");
        String girl = host.show();
        // The girl row's index is not fixed, because other names can rank above 琴葉. The leading
        // greedy .* makes the regex pick the last list_girl line that holds 琴葉, so a line
        // "[list_girl] 3: ... 琴葉" gives 3. If no line matches, the whole screen text comes back
        // and parseInt throws, failing the test.
        int row = Integer.parseInt(girl.replaceFirst("(?s).*\\[list_girl\\] (\\d+): [^\\n]*琴葉.*", "$1"));
        assertShows(play("row list_girl " + row + "\nwait"), "琴葉(女の子)");
    }

    @Test
    public void rankingKindsOpenTheirLists() throws Exception {
        String kinds = play("tab 4\nrow listView 7\nwait");
        assertShows(kinds, "title: 名前いろいろランキング", "[list] 0: 人気の男の子の名前", "[list] 4: 海・川にちなむ名前");
        // Row 4 is 海・川にちなむ名前, as the kinds list above shows.
        String sea = play("row list 4\nwait");
        assertShows(sea, "title: 海・川にちなむ名前", "textViewComments: 海や川、水にちなむ名前です。", "湊 / みなと", "拓海 / たくみ");
        // 陽葵 appears in the trend ranking further down, so this check shows that the sea list
        // holds only its own names.
        assertHides(sea, "陽葵");
        assertShows(play("menu menu_share"), "chooser 共有: 【無料 赤ちゃん名づけ】名前いろいろランキングはこちら！");
        // Row 0 of the sea list is 湊, whose detail shows the reading みなと.
        assertShows(play("row list 0\nwait"), "namaeYomiText: 【名前の読み】みなと");
    }

    @Test
    public void eraRankingsAndTrends() throws Exception {
        String heisei = play("tab 4\nrow listView 4\nwait");
        assertShows(heisei, "title: 平成名前ランキング", "rankingSpinner: 平成 男の子の名前", "翔太 / しょうた", "4位 / 翔 / しょう");
        // Spinner entry 1 switches to the girls' list, and the choice only takes effect after
        // searchButton is tapped.
        assertShows(play("pick rankingSpinner 1\ntap searchButton\nwait"), "美咲 / みさき", "textViewComments: 平成の女の子によく付けられた名前です。");
        assertShows(play("tap trendRankingBoysGirlsButton\nwait"), "title: 名づけトレンド男女別30", "rankingSpinner: 男の子 名づけトレンド30", "大翔 / ひろと");
        assertShows(play("pick rankingSpinner 1\ntap searchButton\nwait"), "陽葵 / ひまり", "30位 / ");

        String showa = play("tab 4\ntab 4\nrow listView 6\nwait");
        assertShows(showa, "title: 昭和名前ランキング", "rankingSpinner: 昭和 男の子の名前", "誠 / まこと", "4位 / 修 / おさむ");
        assertShows(play("pick rankingSpinner 1\ntap searchButton\nwait"), "恵子 / けいこ");

        // 総合100: two columns, 1-50 on the left and 51-100 on the right.
        String grid = play("tab 4\ntab 4\nrow listView 2\nwait");
        // The list index alternates between the columns: index 2k is rank k+1 and index 2k+1 is
        // rank k+51. For example, index 99 = 2·49+1 gives rank 49+51 = 100.
        assertShows(grid, "title: 名づけトレンド総合100", "[list] 0: (rank1) / 大翔", "[list] 1: 51位 / ", "[list] 99: 100位 / ");
        assertShows(play("row list 0\nwait"), "大翔");
    }

    @Test
    public void kirakiraAndRecentNames() throws Exception {
        // Opens the kirakira ranking fragment alone inside SetFragmentActivity, naming the
        // fragment's class in the fragment extra.
        host.start("SetFragmentActivity", "fragment=net.bralenex.namaeAndroid.OneYearKirakiraRankingFragment");
        assertShows(play("wait"), "== SetFragmentActivity title: キラキラネームランキング", "(rank1) / 騎士 / ないと");
        assertShows(play("pick rankingSpinner 1\ntap searchButton\nwait"), "(rank1) / 心愛 / ここあ", "6位 / 空 / そら");
        // After another app was in front, Back still leaves the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity());
        assertShows(play("back"), "== TopActivity");

        // Back left the previous screen, so TopActivity is started again before the recent list is
        // opened.
        host.start("TopActivity");
        String recent = play("tab 4\nrow listView 8\nwait");
        // Numbered entries start after the header rows, so entry n sits at index n+1: entry 1 is
        // at index 2 and entry 10 at index 11.
        assertShows(recent, "title: 新着・更新", "[list] 0: 新着・更新", "[list] 2: 1 / 華 / 2026/12/11", "[list] 11: 10 / 琥珀");
        assertShows(play("row list 2\nwait"), "namaeText: ", "華");
    }
}
