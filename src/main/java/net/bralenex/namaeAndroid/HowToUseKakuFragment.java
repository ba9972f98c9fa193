package net.bralenex.namaeAndroid;

/**
 * 画数の意味: what 総格, 天格, 人格, 地格, 外格 and 三格のバランス tell.
 */
public class HowToUseKakuFragment extends PageFragment {

    @Override
    String title() {
        return "画数の意味";
    }

    @Override
    String url() {
        return "file:///android_asset/html/kaku.html";
    }
}
