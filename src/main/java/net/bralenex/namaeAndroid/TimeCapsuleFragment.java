/*
 * Shows the member's time capsules in a WebView, or a non-cancellable prompt to log in or register
 * when no credentials are stored. The page is loaded with the email and hashed password in its
 * query string. Links to the same server host stay in the WebView, and any other link opens
 * outside. When the page asks for a file, filePathCallback bridges it to a gallery pick, and
 * onActivityResult completes that pick.
 */
package net.bralenex.namaeAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * タイムカプセル: the member's time capsules, a page of the server. Login is required.
 */
public class TimeCapsuleFragment extends ScreenFragment {

    @Override
    String title() {
        return "タイムカプセル";
    }

    /**
     * Identifies this screen's pick in onActivityResult.
     */
    static final int REQUEST_CODE = 2;

    /**
     * Non-null only while the page's file chooser is waiting for a result.
     */
    ValueCallback<Uri[]> filePathCallback;

    public TimeCapsuleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.time_capsule, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        String email = prefs.getString(getText(R.string.email).toString(), "");
        String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
        // Either value being empty counts as logged out.
        if (email.length() == 0 || hashedPassword.length() == 0) {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("タイムカプセル")
                    .setMessage("「タイムカプセル」では、赤ちゃんへのメッセージや写真を、開ける日まで保管できます。\n"
                            + "使用するには、赤ちゃん名づけ無料会員登録が必要です。\n"
                            + "登録済みの方は「設定画面」からログインをお願いします。未登録の方は「無料会員登録」から登録をお願いします。")
                    .setPositiveButton("設定画面", new NoLoginListener())
                    .setNeutralButton("無料会員登録", new NoLoginListener())
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves this screen, because the dialog offers no other way
                            // out.
                            getActivity().onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .create();
            // Together with setCancelable(false), this stops Back and outside taps from closing
            // the prompt, so one of the three buttons must be chosen.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
            // In this branch the WebView is never configured or loaded.
            return view;
        }

        final String host = getText(R.string.serverUrl).toString();
        WebView webView = (WebView) view.findViewById(R.id.timeCapsuleWebView);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the server page.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // このサーバーのページはアプリ内で、ほかはブラウザで開く
                if (url == null || Uri.parse(url).getHost() == null || Uri.parse(url).getHost().equals(host)) {
                    return false;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // 写真を選ぶ
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE);
                // Returning true tells the WebView that this code will deliver the result through
                // the callback.
                return true;
            }
        });

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("hashedPassword", hashedPassword));
        // The pairs are percent-encoded as UTF-8, so a@b becomes email=a%40b, followed by
        // &hashedPassword=….
        webView.loadUrl(getText(R.string.https).toString() + host + "/mapp/timeCapsule.htm?" + URLEncodedUtils.format(params, "UTF-8"));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // Cancel or missing data gives null. Null tells the page that nothing was chosen, which
        // closes its pending chooser.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        // Clearing the callback makes any later result with this code return early, so a callback
        // is never invoked twice.
        filePathCallback = null;
    }

    /**
     * An inner class, so that it can use the enclosing fragment's getFragmentManager().
     */
    public class NoLoginListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The positive button opens settings; the neutral button, the only other one using
            // this listener, opens registration.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                fragmentTransaction.replace(R.id.fragment, new PreferenceFragment(), "PreferenceFragment");
            } else {
                fragmentTransaction.replace(R.id.fragment, new UserRegistSelectFragment(), "UserRegistSelectFragment");
            }
            // Back returns to this screen, which shows the prompt again if the user is still
            // logged out.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
