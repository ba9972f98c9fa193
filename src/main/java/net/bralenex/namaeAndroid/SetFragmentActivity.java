/*
 * Hosts the fragment whose full class name arrives in the "fragment" extra, made by reflection. A
 * missing or unloadable class sends the user to TopActivity. An optional "extra" map of strings
 * becomes the fragment's arguments. onCreate builds the fragment and the shared layout (tabs, apps
 * WebView, banner ad), and onResume commits it. onPause clears the field so the fragment is
 * committed only once. onBackPressed finishes the activity while that fragment is the one showing.
 */
package net.bralenex.namaeAndroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class SetFragmentActivity extends TemplateActivity {

    Fragment fragment;
    HashMap<String, String> extraMap;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_activity);
        setup(R.id.realtabcontent, onTabChangedListener);
        createTabs();
        // Only a fresh start builds the fragment; after a restore the field stays null and
        // onResume commits nothing.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            if (getIntent().getExtras() == null || getIntent().getExtras().getString("fragment") == null){
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            try {
                // Needs a fully qualified name and a no-argument constructor; a class that cannot
                // be found or built, or is not a Fragment, lands in the catch.
                Class fragmentClass = Class.forName(getIntent().getExtras().getString("fragment"));
                if (fragmentClass != null){
                    fragment = (Fragment)fragmentClass.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().get("extra") != null){
                extraMap = (HashMap<String, String>) getIntent().getExtras().get("extra");
            }
        }
        WebView webView = (WebView)findViewById(R.id.appsWebView);
        NamaeAndroidApplication application = (NamaeAndroidApplication) getApplication();
        // Hidden when the application flag is off, though it still loads below.
        if (application.showAppsWebView == false) {
            webView.setVisibility(View.GONE);
        }
        webView.loadUrl("file:///android_asset/html/app/apps.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null){
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        Bundle extras = new Bundle();
        // With the flag set, AdMob gets the "collapsible" extra "bottom" through the network
        // extras bundle.
        if (application.showCollapsibleBanner){
            extras.putString("collapsible", "bottom");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // The layout's AdView is swapped for one built in code with the same id, so ad unit and
        // size are set before loadAd.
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
        // Cleared after pausing so a later resume does not commit the same instance again.
        fragment = null;
    }

    @Override
    protected void onResume(){
        super.onResume();

        //広告関係
        if(adView != null){
            // 再開
            adView.resume();
        }
        if (fragment != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Tagged with the class's simple name, which onBackPressed rebuilds from the extra to
            // find it.
            fragmentTransaction.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
            // Arguments are set before commit; an entry such as "k" to "v" becomes a string
            // argument "k". An empty or absent map leaves the fragment without arguments.
            if (extraMap != null && extraMap.size() > 0){
                Bundle bundle = new Bundle();
                for (String key:extraMap.keySet()){
                    bundle.putString(key, extraMap.get(key));
                }
                fragment.setArguments(bundle);
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy(){
        // 廃棄
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        try {
            // After a pause or a restore the field is null; the fragment is found by its tag.
            Fragment shown = fragment;
            if (shown == null) {
                // Takes the text after the last dot, so "a.b.C" gives "C"; a name without a dot
                // gives lastIndexOf -1 plus one, which is 0, so the whole name is used.
                String name = getIntent().getExtras().getString("fragment");
                shown = getSupportFragmentManager().findFragmentByTag(name.substring(name.lastIndexOf('.') + 1));
            }
            // While the hosted fragment shows, Back closes the activity instead of popping to an
            // empty container; otherwise the default pops the back stack.
            if (shown != null && shown.isVisible()) {
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any failure, such as missing extras, is logged and Back does nothing.
            e.printStackTrace();
        }

    }
}
