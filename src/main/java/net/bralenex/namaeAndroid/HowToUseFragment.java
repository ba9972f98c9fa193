/*
 * Shows the help and Q&A web page, optionally opened at an anchor taken from the "name" argument,
 * and routes taps on the page's links. Registration links open UserRegistFragment or
 * JoinPremiumFragment in the main container, and other http links go to an external browser. The
 * inquiry button asks for confirmation before opening the contact page in a browser.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

public class HowToUseFragment extends TemplateFragment {

    private OnFragmentInteractionListener mListener;

    private static final String ARG_NAME = "name";

    /**
     * Holds "#" plus the argument, or stays empty, and is appended as-is to the page address. For
     * example, "history" becomes "#history".
     */
    String name = "";

    public HowToUseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_NAME)) {
            name = "#" + getArguments().getString(ARG_NAME);
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState){
        // Stores the anchor, including its "#", under the same key the arguments use.
        if(name != null){
            outState.putString(ARG_NAME, name);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.howtouse, container, false);

        WebView webView = (WebView) view.findViewById(R.id.howToUseWebView);
        // WebViewの設定
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled and caching is off, so each opening fetches the page fresh.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //WebViewを表示
        webView.loadUrl("https://www.app-maker.example/howToUseAndroid/namaeAndroid/howToUse.html" + name);

        // Returning true for every URL means the WebView itself never follows a link. URLs that
        // match none of the cases below, such as non-http schemes, are dropped.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if(url == null) {
                    return true;
                }

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();

                // The cases are checked in this order. "userRegistPremium.htm" does not contain
                // "userRegist.htm", so premium links reach the second branch.
                if (url.contains("userRegist.htm")) {
                    args.putBoolean("isPremium", false);
                    UserRegistFragment frag = new UserRegistFragment();
                    frag.setArguments(args);
                    transaction.replace(R.id.fragment, frag, "UserRegistFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else if(url.contains("userRegistPremium.htm")){
                    // Both registration branches pass isPremium as false to the fragment they
                    // open.
                    args.putBoolean("isPremium", false);
                    JoinPremiumFragment jpFrag = new JoinPremiumFragment();
                    jpFrag.setArguments(args);
                    transaction.replace(R.id.fragment, jpFrag, "JoinPremiumFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else if (url.contains("http")) { //URL
                    //ブラウザで開く
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // These flags open the browser in a separate task instead of on top of this
                    // app's stack.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                }

                return true;
            }
        });

        Button inquiryBtn = (Button)view.findViewById(R.id.inquiryButton);
        inquiryBtn.setOnClickListener(inquiryListener);

        return view;
    }

    /**
     * The confirmation dialog comes first; the browser opens only from OkListener.
     */
    View.OnClickListener inquiryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(getActivity())
                    .setTitle("お問い合わせ")
                    .setMessage("お問い合わせページに移動します。\nよろしいですか？\n(ブラウザが開きます)")
                    .setPositiveButton("OK", new OkListener())
                    .setNegativeButton("キャンセル", null)
                    .show();
        }
    };

    //OKボタンが押された時
    public class OkListener implements  DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OkListener is attached only as the positive button, so this check passes on every
            // call it receives here.
            if(which == DialogInterface.BUTTON_POSITIVE) {
                //ブラウザで開く
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-maker.example/contact_app.html"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Logs this screen to Firebase Analytics under the class's simple name.
            firebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The try block keeps a missing activity or action bar from stopping the screen's
            // setup.
            getActivity().getActionBar().setTitle("使い方・Q&A");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
