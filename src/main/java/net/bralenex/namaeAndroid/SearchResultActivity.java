/*
 * Opens the name search result screen for a surname (myoji), a given name (namae) and sex, taken
 * from intent extras or, for a VIEW intent, from URI query parameters. When neither source gives a
 * value, it opens TopActivity and finishes. onCreate only collects the values and builds the
 * shared layout: tabs, a local apps WebView that scrolls only sideways and opens links outside,
 * and a banner ad. onResume then pushes a SearchResultFragment with those values. namae is the
 * hand-off between the two steps.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SearchResultActivity extends TemplateActivity {

    String myoji = "";
    String namae = "";
    String sex = "";
    String namaeYomi = "";
    String str;
    private AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are read only on a fresh start; after a state restore namae stays empty, so
        // onResume pushes no second fragment.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            // Extras that carry namae take precedence; otherwise only a VIEW intent's URI is used.
            if (getIntent().getExtras() == null || getIntent().getExtras().getString("namae") == null) {
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())){
                    Uri uri = getIntent().getData();
                    if (uri != null){
                        // myoji and sex are optional and keep "" when absent; namae may come back
                        // null, which onResume treats as nothing to show.
                        if (uri.getQueryParameter("myoji") != null){
                            myoji = uri.getQueryParameter("myoji");
                        }
                        if (uri.getQueryParameter("sex") != null){
                            sex = uri.getQueryParameter("sex");
                        }
                        namae = uri.getQueryParameter("namae");
                    } else {
                        // A VIEW intent with no data has nothing to search; return skips the
                        // layout setup of a finishing activity.
                        Intent intent = new Intent(this, TopActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                } else {
                    // Reached for any launch with neither a namae extra nor a VIEW action.
                    Intent intent = new Intent(this, TopActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            } else {
                if (getIntent().getExtras().getString("namae") != null){
                    namae = getIntent().getExtras().getString("namae");
                }
                if (getIntent().getExtras().getString("myoji") != null){
                    myoji = getIntent().getExtras().getString("myoji");
                }
                if (getIntent().getExtras().getString("sex") != null){
                    sex = getIntent().getExtras().getString("sex");
                }
            }
        } else {
            str = "";
        }
        setContentView(R.layout.top_activity);
        setup(R.id.realtabcontent, onTabChangedListener);
        createTabs();
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_tile));

        WebView webView = (WebView)findViewById(R.id.appsWebView);
        webView.loadUrl("file:///android_asset/html/app/apps.html");
        webView.setVerticalScrollBarEnabled(false);
        // Stores Y at ACTION_DOWN in m_downY, then gives every later move, up and cancel event
        // that same Y, so a drag from y=120 to y=300 reaches the WebView as y=120. Returning false
        // lets the WebView still handle the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                int action = e.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        m_downY = e.getY();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // Y軸方向をスクロールさせない
                        e.setLocation(e.getX(), m_downY);
                        break;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is swallowed: true tells the WebView not to load it.
                if (url == null){
                    return true;
                }
                // Every link is sent to an outside app as a VIEW intent in a new, separate task,
                // and the WebView itself stays on apps.html.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });
        // The AdView from the layout is removed and replaced by one built in code with the same id
        // and parent, so the ad unit and the size from getAdSize are set before loading. addView
        // puts it last in the parent.
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest  = new AdRequest.Builder().build();
        ViewGroup layout = (ViewGroup) adView.getParent();
        layout.removeView(adView);
        adView = new AdView(this);

        adView.setId(R.id.adView);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        layout.addView(adView);
        adView.loadAd(adRequest);

    }

    @Override
    public void onPause(){
        //広告関係
        if(adView != null){
            // 一時停止
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

        //広告関係
        if(adView != null){
            // 再開
            adView.resume();
        }
        // This runs on every resume. The first resume with a namae adds the result fragment and
        // clears namae, so later resumes keep the screen as it is.
        if (namae == null || namae.length() == 0){
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("myoji", myoji);
        bundle.putString("namae", namae);
        bundle.putString("sex", sex);
        Fragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(bundle);
        // Shown in the R.id.fragment container and added to the back stack.
        fragmentTransaction.replace(R.id.fragment, searchResultFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        namae = "";

    }

    @Override
    public void onDestroy(){
        // 廃棄
        if(adView != null){
            // Releases the ad view's resources before the activity goes away.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Written at touch down and read by the later events of the same gesture.
     */
    float m_downY;
}
