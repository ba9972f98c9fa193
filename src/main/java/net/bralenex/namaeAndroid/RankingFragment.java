/*
 * Shows a ranking of names for one kind, fetched as JSON from the app's server on a background
 * thread and handed back to the main thread through a Handler, which swaps in the new list and
 * refreshes a ListView. When the application's isPremium flag is "0", onCreate also starts three
 * native ad loads and one interstitial load. The native ad views fill list rows 5, 16 and 32, and
 * the interstitial is shown one second after the data arrives. The adapter and the click listener
 * both turn list positions into ranking indices by stepping over those ad rows. Tapping a name
 * opens SearchResultFragment for it, and a menu item shares a fixed message.
 */
package net.bralenex.namaeAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rankingフラグメント
 */
public class RankingFragment extends Fragment implements Runnable{

    private OnFragmentInteractionListener mListener;

    /**
     * Set by the load callback and cleared when the ad is dismissed, so a non-null value means an
     * ad that is loaded but not yet shown.
     */
    private InterstitialAd interstitial;
    private SimpleAdapter adapter;

    private static final String ARG_KIND_ID = "kindId";
    private static final String ARG_RANKING_TITLE = "rankingTitle";
    private static final String ARG_COMMENTS = "comments";

    String kindId;
    String rankingTitle;
    String comments;
    /**
     * Raw response body, written by run on the worker thread and read again by the handler after
     * the message arrives.
     */
    String result;

    /**
     * Starts empty, so the adapter shows no rows until the response lands; handleMessage replaces
     * it with a new list rather than changing it in place.
     */
    List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();

    private static final String[] FROM = {"rank", "namae", "yomi"};
    private static final int[] TO = {R.id.col1, R.id.col2, R.id.col3};

    /**
     * Each slot holds the most recently loaded ad; a new load destroys the ad it replaces, and
     * onDetach destroys all three.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;
    NativeAd nativeAd3;
    /**
     * These views stay null until their ad loads, and getView shows an empty View at their rows
     * until then.
     */
    View adView1;
    View adView2;
    View adView3;

    ListView listView;

    /**
     * Created and shown in onStart, and dismissed by the handler once the fetch finishes.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only keys that are present are read; a missing title or comment stays null, and
        // onCreateView then skips it.
        if (getArguments() != null) {
            if(getArguments().containsKey(ARG_KIND_ID)) {
                kindId = getArguments().getString(ARG_KIND_ID);
            }
            if(getArguments().containsKey(ARG_RANKING_TITLE)) {
                rankingTitle = getArguments().getString(ARG_RANKING_TITLE);
            }
            if(getArguments().containsKey(ARG_COMMENTS)) {
                comments = getArguments().getString(ARG_COMMENTS);
            }
        }


        // Ads are requested only when the flag equals "0"; the three loaders differ only in unit
        // ID and in which field pair they fill.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {

            AdLoader adLoader1 = new AdLoader.Builder(this.getActivity(), "ca-app-pub-0000000000000000/NATIVE_AD_UNIT_ID_1")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {

                                // The earlier ad is destroyed before its reference is overwritten,
                                // so its resources are released.
                                if (nativeAd1 != null) {
                                    nativeAd1.destroy();
                                }
                                nativeAd1 = ad;
                                // The callback can arrive after the fragment has lost its context;
                                // the ad is still kept, but no view is built for it.
                                if (getContext() != null) {
                                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Inflated with no parent, so the view can be returned
                                    // directly as a list row.
                                    NativeAdView adView = (NativeAdView) li.inflate(R.layout.native_ad_list, null);

                                    displayNativeAd(ad, adView);
                                    adView1 = adView;
                                    // invalidateViews makes the list call getView again, so row 5
                                    // swaps its empty placeholder for the ad.
                                    if (getView() != null && getView().findViewById(R.id.list) != null) {
                                        ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while building the ad view is printed, and the row
                                // keeps showing what it showed before.
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader1.loadAd(new AdRequest.Builder().build());

            // Same flow as the first loader, filling nativeAd2 and adView2 for row 16.
            AdLoader adLoader2 = new AdLoader.Builder(this.getActivity(), "ca-app-pub-0000000000000000/NATIVE_AD_UNIT_ID_2")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {

                                if (nativeAd2 != null) {
                                    nativeAd2.destroy();
                                }
                                nativeAd2 = ad;
                                if (getContext() != null) {
                                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) li.inflate(R.layout.native_ad_list, null);

                                    displayNativeAd(ad, adView);
                                    adView2 = adView;
                                    if (getView() != null && getView().findViewById(R.id.list) != null) {
                                        ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader2.loadAd(new AdRequest.Builder().build());

            // Same flow again, filling nativeAd3 and adView3 for row 32.
            AdLoader adLoader3 = new AdLoader.Builder(this.getActivity(), "ca-app-pub-0000000000000000/NATIVE_AD_UNIT_ID_3")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {

                                if (nativeAd3 != null) {
                                    nativeAd3.destroy();
                                }
                                nativeAd3 = ad;
                                if (getContext() != null) {
                                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) li.inflate(R.layout.native_ad_list, null);

                                    displayNativeAd(ad, adView);
                                    adView3 = adView;
                                    if (getView() != null && getView().findViewById(R.id.list) != null) {
                                        ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader3.loadAd(new AdRequest.Builder().build());

        }

        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
            // The interstitial is loaded under the same premium condition, so for other users
            // interstitial stays null and nothing is shown.
            loadInterstitial();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys the arguments use; null values are skipped.
        if (kindId != null) {
            outState.putString(ARG_KIND_ID, kindId);
        }
        if (rankingTitle != null) {
            outState.putString(ARG_RANKING_TITLE, rankingTitle);
        }
        if (comments != null) {
            outState.putString(ARG_COMMENTS, comments);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the share item does not appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.ranking, container, false);
        listView = (ListView)view.findViewById(R.id.list);


        // The comments box stays hidden unless the text is non-empty.
        if(comments!=null && comments.length()!=0){
            TextView textView = (TextView)view.findViewById(R.id.textViewComments);
            textView.setText(this.comments);
            textView.setVisibility(View.VISIBLE);
        }

        if(rankingTitle!=null){
            // Uses the platform action bar; onActivityCreated sets the same title again.
            getActivity().getActionBar().setTitle(rankingTitle);
        }

        // Captured once so the adapter's getView can inflate rows.
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Rows 5, 16 and 32 hold native ads
                if(position == 5){
                    // Taps on ad rows do nothing.
                    return ;
                }
                if(position == 16){
                    return ;
                }
                if(position == 32){
                    return ;
                }
                // Map the list position to the ranking index by skipping the ad rows
                if(position > 5){
                    // Worked example: position 6 gives index 5, position 17 gives 16 and then 15,
                    // and position 33 gives 32, 31 and then 30.
                    position--;
                }
                if(position >= 16){
                    position--;
                }
                try {
                    // Kept inside the try, so any exception here, such as an index past the end of
                    // the list, is printed and the tap does nothing.
                    if(position >= 31){
                        position--;
                    }

                    Map<String, String> map = rankingList.get(position);
                    // Replaces the content of R.id.fragment and adds it to the back stack, so Back
                    // returns to the ranking.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    SearchResultFragment searchResultFragment = new SearchResultFragment();

                    Bundle bundle = new Bundle();
                    // Only the name is passed to the result screen.
                    bundle.putString("namae", map.get("namae").toString());
                    searchResultFragment.setArguments(bundle);
                    ft.replace(R.id.fragment, searchResultFragment, "SearchResultFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        listView.setAdapter(new BaseAdapter() {

            public Object getItem(int position) {
                // Every ad row returns adView1 as its item, whichever slot it is.
                if(position == 5 || position == 16 || position == 32){
                    return adView1;
                }

                // The same mapping as getView: skip the ad rows at 5, 16 and 32.
                if(position > 5){
                    position--;
                }
                if(position >= 15){
                    position--;
                }
                if(position >= 31){
                    position--;
                }
                return rankingList.get(position);
            }

            public long getItemId(int position) {
                // The id is the raw list position, not the ranking index.
                return position;
            }

            // One extra row per ad slot that falls inside the list
            public int getCount() {
                // Worked examples: 3 entries give 3 rows, 10 give 11 with an ad at 5, 20 give 22
                // with ads at 5 and 16, and 40 give 43 with ads at 5, 16 and 32.
                if(rankingList.size() <= 5){
                    return rankingList.size();
                } else if(rankingList.size() < 15){
                    return rankingList.size() + 1;
                } else if(rankingList.size() < 30){
                    return rankingList.size() + 2;
                } else {
                    return rankingList.size() + 3;
                }
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if(position == 5){
                    if(adView1!=null){

                        // Position 5 is odd, so this ad always gets texture_tile; rows 16 and 32
                        // are even, so those ads get texture2_tile.
                        if (position % 2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    } else {
                        // An empty placeholder keeps the slot until the ad loads; a new one is
                        // made on each call.
                        return new View(getActivity());
                    }

                }
                if(position == 16){
                    if(adView2!=null){

                        if (position % 2 == 0) {
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView2;
                    } else {
                        return new View(getActivity());
                    }

                }
                if(position == 32){
                    if(adView3!=null) {
                        if (position % 2 == 0) {
                            adView3.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView3.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView3;
                    } else {
                        return new View(getActivity());
                    }
                }

                // Map the list position to the ranking index by skipping the ad rows
                if(position > 5){
                    // Worked example: position 6 gives index 5, 15 gives 14, 17 gives 15, 31 gives
                    // 29 and 33 gives 30.
                    position--;
                }
                if(position >= 15){
                    position--;
                }
                if(position >= 31){
                    position--;
                }

                // convertView is not reused, so each call inflates a fresh row.
                View v = null;

                // The first three ranking entries use the top cell, which shows an image in place
                // of a rank number.
                if(position < 3) {
                    v = layoutInflater.inflate(R.layout.kirakira_top_cell, null);

                    TextView namaeTextView = (TextView) v.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankingList.get(position).get("namae"));
                    TextView yomiTextView = (TextView) v.findViewById(R.id.yomiTextView);
                    yomiTextView.setText(rankingList.get(position).get("yomi"));

                    ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                    // The drawable is looked up by the name "rank" plus the rank string, so rank
                    // "2" gives rank2; getIdentifier returns 0 when no such drawable exists.
                    imageView.setImageResource(getResources().getIdentifier("rank" + rankingList.get(position).get("rank"), "drawable", getActivity().getPackageName()));

                } else {
                    v = layoutInflater.inflate(R.layout.kirakira_cell, null);

                    TextView namaeTextView = (TextView) v.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankingList.get(position).get("namae"));
                    TextView yomiTextView = (TextView) v.findViewById(R.id.yomiTextView);
                    yomiTextView.setText(rankingList.get(position).get("yomi"));
                    TextView rankTextView = (TextView) v.findViewById(R.id.rankTextView);
                    // The other rows show the rank number followed by 位.
                    rankTextView.setText(rankingList.get(position).get("rank") + "位");
                }
                // Stripes follow the ranking index rather than the list position, so they keep
                // alternating by entry across the ad rows.
                if (position % 2 == 0) {
                    v.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    v.setBackgroundResource(R.drawable.texture_tile);
                }
                return v;
            }
        });





        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Releases the ads held in the three slots; the adView fields still refer to their views.
        if (nativeAd1 != null) { nativeAd1.destroy(); }
        if (nativeAd2 != null) { nativeAd2.destroy(); }
        if (nativeAd3 != null) { nativeAd3.destroy(); }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onStart() {
        super.onStart();

        try {
            // If the fragment is not attached there is no activity, so nothing is set up.
            if (!this.isAdded()) {
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // The screen name sent to analytics is the class's simple name.
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
            // A new dialog and a new fetch start on every onStart, so returning to this fragment
            // reloads the ranking.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (getActivity() != null && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
            // The network call runs on this new thread through run, keeping it off the main
            // thread.
            Thread thread = new Thread(this);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (rankingTitle != null) {
                getActivity().getActionBar().setTitle(rankingTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Clearing first drops items added by others, so only the share menu is shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_share, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.menu_share){
            try{

                // Opens a chooser for a plain-text subject and a message that ends with the
                // ranking page's address.
                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());
                intentBuilder.setChooserTitle("共有");
                intentBuilder.setSubject("【無料 赤ちゃん名づけ】名前いろいろランキングはこちら！");
                intentBuilder.setText("【無料 赤ちゃん名づけ】名前いろいろランキングはこちら！ https://names-ranking.example/namaeRankingTop.htm");
                intentBuilder.setType("text/plain");
                intentBuilder.startChooser();

            } catch (Exception e){
                e.printStackTrace();
            }
            // The item counts as handled even when sharing threw.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void run() {
        // Runs on the worker thread started in onStart.
        result = doGet();
        // The new list goes to the handler, which puts it in place on the main thread.
        Message message = handler.obtainMessage(0);
        // A null result from a failed request, an empty body or the literal "fail" leaves
        // message.obj null, so the handler keeps the current list.
        if(result!=null && result.length()!=0 && (!result.equals("fail"))){
            message.obj = parseJSON(result);
        }

        handler.sendMessage(message);

    }

    public String doGet(){

        // The host comes from the serverUrl string resource, and the query string is appended
        // after the "?".
        String target = "https://"+ getText(R.string.serverUrl) + "/mapp/rankingJSON.htm?";

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kindId", kindId));


            // For example, kindId "3" gives "kindId=3", so the request goes to
            // .../rankingJSON.htm?kindId=3.
            String paramStr = URLEncodedUtils.format(params, "UTF-8");
            HttpGet httpGet = new HttpGet(target + paramStr);

            // This custom header is sent with every ranking request.
            httpGet.setHeader("ClientName", "myojiAndroid");
            // try-with-resources closes the client once the body has been read.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int status = statusLine.getStatusCode();
                // A non-200 status is thrown here and caught below, so it returns null just like a
                // network error.
                if(status != HttpStatus.SC_OK){
                    throw new Exception("");
                }

                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        }catch(Exception e){
            // Every failure becomes null, and run treats that as no data.
            return null;
        }
    }

    /**
     * Expects an object whose "list" array holds objects with RANK, NAMAE and YOMI, and maps them
     * to the keys rank, namae and yomi that the adapter and click listener read.
     */
    public List<Map<String, String>> parseJSON(String result) {
        List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();
        // A JSONException ends parsing but keeps the entries parsed before it, so a broken top
        // level yields an empty list and a bad entry cuts the list short there.
        try {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                // getString throws if a key is missing, which stops the loop at that entry.
                map.put("rank", array.getJSONObject(i).getString("RANK"));
                map.put("namae", array.getJSONObject(i).getString("NAMAE"));
                map.put("yomi", array.getJSONObject(i).getString("YOMI"));
                rankingList.add(map);
            }
        } catch (JSONException e) {
        }
        return rankingList;
    }


    /**
     * Created without a Looper argument, so it runs messages on the thread that builds the
     * fragment, normally the main thread where views may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A usable response's list is put in place here, where the adapter reads it, and the
            // adapter is told.
            if(msg.obj != null){
                rankingList = (List<Map<String, String>>) msg.obj;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            // The visibility check skips the redraw when the fragment is not on screen.
            if(isVisible() && result!=null && result.length()!=0 && (!result.equals("fail"))){
                listView.invalidateViews();
            }

            // The dialog is dismissed whether or not data arrived.
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // After one second the interstitial is shown only if it has loaded by then; otherwise
            // this fetch shows none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // インタースティシャル広告を表示する処理

                    if(interstitial!=null) {
                        showInterstitial();
                    }

                }
            }, 1000);
        }
    };

    /**
     * Expects the native_ad_list layout to have the ids mediaView, headlineTextView, bodyTextView
     * and button. Each view is registered with the NativeAdView before setNativeAd, so the SDK can
     * attach clicks to them.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {

        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.mediaView));

        // Set other ad assets.
        TextView headlineView = (TextView)adView.findViewById(R.id.headlineTextView);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);
        TextView bodyView = (TextView)adView.findViewById(R.id.bodyTextView);
        bodyView.setText(nativeAd.getBody());
        adView.setBodyView(bodyView);
        Button callToActionButton = (Button)adView.findViewById(R.id.button);
        callToActionButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(callToActionButton);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Called from onCreate; the loaded ad arrives later through the callback.
     */
    public void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        interstitial = null;
                    }
                };


        // Loading is asynchronous, so interstitial stays null until onAdLoaded runs.
        InterstitialAd.load(this.getActivity(), "ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The dismissal callback is attached so that closing the ad clears the
                        // reference.
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });


    }

    /**
     * Does nothing when no ad is loaded or the last one was already dismissed.
     */
    public void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitial != null) {
            interstitial.show(getActivity());
        }
    }

}
