/*
 * Checks that bundled HTML pages, lists and dialogs open from each place that leads to them: home
 * buttons, the options menu, the その他 list, the help page and a search result. Each script runs
 * through play and the returned screen text is matched. Many checks depend on state left by
 * earlier steps, such as the search that puts the result-screen buttons on screen, or the account
 * made with register. One test counts lines in a server log file to see that link taps are
 * reported.
 */
package net.bralenex.namaeAndroid;

import org.junit.Test;

/** The screens that open bundled pages or lists, from each screen that opens them. */
public class ScreensTest extends AppTest {

    @Test
    public void pagesOpenFromHomeTheMenuOtherAndTheResult() throws Exception {
        // imageButton04 opens the knowledge page at anchor knowledge1. The next step opens it
        // through imageButton09 with no anchor, and the trailing newline there checks that nothing
        // follows the URL.
        assertShows(play("tap imageButton04"), "title: 名づけの豆知識", "pageWebView: file:///android_asset/html/knowledge.html#knowledge1");
        assertShows(play("back\ntap imageButton09"), "pageWebView: file:///android_asset/html/knowledge.html\n");
        // Tapping link text inside the web view moves the same page to anchor knowledge3.
        assertShows(play("tap pageWebView 出生届の出し方"), "pageWebView: file:///android_asset/html/knowledge.html#knowledge3");
        // imageButton03 asks for a charm in a dialog: item 0 gives 安産御守 and item 1 gives 名前御守.
        assertShows(play("back\ntap imageButton03\ndialog 0"), "title: 安産御守", "html/omamori.html");
        assertShows(play("back\ntap imageButton03\ndialog 1"), "title: 名前御守", "html/myojiOmamori.html");
        // The name charm opened from Home shows no page-title view, unlike the one opened from a
        // result, which shows a title naming the searched name.
        assertHides(host.show(), "pageTitleTextView");
        assertShows(play("back\nmenu menu_omamori\ndialog 0"), "html/omamori.html");
        assertShows(play("back\nmenu menu_omamori\ndialog 1"), "html/myojiOmamori.html");
        assertShows(play("back\ntap imageButton19"), "title: アプリ", "pageWebView: file:///android_asset/html/app/apps.html");
        assertShows(play("tap pageWebView 名づけ・子育てのアプリ"), "outside: android.intent.action.VIEW market://");

        // Each of these steps starts with tab 4, which returns to the その他 root list, and then
        // opens rows 12, 9 and 17 to reach the same pages that the home buttons open.
        assertShows(play("tab 4\nrow listView 12"), "title: 名づけの豆知識");
        assertShows(play("tab 4\nrow listView 9"), "title: 安産御守");
        assertShows(play("tab 4\nrow listView 17"), "title: プレミアム会員");

        // Going back to Home's root and searching a girl's name puts the result screen on show,
        // where its own buttons lead to the same pages.
        play("tab 0\ntab 0\ntype myoji2Text 伊藤\ntype namae2Text 陽菜\ntap girl2Button\ntap search2Button\nwait");
        assertShows(play("tap knowledgeButton"), "title: 名づけの豆知識");
        assertShows(play("back\ntap meanButton"), "title: 画数の意味", "html/kaku.html");
        assertShows(play("back\ntap omamoriButton\ndialog 1"), "pageTitleTextView: 「陽菜」の名前御守");
        assertShows(play("back\ntap premiumButton"), "title: プレミアム会員");
    }

    @Test
    public void babyInformationListsItsScreens() throws Exception {
        String info = play("tab 4\nrow listView 14");
        assertShows(info, "title: 赤ちゃん情報", "[listView] 0: 出産あと何日？", "[listView] 1: 赤ちゃんメモ", "[listView] 2: タイムカプセル");
        assertShows(play("row listView 0\nwait"), "「出産あと何日？」では");
        // Each information row opens a dialog that explains its screen, and the negative button
        // closes it before the next row is tapped.
        assertShows(play("dialog negative\nrow listView 1\nwait"), "「赤ちゃんメモ」では");
        // With no account registered yet, the time-capsule dialog offers the settings screen and
        // free registration instead of opening the capsule.
        assertShows(play("dialog negative\nrow listView 2"), "「タイムカプセル」では", "positive: 設定画面", "neutral: 無料会員登録");
        assertShows(play("dialog neutral"), "title: 会員登録", "freeRegistButton: 無料会員登録");
    }

    @Test
    public void theTimeCapsuleIsTheMembersPage() throws Exception {
        // Before registering, imageButton17 gives only the explanation dialog, and its positive
        // button leads to the app settings.
        assertShows(play("tap imageButton17"), "「タイムカプセル」では");
        assertShows(play("dialog positive"), "title: アプリ設定");
        register("カプセル");
        // After register, the same button opens the capsule page on the local test server, with
        // the user's email passed as a query parameter.
        String capsule = play("tap imageButton17");
        assertShows(capsule, "title: タイムカプセル", "timeCapsuleWebView: https://localhost/mapp/timeCapsule.htm?email=");
        // TemplateActivity's back check looks at the capsule page; with no order kept, Back just goes back.
        assertShows(play("back"), "title: Home");
        assertShows(play("tab 4\nrow listView 16"), "timeCapsuleWebView: https://localhost/mapp/timeCapsule.htm?email=");
        // A third route to the capsule goes through imageButton02, a dialog choice and
        // timeCapsuleButton.
        assertShows(play("tab 0\ntap imageButton02\nwait\ndialog 0\nwait\ntap timeCapsuleButton"), "title: タイムカプセル");
    }

    @Test
    public void theHelpPageLinksToRegistrationAndPremium() throws Exception {
        String help = play("menu menu_howtouse");
        // The help page is loaded from a remote address, and the link texts inside it lead to the
        // premium and registration screens.
        assertShows(help, "title: 使い方・Q&A", "howToUseWebView: https://www.app-maker.example/howToUseAndroid/namaeAndroid/howToUse.html");
        assertShows(play("tap howToUseWebView プレミアム会員登録はこちら"), "title: プレミアム会員");
        assertShows(play("back\ntap howToUseWebView 無料会員登録はこちら"), "title: 会員登録", "registButton: 同意して登録する");
        assertShows(play("back\ntap inquiryButton"), "title: お問い合わせ");
        // The inquiry dialog's positive button opens the contact page outside the app.
        assertShows(play("dialog positive"), "outside: android.intent.action.VIEW https://www.app-maker.example/contact_app.html");
        // menu_qa, used here from tab 2, opens the same help page at its history anchor.
        assertShows(play("tab 2\nmenu menu_qa"), "howToUse.html#history");
    }

    @Test
    public void aboutShowsThePrivacyPolicyAndTerms() throws Exception {
        assertShows(play("menu menu_info"), "title: このアプリについて", "aboutWebView: file:///android_asset/html/about.html");
        // The privacy policy opens in a dialog, and the neutral button on the next line closes it.
        assertShows(play("tap privacyButton\nwait"), "title: 個人情報保護に関する方針", "message: 個人情報保護に関する方針");
        assertShows(play("dialog neutral\ntap termsButton\nwait"), "title: 利用規約", "「赤ちゃん名づけ」(以下「本アプリ」)");
        assertShows(play("dialog neutral\nmenu menu_preferences\nrow preferenceListView 0"), "title: 会員登録");
    }

    @Test
    public void aTappedLinkButtonIsCounted() throws Exception {
        // The path is relative to the working directory. Lines containing buttonLinkAccessUpdate
        // are counted before and after the taps.
        java.nio.file.Path log = java.nio.file.Paths.get("stubs/server/.keys/server.log");
        long before = java.nio.file.Files.readAllLines(log).stream().filter(l -> l.contains("buttonLinkAccessUpdate")).count();
        play("type myoji2Text 伊藤\ntype namae2Text 蓮\ntap search2Button\nwait");
        assertShows(play("tap outerLink1Button\nwait"), "outside: android.intent.action.VIEW https://www.app-publisher.example/myoji/");
        // The surname-app button ends with a message that the app is not installed, yet its tap is
        // still expected to be logged.
        assertShows(play("tap myojiYuraiButton\nwait"), "名字アプリがインストールされていません");
        long after = java.nio.file.Files.readAllLines(log).stream().filter(l -> l.contains("buttonLinkAccessUpdate")).count();
        // The count must grow by exactly 2, one line for each link button tapped.
        org.junit.Assert.assertEquals(before + 2, after);
    }
}
