/*
 * Memo pages are exercised here: filing diagnosed names on a page, starring and deleting entries,
 * moving between pages, and saving a page's birthday and photo. Each entry is added by diagnosing
 * a girl's name with the surname 山田.
 */
package net.bralenex.namaeAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class MemoTest extends AppTest {

    /**
     * page is the row picked in the page-choice dialog, counted from zero.
     */
    private void addToMemo(String namae, int page) throws Exception {
        play("tab 0\ntype myoji2Text 山田\ntype namae2Text " + namae + "\ntap girl2Button\ntap search2Button\nwait\n"
                + "tap namaeMemoAddButton\ndialog " + page + "\nwait");
    }

    @Test
    public void keepsNamesOnMemoPages() throws Exception {
        // Before registering, the memo button only offers preferences or free registration, and
        // negative closes that prompt.
        assertShows(play("tap imageButton02"), "「赤ちゃんメモ」では", "positive: 設定画面", "neutral: 無料会員登録");
        play("dialog negative");
        register("ママ");

        addToMemo("結衣", 2);
        assertShows(host.show(), "メモを保存しました");
        play("dialog neutral");
        addToMemo("葵", 2);
        String page = play("dialog neutral\ntap namaeMemoButton\nwait\ndialog 2\nwait");
        // Page index 2 is titled as the third baby's memo, and entries are numbered in the order
        // they were added.
        assertShows(page, "赤ちゃんメモ3人目", "[listView] 1: 1 山田 結衣 (女の子)", "[listView] 2: 2 山田 葵 (女の子)");

        // Action 2 on a row, once confirmed, stars it.
        assertShows(play("row listView 2\ndialog 2\ndialog positive\nwait"), "[listView] 2: (star) / 2 山田 葵 (女の子)");
        assertShows(play("row listView 1\ndialog 1\ndialog positive\nwait"), "メモを削除しました");
        String after = play("dialog neutral\nwait");
        // After 結衣 is deleted, 葵 moves up to row 1 and is renumbered 1, keeping its star.
        assertShows(after, "[listView] 1: (star) / 1 山田 葵 (女の子)");
        assertHides(after, "結衣");

        // Page 0 holds none of the names filed on page 2.
        assertHides(play("menu menu_next\ndialog 0\nwait"), "山田");
        assertShows(play("menu menu_next\ndialog 2\nwait\nrow listView 1\ndialog 0\nwait"), "title: 山田 葵(女の子)");
    }

    @Test
    public void aMemoPageKeepsItsBirthdayAndPhoto() throws Exception {
        register("パパ");
        play("tap imageButton02\nwait\ndialog 0\nwait\ntap dateText\ntype android:id/datePicker 2027/5/5\ndialog positive\nwait");

        // The gallery and the media permission are set up before the tap, so the picker answers
        // with the stub photo.
        PhotoProvider.install(host.activity());
        shadowOf(host.activity().getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host.step("tap imageButton");
        // The picker intent is the last one the host recorded, and it is answered with PHOTO.
        Intent pick = host.asked.get(host.asked.size() - 1);
        shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhotoProvider.PHOTO));
        host.step("wait");

        // Opened again, the page shows what the server kept.
        assertShows(play("back\ntap imageButton02\nwait\ndialog 0\nwait"), "[listView] 0: 赤ちゃんメモ1人目 / (image) / ", "2027/5/5");
    }
}
