/*
 * Member flows run as scripted screen steps against the stub server: registering, editing my page,
 * logging out and in, and withdrawing. Each test first registers a nickname through the shared
 * helper, then sends batches of newline-separated steps and checks the screen text each batch
 * returns. Dialogs left open by one batch are closed by the first step of the next, so the batches
 * only work in the order written.
 */
package net.bralenex.namaeAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MembersTest extends AppTest {

    /**
     * Made unique with System.nanoTime, so the duplicate-address check only trips on the address
     * this test itself saved earlier.
     */
    private final String email = "m" + System.nanoTime() + "@example.jp";

    /**
     * Opens preferences, picks row 1 (the login screen), fills both fields and taps login, ending
     * with a wait before the screen is read.
     */
    private String login(String address, String password) throws Exception {
        return play("menu menu_preferences\nrow preferenceListView 1\ntype emailText " + address + "\ntype passwordText " + password
                + "\ntap loginButton\nwait");
    }

    @Test
    public void registersOnceThenLogsOutAndIn() throws Exception {
        register("たろう");
        // A second registration is refused, which shows the first register call left the device
        // signed in as a member.
        assertShows(play("menu menu_regist\ntap freeRegistButton"), "すでに会員登録されています");
        // The generated address ends with the stub's domain, and the nickname from registration
        // carries over.
        String myPage = play("dialog positive\nmenu menu_mypage\nwait");
        assertShows(myPage, "title: マイページ", "@example-app.example", "nicknameText: たろう", "無料会員です。プレミアム登録はこちら！");

        // Saving an address and password gives this member the credentials the login further down
        // relies on.
        assertShows(play("type emailText " + email + "\ntype passwordText himitsu\ntype passwordConfirmText himitsu\ntap updateButton\nwait"),
                "title: 更新完了");
        // Row 2 of the preferences list is logout, and it takes a confirming dialog.
        assertShows(play("dialog neutral\nmenu menu_preferences\nrow preferenceListView 2\ndialog positive"), "ログアウトしました");
        assertShows(play("dialog positive\nmenu menu_mypage"), "ログインされていません");

        assertShows(play("dialog positive\n") + login(email, "wrong"), "メールアドレスまたはパスワードが違います");
        // Only the password is retyped, so the login screen must keep the address after a failed
        // attempt.
        assertShows(play("dialog positive\ntype passwordText himitsu\ntap loginButton\nwait"), "title: ログイン完了");
        assertShows(play("dialog positive\nmenu menu_mypage\nwait"), "emailText: " + email, "nicknameText: たろう");

        // The password hash travels in the request's body, not in an address that the server's log keeps.
        String log = new String(Files.readAllBytes(Paths.get("stubs/server/.keys/server.log")), StandardCharsets.UTF_8);
        // Each name ends with "?", so the test fails only when one of these requests sent a query
        // string.
        assertHides(log, "userRegist.htm?", "userLogin.htm?", "userMyPage.htm?", "userMyPageJSON.htm?");
    }

    @Test
    public void aNewMemberHasAPasswordOfItsOwn() throws Exception {
        register("しろう");
        // The greedy leading (?s).* makes the group take the address after the last "emailText: ";
        // with no match the whole screen text comes back unchanged.
        String generated = play("menu menu_mypage\nwait").replaceFirst("(?s).*emailText: (\\S+).*", "$1");
        // Logs out: row 2, then the confirm dialog and the notice that follows it.
        play("menu menu_preferences\nrow preferenceListView 2\ndialog positive\ndialog positive");
        // A fixed shared password is refused for the generated address.
        assertShows(login(generated, "namaeYurai"), "メールアドレスまたはパスワードが違います");
    }

    @Test
    public void myPageChecksWhatItSends() throws Exception {
        register("はなこ");
        // The first member takes the shared address and logs out, so the second registration
        // starts signed out.
        play("menu menu_mypage\nwait\ntype emailText " + email + "\ntap updateButton\nwait\ndialog neutral\n"
                + "menu menu_preferences\nrow preferenceListView 2\ndialog positive\ndialog positive");
        register("じろう");
        play("menu menu_mypage\nwait");
        // No wait follows the tap, so the mismatch message appears without any server round trip.
        assertShows(play("type passwordText abc\ntype passwordConfirmText abd\ntap updateButton"), "パスワード(再入力)には同じ文字を入力してください");
        assertShows(play("dialog neutral\ntype passwordConfirmText abc\ntype emailText jiro.example.jp\ntap updateButton"),
                "メールアドレスが正しくありません");
        // The server refuses the address the first member saved above.
        assertShows(play("dialog neutral\ntype emailText " + email + "\ntap updateButton\nwait"), "このメールアドレスはすでに登録されています");

        // Left before the save ends, the page keeps the new address for the next visit.
        play("dialog neutral\ntype emailText jiro" + email);
        // Tapped directly rather than through a step, so the newest dialog can be cancelled before
        // the main looper runs the queued work.
        host.view("updateButton").performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening my page shows the address sent before the page was left.
        assertShows(play("back\nwait\nmenu menu_mypage\nwait"), "emailText: jiro" + email);
    }

    @Test
    public void withdrawsTheMember() throws Exception {
        assertShows(play("menu menu_preferences\nrow preferenceListView 4"), "title: 退会", "ログインされていません");
        assertShows(play("dialog positive"), "title: アプリ設定");

        register("さぶろう");
        String myPage = play("menu menu_mypage\nwait");
        String generated = myPage.replaceFirst("(?s).*emailText: (\\S+).*", "$1");
        play("type passwordText himitsu\ntype passwordConfirmText himitsu\ntap updateButton\nwait\ndialog neutral");
        assertShows(play("menu menu_preferences\nrow preferenceListView 4\ntap unregistButton"), "退会すると、会員情報と赤ちゃんメモが削除されます");
        assertShows(play("dialog positive\nwait"), "退会しました");
        assertShows(play("dialog positive\nmenu menu_mypage"), "ログインされていません");
        assertShows(play("dialog positive\n") + login(generated, "himitsu"), "メールアドレスまたはパスワードが違います");
    }
}
