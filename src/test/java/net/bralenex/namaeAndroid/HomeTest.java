/*
 * Checks Home as it first appears after start: the notices, the signs on the buttons, the banners
 * and the once-per-id popup. It also checks the input rules of both search forms.
 */
package net.bralenex.namaeAndroid;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void showsNoticesSignsBannersAndThePopupOncePerId() throws Exception {
        String home = host.show();
        assertShows(home, "infoTextView: 【お知らせ】", "info2TextView: 赤ちゃんメモに予定日",
                "signImageView06: (new_sign)", "signImageView02: (update_sign)", "signImageView17: (recommend_sign)",
                "bannerButton: (image)", "banner2Button: (image)", "popupImageButton: (image)");
        // Tapping the popup opens its page outside the app; Host records it as a VIEW intent.
        assertShows(play("tap popupImageButton"), "outside: android.intent.action.VIEW https://www.vendor.example/news/yurai.html");
        assertHides(play("tap popupCloseImageButton"), "popupImageButton");

        // The same popup id is not shown again on the next start.
        host.start("TopActivity");
        assertHides(play("wait 5"), "popupImageButton");
    }

    @Test
    public void searchFormsCheckTheirFields() throws Exception {
        assertShows(play("tap searchButton"), "toast: 名字を入力してください");
        // Latin letters fail the full-width rule even when a name is given, and so do half-width
        // katakana below.
        assertShows(play("type myojiText tanaka\ntap searchButton"), "toast: 全角文字で入力してください");
        assertShows(play("type myoji2Text 田中\ntap search2Button"), "toast: 下の名前を入力してください");
        assertShows(play("type namae2Text ﾀﾛｳ\ntap search2Button"), "toast: 全角文字で入力してください");
    }
}
