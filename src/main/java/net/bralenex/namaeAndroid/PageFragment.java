package net.bralenex.namaeAndroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen that shows one of the pages bundled in assets/html. Links within the bundled pages stay
 * in the screen; other links open outside the app.
 */
public abstract class PageFragment extends ScreenFragment {

    /** The page, e.g. file:///android_asset/html/kaku.html */
    abstract String url();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.web_page, container, false);

        WebView webView = (WebView) view.findViewById(R.id.pageWebView);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null || url.startsWith("file:///android_asset/")) {
                    return false;
                }
                //ブラウザで開く
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
                return true;
            }
        });
        webView.loadUrl(url());
        return view;
    }
}
