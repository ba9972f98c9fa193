/*
 * The launcher activity. It builds the tabs through TemplateActivity's setup and createTabs, then
 * sets up the apps strip WebView and the banner. The layout's AdView is replaced by one built in
 * code, so the ad unit and size are set before the ad loads. pause, resume and destroy are
 * forwarded to that banner.
 */
package net.bralenex.namaeAndroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The launcher: the tab bar with Home on the first tab.
 */
public class TopActivity extends TemplateActivity {

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_activity);
        setup(R.id.realtabcontent, onTabChangedListener);
        createTabs();

        WebView webView = (WebView) findViewById(R.id.appsWebView);
        NamaeAndroidApplication application = (NamaeAndroidApplication) getApplication();
        // A hidden strip still loads its page below.
        if (!application.showAppsWebView) {
            webView.setVisibility(View.GONE);
        }
        webView.loadUrl("file:///android_asset/html/app/apps.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is swallowed instead of being loaded in the strip.
                if (url == null) {
                    return true;
                }
                // Every link in the strip opens outside the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        Bundle extras = new Bundle();
        // The "collapsible" extra set to "bottom" asks AdMob for a collapsible banner anchored at
        // the bottom. Without it, the request is for a normal banner.
        if (application.showCollapsibleBanner) {
            extras.putString("collapsible", "bottom");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // The new AdView gets the old view's id and is added to the same parent, at the end of its
        // children. Its unit and size are set before loadAd, as the ad library requires.
        ViewGroup layout = (ViewGroup) adView.getParent();
        layout.removeView(adView);
        adView = new AdView(this);
        adView.setId(R.id.adView);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(getAdSize());
        layout.addView(adView);
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // adView is set in onCreate, so this check matters only if onCreate failed before that
        // point.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
