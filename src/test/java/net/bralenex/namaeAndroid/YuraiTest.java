/*
 * Tests posting, listing and deleting name-origin posts. A user who is not logged in is sent
 * toward login. A registered user posts text and a photo from a search result, and the post then
 * shows in that result and in the みんなの名づけ list, where only its author is offered deletion. The
 * mark makes each instance's post text unique, so the checks match this run's post rather than
 * earlier posts kept on the server.
 */
package net.bralenex.namaeAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class YuraiTest extends AppTest {

    private final String mark = Long.toString(System.nanoTime());

    private String search(String namae) throws Exception {
        // Always searches from the Home tab as a boy's name under the surname 森.
        return play("tab 0\ntype myoji2Text 森\ntype namae2Text " + namae + "\ntap boy2Button\ntap search2Button\nwait");
    }

    @Test
    public void aPostShowsInTheListAndInTheResultWhereItsAuthorDeletesIt() throws Exception {
        search("湊");
        assertShows(play("tap postYuraiButton"), "title: 由来を書き込む", "ログイン画面へ");
        play("dialog negative");
        register("みなとのママ");
        search("湊");
        assertShows(play("tap postYuraiButton"), "title: 名前の由来を書き込む", "namaeTextView: 森 湊", "yomiTextView: みなと");
        // An empty origin text gives only a toast, and nothing is posted.
        assertShows(play("tap postButton"), "toast: 名前の由来を入力してください");

        PhotoProvider.install(host.activity());
        host.step("tap photoButton");
        // Answers the request recorded last in host.asked with RESULT_OK and the provider's photo
        // URI, as a photo picker would.
        shadowOf(host.activity()).receiveResult(host.asked.get(host.asked.size() - 1), Activity.RESULT_OK,
                new Intent().setData(PhotoProvider.PHOTO));
        assertShows(play("type yuraiEditText 港のように人が集まる子に " + mark + "\ntap postButton\nwait"), "名前の由来を投稿しました");

        String result = play("dialog positive\nwait");
        assertShows(result, "港のように人が集まる子に " + mark, "【投稿者】みなとのママさん");
        assertHides(result, "yuraiNotRegistedText");

        String list = play("tab 3\ntab 3\nwait");
        // The "(image)" cell shows that the photo was attached to the post.
        assertShows(list, "title: みんなの名づけ(1ページ)", "[yuraiListListView] 0: (image) / 【名前】湊  港のように人が集まる子に " + mark);
        assertShows(play("menu menu_share"), "chooser 共有: 【無料 赤ちゃん名づけ】みんなの名づけはこちら！");
        assertShows(play("row yuraiListListView 0\nwait"), "【名前の読み】みなと");

        // The author's own row offers deletion, and the check that follows the neutral button
        // confirms that the mark is gone.
        assertShows(play("row yuraiTableLayout 0"), "投稿した由来を削除してもよろしいですか？");
        assertShows(play("dialog positive\nwait"), "削除しました");
        assertHides(play("dialog neutral\nwait"), mark);
    }

    @Test
    public void othersCannotDeleteAPostAndAMemoNameCanBePosted() throws Exception {
        register("はるとのパパ");
        search("晴翔");
        play("tap postYuraiButton\ntype yuraiEditText 晴れた空に羽ばたく " + mark + "\ntap postButton\nwait\ndialog positive\nwait");
        // Goes through preferences row 2 with two confirmations before the next register, so a
        // different user is active for the later checks.
        play("tab 0\nmenu menu_preferences\nrow preferenceListView 2\ndialog positive\ndialog positive");

        register("ほかの人");
        assertShows(search("晴翔"), "晴れた空に羽ばたく " + mark);
        // Another user's row gives no delete prompt.
        assertHides(play("row yuraiTableLayout 0"), "削除してもよろしいですか");

        // Adds 晴翔 to the name memo and opens the memo. In its list, item 3 of the row's dialog
        // opens the posting screen for that name.
        play("tap namaeMemoAddButton\ndialog 0\nwait\ndialog neutral\ntap namaeMemoButton\nwait\ndialog 0\nwait");
        assertShows(play("row listView 1\ndialog 3"), "title: 名前の由来を書き込む", "namaeTextView: 森 晴翔");
    }
}
