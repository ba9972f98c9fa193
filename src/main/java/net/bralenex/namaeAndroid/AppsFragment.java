package net.bralenex.namaeAndroid;

/**
 * The apps page bundled with the app, full screen; its links open outside.
 */
public class AppsFragment extends PageFragment {

    @Override
    String title() {
        return "アプリ";
    }

    @Override
    String url() {
        return "file:///android_asset/html/app/apps.html";
    }
}
