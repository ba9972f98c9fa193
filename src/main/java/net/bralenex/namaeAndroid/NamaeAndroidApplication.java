package net.bralenex.namaeAndroid;

import android.app.Application;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The application. It holds the app-wide flags the screens read and starts the app-open ads.
 */
public class NamaeAndroidApplication extends Application {

    /** "1" for a premium member (no ads), "0" otherwise. Never null. */
    public String isPremium = "0";
    /** Cleared on logout. */
    public boolean showLoginFailDialog = true;
    /** Shows the apps strip above the tabs. */
    public boolean showAppsWebView = true;
    /** Asks for a collapsible banner where the screens allow one. */
    public boolean showCollapsibleBanner = true;
    /** Collapsible banners asked for since the process started. */
    public int collapsibleBannerCount = 0;
    /** At most this many collapsible banners a process. */
    public int maxCollapsibleBanner = 3;

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // 初回起動日を記録する(TopFragmentが初日にはたたむバナーを出さない)
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        if (!prefs.contains("firstBootDate")) {
            prefs.edit().putString("firstBootDate", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
        }

        appOpenManager = new AppOpenManager(this);
    }
}
