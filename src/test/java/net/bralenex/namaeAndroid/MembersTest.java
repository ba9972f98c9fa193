package net.bralenex.namaeAndroid;

import org.junit.Test;

public class MembersTest extends AppTest {

    private final String email = "m" + System.nanoTime() + "@example.jp";

    private String login(String address, String password) throws Exception {
        return play("menu menu_preferences\nrow preferenceListView 1\ntype emailText " + address + "\ntype passwordText " + password
                + "\ntap loginButton\nwait");
    }

    @Test
    public void registersOnceThenLogsOutAndIn() throws Exception {
        register("たろう");
        assertShows(play("menu menu_regist\ntap freeRegistButton"), "すでに会員登録されています");
        String myPage = play("dialog positive\nmenu menu_mypage\nwait");
        assertShows(myPage, "title: マイページ", "@example-app.example", "nicknameText: たろう", "無料会員です。プレミアム登録はこちら！");

        assertShows(play("type emailText " + email + "\ntype passwordText himitsu\ntype passwordConfirmText himitsu\ntap updateButton\nwait"),
                "title: 更新完了");
        assertShows(play("dialog neutral\nmenu menu_preferences\nrow preferenceListView 2\ndialog positive"), "ログアウトしました");
        assertShows(play("dialog positive\nmenu menu_mypage"), "ログインされていません");

        assertShows(play("dialog positive\n") + login(email, "wrong"), "メールアドレスまたはパスワードが違います");
        assertShows(play("dialog positive\ntype passwordText himitsu\ntap loginButton\nwait"), "title: ログイン完了");
        assertShows(play("dialog positive\nmenu menu_mypage\nwait"), "emailText: " + email, "nicknameText: たろう");
    }

    @Test
    public void myPageChecksWhatItSends() throws Exception {
        register("はなこ");
        play("menu menu_mypage\nwait\ntype emailText " + email + "\ntap updateButton\nwait\ndialog neutral\n"
                + "menu menu_preferences\nrow preferenceListView 2\ndialog positive\ndialog positive");
        register("じろう");
        play("menu menu_mypage\nwait");
        assertShows(play("type passwordText abc\ntype passwordConfirmText abd\ntap updateButton"), "パスワード(再入力)には同じ文字を入力してください");
        assertShows(play("dialog neutral\ntype passwordConfirmText abc\ntype emailText jiro.example.jp\ntap updateButton"),
                "メールアドレスが正しくありません");
        assertShows(play("dialog neutral\ntype emailText " + email + "\ntap updateButton\nwait"), "このメールアドレスはすでに登録されています");
    }

    @Test
    public void withdrawsTheMember() throws Exception {
        assertShows(play("menu menu_preferences\nrow preferenceListView 4"), "title: 退会", "ログインされていません");
        assertShows(play("dialog positive"), "title: アプリ設定");

        register("さぶろう");
        String myPage = play("menu menu_mypage\nwait");
        String generated = myPage.replaceFirst("(?s).*emailText: (\\S+).*", "$1");
        assertShows(play("menu menu_preferences\nrow preferenceListView 4\ntap unregistButton"), "退会すると、会員情報と赤ちゃんメモが削除されます");
        assertShows(play("dialog positive\nwait"), "退会しました");
        assertShows(play("dialog positive\nmenu menu_mypage"), "ログインされていません");
        assertShows(play("dialog positive\n") + login(generated, "namaeYurai"), "メールアドレスまたはパスワードが違います");
    }
}
