package net.bralenex.namaeAndroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A screen that shows one of the pages bundled in assets/html. Links within the bundled pages stay
 * in the screen; other links open outside the app.
 */
public abstract class PageFragment extends TemplateFragment {

    /** The action bar title. */
    abstract String title();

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

    @Override
    public void onStart() {
        super.onStart();
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle(title());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
