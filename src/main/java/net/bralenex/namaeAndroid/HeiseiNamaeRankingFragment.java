/*
 * Shows a ranking of Heisei-era names: a background thread first loads the ranking kinds into a
 * spinner, then loads the entries of the selected kind into a list with two native ad rows
 * inserted. The Runnable implemented by the fragment does all network work; its results reach the
 * UI only through the handler, which swaps in the new list, updates the headline and closes the
 * progress dialog. onStart and the search button both start that same thread, so rankingList is
 * fetched once and later runs only reload the entries. Non-premium users get two native ads loaded
 * in onCreate, shown at list rows 5 and 31 once they arrive.
 */
package net.bralenex.namaeAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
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
 * Serves as its own background task: each start of a Thread with this fragment runs run() below.
 */
public class HeiseiNamaeRankingFragment extends Fragment implements Runnable{


    /**
     * Only cleared in onDetach; no code here ever sets or calls it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Replaced by each onStart and each search click; the handler closes whichever dialog is
     * current.
     */
    private ProgressDialog progressDialog;

    /**
     * Ranking kinds, each with kindId, rankingTitle and comments. It stays null until the first
     * run() and is then kept, so a recreated view reuses it instead of fetching again.
     */
    List<Map<String, String>> rankingList = null;
    /**
     * Spinner labels, parallel to rankingList by index, so spinner position N selects rankingList
     * entry N.
     */
    private String[] rankingStrings;
    /**
     * Entries shown by the adapter, each with rank, namae and yomi. Only the handler replaces it,
     * on the main thread.
     */
    List<Map<String, String>> rankingDataList = new ArrayList<Map<String, String>>();
    /**
     * Raw body of the last entries request: null on failure, and also checked by the handler to
     * decide whether to scroll the list back to the top.
     */
    String rankingDataResponse;
    ListView listView;

    /**
     * Latest loaded ads; a newer ad destroys the older one, and onDetach destroys both.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;
    /**
     * Inflated ad rows returned by the adapter for positions 5 and 31; while null those rows are
     * empty Views.
     */
    View adView1;
    View adView2;

    /**
     * Ad requests start here, before any view exists, so a loaded ad may arrive before or after
     * the list is built; either way the callbacks below refresh the list if one exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 広告のロード
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")){
            // Only users whose isPremium flag is the string "0" get ads. Each of the two loaders
            // fills one slot; the second one, below, mirrors this one but writes nativeAd2 and
            // adView2.
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                // A reload may deliver a second ad to the same slot; the old one
                                // is destroyed before being replaced.
                                if(HeiseiNamaeRankingFragment.this.nativeAd1 != null){
                                    HeiseiNamaeRankingFragment.this.nativeAd1.destroy();
                                }

                                HeiseiNamaeRankingFragment.this.nativeAd1 = nativeAd;
                                // The fragment may already be detached when the ad arrives; then
                                // the ad is kept but no view is built for it.
                                if(HeiseiNamaeRankingFragment.this.getContext() != null) {

                                    LayoutInflater inflater = (LayoutInflater) HeiseiNamaeRankingFragment.this.getContext()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    HeiseiNamaeRankingFragment.this.adView1 = adView;

                                    // Redraws the visible rows so the adapter's getView now
                                    // returns the ad instead of the empty placeholder.
                                    if(HeiseiNamaeRankingFragment.this.getView()!=null && HeiseiNamaeRankingFragment.this.getView().findViewById(R.id.list)!=null) {
                                        ((ListView)HeiseiNamaeRankingFragment.this.getView().findViewById(R.id.list)).invalidateViews();
                                    }

                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        // A failed load does nothing, so its slot keeps the empty placeholder row.
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());

            // Second slot, shown at list position 31 when there are at least 30 entries.
            AdLoader adLoader2 = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/1111111111")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                if(HeiseiNamaeRankingFragment.this.nativeAd2 != null){
                                    HeiseiNamaeRankingFragment.this.nativeAd2.destroy();
                                }

                                HeiseiNamaeRankingFragment.this.nativeAd2 = nativeAd;
                                if(HeiseiNamaeRankingFragment.this.getContext() != null) {

                                    LayoutInflater inflater = (LayoutInflater) HeiseiNamaeRankingFragment.this.getContext()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    HeiseiNamaeRankingFragment.this.adView2 = adView;

                                    if(HeiseiNamaeRankingFragment.this.getView()!=null && HeiseiNamaeRankingFragment.this.getView().findViewById(R.id.list)!=null) {
                                        ((ListView)HeiseiNamaeRankingFragment.this.getView().findViewById(R.id.list)).invalidateViews();
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .build())
                    .build();

            adLoader2.loadAd(new AdRequest.Builder().build());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.heisei_namae_ranking, container, false);

        Button searchButton = rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(searchListener);

        // Opens the boys/girls trend ranking in the shared R.id.fragment container; addToBackStack
        // lets Back return here.
        rootView.findViewById(R.id.trendRankingBoysGirlsButton).setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    TrendRankingBoysGirlsFragment trendRankingBoysGirlsFragment = new TrendRankingBoysGirlsFragment();
                    transaction.replace(R.id.fragment, trendRankingBoysGirlsFragment, "TrendRankingBoysGirlsFragment");

                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        );

        listView = (ListView) rootView.findViewById(R.id.list);
        // Captured by the adapter below to inflate rows.
        final LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // リスト要素(行)のクリックイベント用リスナーを登録
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Maps a list position back to a data index the same way the adapter does, skipping
            // the ad rows.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 5 and 31 are ads and have no entry to open.
                if(position == 5){
                    return;
                }
                if(position == 31){
                    return;
                }
                // Positions after the first ad are shifted by one. Example: position 6 becomes
                // index 5.
                if(position > 5){
                    position--;
                }

                try {
                    // After the first shift, a value of 30 or more means the position was past the
                    // second ad. Example: position 32 becomes 31, then 30.
                    if(position >= 30){
                        position--;
                    }
                    // A failed lookup, e.g. on a tap before data arrives, is caught below and the
                    // tap is ignored.
                    Map<String, String> map = rankingDataList.get(position);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    SearchResultFragment searchResultFragment = new SearchResultFragment();
                    Bundle args = new Bundle();
                    // SearchResultFragment receives only the tapped name under the key "namae".
                    args.putString("namae", map.get("namae").toString());
                    searchResultFragment.setArguments(args);

                    transaction.replace(R.id.fragment, searchResultFragment, "SearchResultFragment");

                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Adapterの設定
        listView.setAdapter(new BaseAdapter() {

            // Rows are inflated anew on every call; convertView is not reused.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Both ad rows sit at odd positions (5 and 31), so they get the texture_tile
                // background.
                if(position == 5){
                    if(adView1!=null) {
                        if(position%2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        }
                        else{
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    }
                    else{
                        return new View(getActivity());
                    }
                }
                if(position == 31){
                    if(adView2!=null) {
                        if(position%2 == 0) {
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        }
                        else{
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView2;
                    }
                    else{
                        return new View(getActivity());
                    }
                }
                // Same mapping as the click listener. Example with 30 entries: position 30 gives
                // index 29 (the last entry before the second ad) and position 31 is the ad.
                if(position > 5){
                    position--;
                }
                if(position >= 30){
                    position--;
                }
                // The top three entries use a layout with a rank image, looked up by name as the
                // drawable "rank" plus the rank value.
                if(position < 3) {
                    view = layoutInflater.inflate(R.layout.kirakira_top_cell, null);

                    ((TextView) view.findViewById(R.id.namaeTextView)).setText(rankingDataList.get(position).get("namae"));
                    ((TextView) view.findViewById(R.id.yomiTextView)).setText(rankingDataList.get(position).get("yomi"));

                    int resId = getResources().getIdentifier("rank" + rankingDataList.get(position).get("rank"), "drawable", getActivity().getPackageName());
                    ((ImageView) view.findViewById(R.id.imageView)).setImageResource(resId);
                }
                else{
                    // Other entries show the rank as text followed by 位.
                    view = layoutInflater.inflate(R.layout.kirakira_cell, null);

                    ((TextView) view.findViewById(R.id.namaeTextView)).setText(rankingDataList.get(position).get("namae"));
                    ((TextView) view.findViewById(R.id.yomiTextView)).setText(rankingDataList.get(position).get("yomi"));
                    ((TextView) view.findViewById(R.id.rankTextView)).setText(rankingDataList.get(position).get("rank") + "位");
                }

                // Background alternates by data index, not by list position, so the ad rows do not
                // break the stripe pattern.
                if(position%2 == 0) {
                    view.setBackgroundResource(R.drawable.texture2_tile);
                }
                else{
                    view.setBackgroundResource(R.drawable.texture_tile);
                }
                return view;
            }

            public final Object getItem(int position) {
                return rankingDataList.get(position);
            }

            // Adds one row per ad slot that is reached. Examples: 5 entries give 5 rows with no
            // ad; 10 give 11 rows (ad at 5); 30 give 32 rows (ads at 5 and 31).
            public final int getCount() {
                if (rankingDataList.size() <= 5) {
                    return rankingDataList.size();
                }
                if (rankingDataList.size() < 30) {
                    return rankingDataList.size() + 1;
                }
                return rankingDataList.size() + 2;
            }

            public final long getItemId(int position) {
                return position;
            }

        });

        // When the view is rebuilt after rankingList was already loaded (e.g. on return from the
        // back stack), the spinner is refilled right away from the cached labels.
        if(rankingList != null) {
            Spinner spinner = (Spinner) rootView.findViewById(R.id.rankingSpinner);

            if(spinner.getCount() == 0){
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

        }

        return rootView;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment,
     * normally the main thread. Every UI change made by the background thread goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // A new list is put in place here, where the adapter reads it, and the adapter is told.
                if (message.obj != null) {
                    rankingDataList = (List<Map<String, String>>) message.obj;
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
                // List and headline are touched only while the fragment is visible and has ranking
                // kinds. The dialog is still dismissed when it is not.
                if (isVisible() && !rankingList.isEmpty()) {
                    // The list is scrolled back to the top only when the request returned usable
                    // data; on failure the old entries stay where they were.
                    if (rankingDataResponse != null && rankingDataResponse.length() != 0 && !rankingDataResponse.equals("fail")) {
                        listView.invalidateViews();
                        listView.setSelection(0);
                    }
                    //ヘッドラインを取得して表示
                    Spinner spinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
                    // Reads the headline from the selected kind's comments, relying on spinner
                    // positions matching rankingList indexes.
                    String headline = rankingList.get(spinner.getSelectedItemPosition()).get("comments").toString();
                    TextView headlineTextView = (TextView) getView().findViewById(R.id.textViewComments);
                    // An empty comment hides the headline view entirely instead of leaving a blank
                    // line.
                    if (headline.length() != 0) {
                        headlineTextView.setText(headline);
                        headlineTextView.setVisibility(View.VISIBLE);
                    }
                    else{
                        headlineTextView.setVisibility(View.GONE);
                    }
                }
                //progressbarを消去
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Any exception above skips this dismiss, because the empty catch swallows it.
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Destroys both ads when the fragment leaves its activity. A later onCreate loads new ones.
     */
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if(nativeAd1 != null){
            nativeAd1.destroy();
        }
        if(nativeAd2 != null){
            nativeAd2.destroy();
        }

    }

    /**
     * Runs on every start, including a return from the back stack. Each start shows a dialog and
     * begins a new load, which refetches the entries for the selected kind.
     */
    public void onStart() {
        super.onStart();
        try {
            // Stops here if the fragment has no activity, since the dialog and analytics calls
            // need one.
            if(!isAdded()) return;
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user can close the dialog with Back but not by touching outside it. Cancelling
            // does not stop the thread.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            if(getActivity()!=null){
                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            // The thread runs run() below; the dialog stays open until the handler dismisses it.
            Thread th = new Thread(this);
            th.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getActionBar() may return null when the activity has no framework action bar; the
            // resulting exception is caught and only printed.
            getActivity().getActionBar().setTitle("平成名前ランキング");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. Step one ensures the ranking kinds and spinner exist; step two
     * fetches the entries for the selected kind. Only step two sends a message to the handler.
     */
    @Override
    public void run() {
        //ランキングを取得
        if (rankingList == null) {
            // A failed request yields null, which parseRankingJSON turns into an empty list, so
            // rankingList is no longer null and is not fetched again on later runs.
            String rankingResult = doGetRanking();
            rankingList = parseRankingJSON(rankingResult);

            //Spinner用の文字列を生成
            List<String> rankingStringsList = new ArrayList<String>();
            for (Map<String, String> map : rankingList) {
                rankingStringsList.add(map.get("rankingTitle"));
            }
            // Built on this thread, before the post, so the main thread sees the finished array.
            rankingStrings = rankingStringsList.toArray(new String[0]);

            // Spinner changes must run on the main thread, so the adapter is installed through the
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Spinnerを生成
                        Spinner spinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        else{

            // Runs only when rankingList was already loaded. A recreated view can have an empty
            // spinner, and only then is it refilled from the cached labels.
            final Spinner spinner = (Spinner)getView().findViewById(R.id.rankingSpinner);

            if(spinner.getCount() == 0){
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        try {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        //少し待っちゃおうかな
        try {
            // Gives the posted spinner setup time to run on the main thread before the selection
            // is read.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Returns null on any failure, including when there are no ranking kinds.
        rankingDataResponse = doGetRankingData();
        // rankingDataList is replaced only on a usable response, by the handler on the main thread.
        // Otherwise the previous entries stay on screen.
        Message message = handler.obtainMessage(0);
        if (rankingDataResponse != null && rankingDataResponse.length() != 0 && !rankingDataResponse.equals("fail")) {
            // JSON文字列のパース
            message.obj = parseJSON(rankingDataResponse);
        }
        // The message is sent even when obj is null, so the handler still closes the progress
        // dialog.
        handler.sendMessage(message);

    }

    /**
     * Fetches the list of ranking kinds from the host in R.string.serverUrl. Returns the body as
     * UTF-8 text, or null on a non-200 status or any other error.
     */
    public String doGetRanking() {
        String uri = "https://" + getText(R.string.serverUrl) + "/mapp/heiseiNamaeRankingJSON.htm";
        String data = null;
        try {
            HttpGet httpGet = new HttpGet(uri);
            // ヘッダーに
            httpGet.setHeader("ClientName", "myojiAndroid");

            // try-with-resources closes the client after every request, whether it succeeds or
            // fails.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(httpGet);
                // A non-200 status is handled the same as a network error, so data stays null.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("");
                } else {
                    data = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            }
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Turns the kinds response into maps with kindId, rankingTitle and comments. Null input gives
     * an empty list; a JSON error keeps the entries parsed before it.
     */
    public List<Map<String, String>> parseRankingJSON(String rankingResult) {
        List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();
        if (rankingResult == null) {
            return rankingList;
        }

        try {
            JSONObject rootJSONObject = new JSONObject(rankingResult);

            JSONArray listObject = rootJSONObject.getJSONArray("list");

            for (int i = 0; i < listObject.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("kindId", listObject.getJSONObject(i).getString("kindId"));
                map.put("rankingTitle", listObject.getJSONObject(i).getString("rankingTitle"));
                map.put("comments", listObject.getJSONObject(i).getString("comments"));
                rankingList.add(map);
            }
        } catch (JSONException e) {

        }
        return rankingList;
    }


    // リスナーの設定
    View.OnClickListener searchListener = new View.OnClickListener(){

        // Starts another load for the kind currently chosen in the spinner, showing the same
        // dialog that onStart shows.
        @Override
        public void onClick(View view) {
            //progressbarを設定
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            //名前ランキングを取得
            Thread th = new Thread(HeiseiNamaeRankingFragment.this);
            // rankingList is already set by now, so this run skips fetching the kinds and only
            // reloads the entries.
            th.start();
        }
    };

    /**
     * Fetches the entries of the selected ranking kind. Like doGetRanking, it returns the UTF-8
     * body or null.
     */
    public String doGetRankingData() {

        String baseUri = "https://" + getText(R.string.serverUrl) + "/mapp/rankingJSON.htm?";
        String data = null;
        try {

            // Reads the spinner from the background thread; getView() must not be null, or the
            // exception lands in the catch and null is returned.
            final Spinner spinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
            // Without ranking kinds the spinner never gets a selection: nothing to load.
            if (rankingList.isEmpty()) {
                // Jumps to the catch, so the method returns null.
                throw new Exception("");
            }
            boolean isInited = false;

            // Spinnerの選択が確定するまで待つ
            while(!isInited){
                // Spins until the spinner reports a selection; -1 means none yet, which is the
                // case while no adapter has been set.
                if(spinner.getSelectedItemPosition() != -1){
                    isInited = true;
                }
            }

            // The spinner position indexes rankingList directly to get the kindId.
            String kindId = rankingList.get(spinner.getSelectedItemPosition()).get("kindId");

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("kindId", kindId));

            // Builds the query as kindId=<value>, URL-encoded in UTF-8, and appends it after the
            // trailing ? of baseUri.
            String paramString = URLEncodedUtils.format(params, "UTF-8");

            HttpGet httpGet = new HttpGet(baseUri + paramString);
            // ヘッダーに
            httpGet.setHeader("ClientName", "myojiAndroid");

            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("");
                } else {
                    data = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            }
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Called only with a non-empty response other than "fail". Maps the upper-case fields RANK,
     * NAMAE and YOMI to the lower-case keys that the adapter and click listener read.
     */
    public List<Map<String, String>> parseJSON(String rankingDataResponse) {
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        try {
            JSONObject rootJSONObject = new JSONObject(rankingDataResponse);

            JSONArray listObject = rootJSONObject.getJSONArray("list");

            for (int i = 0; i < listObject.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("rank", listObject.getJSONObject(i).getString("RANK"));
                map.put("namae", listObject.getJSONObject(i).getString("NAMAE"));
                map.put("yomi", listObject.getJSONObject(i).getString("YOMI"));
                resultList.add(map);
            }
        } catch (JSONException e) {

        }

        // On malformed JSON this holds only the entries parsed before the error, and may be empty.
        // The handler still installs it.
        return resultList;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fills the inflated ad layout with the ad's media, headline, body and call-to-action text,
     * and registers each of these views with the NativeAdView.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        adView.setMediaView(mediaView);

        TextView headlineTextView = (TextView)adView.findViewById(R.id.headlineTextView);
        headlineTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTextView);

        TextView bodyTextView = (TextView)adView.findViewById(R.id.bodyTextView);
        bodyTextView.setText(nativeAd.getBody());
        adView.setBodyView(bodyTextView);

        Button button = (Button)adView.findViewById(R.id.button);
        button.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(button);

        // Called after all asset views are registered, so the ad is attached to a fully populated
        // view.
        adView.setNativeAd(nativeAd);


    }
}
