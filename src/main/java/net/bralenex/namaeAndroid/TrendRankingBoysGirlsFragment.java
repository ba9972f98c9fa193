/*
 * Shows a trend name ranking that the user picks from a spinner, loading both the list of rankings
 * and the chosen ranking's rows from the server on a worker thread. onStart and the search button
 * show a progress dialog and start run(). run() fetches the ranking list once, fills the spinner
 * through the handler, then fetches the selected ranking's rows and posts them back in a Message.
 * The handler swaps the rows into rankingDataList, refreshes the list and the comment text, and
 * dismisses the dialog. Unless the user is premium, two native ads load in onCreate and are placed
 * as list rows 5 and 31; tapping any other row opens a search for that name.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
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
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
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
 * Implements Runnable so that the fragment itself is the worker-thread body; run() holds all the
 * network work and must not touch views except through the handler.
 */
public class TrendRankingBoysGirlsFragment extends Fragment implements Runnable{

    private OnFragmentInteractionListener mListener;
    ListView listView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Every view update from run() arrives through this handler, either as a posted
     * Runnable or as the Message sent at the end of run(). Any exception in handleMessage is
     * swallowed, so the dialog stays up if something fails before the dismiss.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A new list is put in place here, where the adapter reads it, and the adapter is told.
                if (msg.obj != null) {
                    rankingDataList = (List<Map<String, String>>) msg.obj;
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
                // The list and comment text are refreshed only while the fragment is visible and has
                // rankings to comment on. The dialog below is dismissed either way.
                if (TrendRankingBoysGirlsFragment.this.isVisible() == true && !rankingList.isEmpty()) {
                    // Only a good body rewinds the list to the top. After an empty, null or "fail"
                    // response the old rows stay as they were.
                    if (rankingJson == null || rankingJson.length() == 0 || rankingJson.equals("fail")) {
                    } else {
                        listView.invalidateViews();
                        listView.setSelection(0);

                    }
                    // The spinner adapter is built from rankingList in the same order, so the
                    // selected position indexes the matching ranking. For example, selecting the
                    // second entry reads rankingList.get(1) and its "comments".
                    Spinner spinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
                    String comments = rankingList.get(spinner.getSelectedItemPosition()).get("comments").toString();
                    TextView textViewComments = (TextView) getView().findViewById(R.id.textViewComments);
                    // An empty comment hides the TextView so that it takes no space in the layout.
                    if (comments.length() != 0) {
                        textViewComments.setText(comments);
                        textViewComments.setVisibility(View.VISIBLE);
                    } else {
                        textViewComments.setVisibility(View.GONE);
                    }

                }
                // The dialog is dismissed whether or not the fetch worked, as long as no earlier
                // step threw.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Spinner labels, one "rankingName" per entry of rankingList and in the same order. run() sets
     * it, and onCreateView reuses it when the view is rebuilt.
     */
    private String[] rankingStrings;

    public TrendRankingBoysGirlsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads load only when the application's isPremium flag is "0". Otherwise adView1 and
        // adView2 stay null and rows 5 and 31 render as empty Views.
        if (((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
            //Admob(広告)セットアップ

            String nativeAdUnitId = "ca-app-pub-0000000000000000/0000000001";//広告ID
            String nativeAdUnitId2 = "ca-app-pub-0000000000000000/0000000002";//広告ID2

            //ネイティブ広告1
            AdLoader adLoader = new AdLoader.Builder(getActivity(), nativeAdUnitId)
                    .forNativeAd(
                            new NativeAd.OnNativeAdLoadedListener() {
                                //広告の読み込み、データの保持を行う
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    // A later load replaces the earlier ad, so the earlier one is
                                    // destroyed first to release it. The same holds for the second
                                    // loader below.
                                    try {
                                        if (nativeAd1 != null) {
                                            nativeAd1.destroy();
                                        }
                                        nativeAd1 = nativeAd;
                                        Context context = getContext();
                                        // Without a context the ad is kept in nativeAd1 but no
                                        // view is built, so row 5 stays an empty placeholder until
                                        // another load succeeds.
                                        if (context != null) {
                                            //広告の表示
                                            NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_list, null);
                                            displayNativeAd(nativeAd, adView);
                                            // The adapter's getView returns adView1 for row 5.
                                            // Storing it here and then invalidating the list lets
                                            // the row switch from the blank placeholder to the ad.
                                            adView1 = adView;
                                            View fragmentView = getView();
                                            // The ad can finish loading before onCreateView or
                                            // after the view is gone, so each lookup is guarded
                                            // against a null view.
                                            if (fragmentView != null) {
                                                View viewList = getView().findViewById(R.id.list);
                                                if (viewList != null && getView() != null) {
                                                    ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                                }
                                            }
                                        }
                                    }catch(Exception e){e.printStackTrace();}
                                }
                            })
                    .withAdListener(
                            new AdListener() {
                                // A failed load does nothing, so the slot keeps the blank
                                // placeholder row.
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                }
                            })
                    .withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    .build())
                    .build();
            // Starts the first ad request. The result arrives later in onNativeAdLoaded above.
            adLoader.loadAd(new AdRequest.Builder().build());


            //ネイティブ広告2
            AdLoader adLoader2 = new AdLoader.Builder(getActivity(), nativeAdUnitId2)
                    .forNativeAd(
                            new NativeAd.OnNativeAdLoadedListener() {
                                //広告の読み込み、データの保持を行う
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {

                                    try {
                                        // Same flow as the first ad, but for adView2, which fills
                                        // list row 31.
                                        if (nativeAd2 != null) {
                                            nativeAd2.destroy();
                                        }
                                        nativeAd2 = nativeAd;
                                        Context context = getContext();
                                        if (context != null) {
                                            //広告の表示
                                            NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_list, null);
                                            displayNativeAd(nativeAd, adView);
                                            adView2 = adView;
                                            View fragmentView = getView();
                                            if (fragmentView != null) {
                                                View viewList = getView().findViewById(R.id.list);
                                                if (viewList != null && getView() != null) {
                                                    ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                                }
                                            }
                                        }
                                    }catch(Exception e){e.printStackTrace();}
                                }
                            })
                    .withAdListener(
                            new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                }
                            })
                    .withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    .build())
                    .build();
            // The two requests are independent, so either ad may arrive first or not at all.
            adLoader2.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        //画面のレイアウトを宣言
        View view = inflater.inflate(R.layout.trend_ranking_boys_girls, container, false);

        //「検索」ボタン押下時の処理
        Button search = (Button) view.findViewById(R.id.searchButton);
        // The search button reruns run() with whatever the spinner now selects. Because
        // rankingList is already set, only the data request is repeated.
        search.setOnClickListener(searchListener);

        // Replaces this fragment in the R.id.fragment container and adds the step to the back
        // stack, so Back returns here and onCreateView runs again with the fields kept.
        view.findViewById(R.id.heiseiNamaeRankingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = TrendRankingBoysGirlsFragment.this.getFragmentManager().beginTransaction();
                HeiseiNamaeRankingFragment fragment = new HeiseiNamaeRankingFragment();
                transaction.replace(R.id.fragment, fragment , "HeiseiNamaeRankingFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Stored in a field because the handler and the ad callbacks refresh this same ListView.
        listView = (ListView) view.findViewById(R.id.list);
        // Captured by the anonymous adapter below, which inflates every row with it.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //広告が入っているIndexか判定
                if (position == 5) { //広告のIndex
                    return;
                }
                if (position == 31) { //広告のIndex
                    return;
                }
                // Rows 5 and 31 are ad slots, so list positions are shifted back to data indexes.
                // For example, position 7 becomes 6, position 30 becomes 29, and position 32
                // becomes 31 and then 30. The same mapping is used in getView.
                if (position > 5) {
                    position--;
                }
                try {
                    //padding分を1引く
                    if (position >= 30) {
                        position--;
                    }

                    // rankingDataList may have been replaced by the handler since the row was
                    // drawn. An index out of range is caught below and the tap does nothing.
                    Map<String, String> item = rankingDataList.get(position);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    SearchResultFragment fragment = new SearchResultFragment();

                    Bundle args = new Bundle();
                    // Only the name is passed on. SearchResultFragment reads it from the "namae"
                    // argument.
                    args.putString("namae", item.get("namae").toString());
                    fragment.setArguments(args);

                    transaction.replace(R.id.fragment, fragment, "SearchResultFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The adapter reads the rankingDataList field on each call rather than keeping its own
        // copy, so notifyDataSetChanged after the handler replaces the field is enough to show the
        // new rows.
        listView.setAdapter(new BaseAdapter() {



            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //広告が入っているIndexか判定
                if (position == 5) { //広告のIndex
                    // Positions 5 and 31 are both odd, so the ad rows take texture_tile. The ad
                    // view is returned without inflating a new one, so the same instance is reused
                    // every time the row is drawn.
                    if (adView1 != null) {
                        if (position % 2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    }else{
                        return new View(getActivity());
                    }
                }
                if (position == 31) { //広告のIndex
                    if (adView2 != null) {
                        if (position % 2 == 0) {
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView2;
                    }else{
                        return new View(getActivity());
                    }
                }

                //padding分を1引く
                if (position > 5) {
                    position--;
                }
                // After this step, position is a data index. For example, list position 31 never
                // reaches here, and list position 32 ends as data index 30.
                if (position >= 30) {
                    position--;
                }

                View view;
                //上位3名は特別なレイアウト
                if( position < 3 ) {
                    view = layoutInflater.inflate(R.layout.kirakira_top_cell, null);

                    TextView namae = (TextView) view.findViewById(R.id.namaeTextView);
                    namae.setText(rankingDataList.get(position).get("namae"));

                    TextView yomi = (TextView) view.findViewById(R.id.yomiTextView);
                    yomi.setText(rankingDataList.get(position).get("yomi"));

                    //上位3名はランキング画像を表示
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    // Looks up the drawable by name from the row's "rank" value, so rank "1"
                    // resolves to the drawable named rank1. The first three data indexes use this
                    // image cell, and the rest show the rank as text.
                    int resId = getResources().getIdentifier("rank" + rankingDataList.get(position).get("rank"), "drawable", getActivity().getPackageName());
                    imageView.setImageResource(resId); // img

                }else{
                    view = layoutInflater.inflate(R.layout.kirakira_cell, null);

                    TextView namae = (TextView) view.findViewById(R.id.namaeTextView);
                    namae.setText(rankingDataList.get(position).get("namae"));

                    TextView yomi = (TextView) view.findViewById(R.id.yomiTextView);
                    yomi.setText(rankingDataList.get(position).get("yomi"));

                    TextView rankTextView = (TextView) view.findViewById(R.id.rankTextView);
                    rankTextView.setText(rankingDataList.get(position).get("rank") + "位");
                }
                // Backgrounds alternate by data index, not by list position, so the stripes keep
                // their pattern across the ad rows.
                if (position % 2 == 0) {
                    view.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    view.setBackgroundResource(R.drawable.texture_tile);
                }
                return view;
            }

            @Override
            public Object getItem(int position) {
                return rankingDataList.get(position);
            }
            @Override
            public int getCount() {
                // The count adds one row for each ad slot that falls inside the data. For example,
                // 5 rows give 5, 20 rows give 21, and 30 rows give 32, with the second ad as the
                // last row.
                if( rankingDataList.size() <= 5 ) {
                    return rankingDataList.size();

                }else{
                    if( rankingDataList.size() < 30 ){
                        return (rankingDataList.size() + 1);

                    }else{
                        return (rankingDataList.size() + 2);
                    }
                }
            }
            @Override
            public long getItemId(int position) {
                return  position;
            }
        });

        // rankingList survives a view rebuild, such as a return from the back stack. The freshly
        // inflated spinner has no adapter, so it is filled from the saved rankingStrings.
        if(rankingList != null){
            //ランキングSpinner
            Spinner rankingSpinner = (Spinner) view.findViewById(R.id.rankingSpinner);
            if( rankingSpinner.getCount() == 0 ) {
                // ArrayAdapterでSpinnerの設定
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rankingSpinner.setAdapter(  adapter );
            }
        }

        return view;
    }

    //ProgressDialog用変数
    private ProgressDialog progressDialog = null;

    /**
     * 「検索」ボタンを押下時に呼び出される
     */
    View.OnClickListener searchListener = new View.OnClickListener() {
        // Makes a new dialog each time and starts a new thread running run(). run() always calls
        // doGetRankingData, so each tap sends one more data request.
        @Override
        public void onClick(View view) {
//「検索」ボタン押下時の処理
//ProgressDialogを設定
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user can cancel the dialog with Back, but the worker thread keeps running, and
            // the handler later tries to dismiss it.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            //内部で通信処理(呼び出し先：run())を行うためスレッドを開始
            new Thread(TrendRankingBoysGirlsFragment.this).start();
        }
    };

    /**
     * Both native ads are destroyed when the fragment leaves its activity, which releases them
     * even if the ad slots were never shown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (nativeAd1 != null) {
            nativeAd1.destroy();
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
    }

    /**
     * Runs the same dialog-plus-thread sequence as the search button each time the fragment
     * starts. The whole body is wrapped so that a failure here only prints a trace.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            //Fragmentが追加されていない場合は開始しない
            if (isAdded() == false) {
                return;
            }

            //firebase analytics
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());

            //ProgressDialogを設定
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown only while there is an activity to attach it to. run() starts
            // regardless.
            if (getActivity() != null && progressDialog.isShowing() == false) {
                progressDialog.show();
            }
            //内部で通信処理(呼び出し先：run())を行うためスレッドを開始
            new Thread(this).start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the title on the framework action bar. If getActionBar returns null, the call throws,
     * and the catch prints the trace.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The title is set once per activity creation, not in onStart.
            ActionBar bar = getActivity().getActionBar();
            bar.setTitle("名づけトレンド男女別30");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //以下、スレッド

    List<Map<String, String>> rankingList = null;
    /**
     * Starts as an empty list, so getCount returns 0 and the list shows nothing until the first
     * data response is parsed.
     */
    List<Map<String, String>> rankingDataList = new ArrayList<Map<String, String>>();
    //JSON
    String rankingJson;

    /**
     * Runs on the worker thread. The first run fetches the ranking list, and later runs reuse it.
     * Each run then waits one second, fetches the selected ranking's rows and hands them to the
     * handler.
     */
    @Override
    public void run() {
        // rankingList is null only before the first fetch. After that it is a list, possibly empty
        // when the request or the parse failed, so a failed list fetch is not retried.
        if (rankingList == null) {
            String json = doGetRanking();
            rankingList = parseRankingJSON(json);
            //ランキングStringをセット
            List<String> rankingStringList = new ArrayList<String>();
            for (Map<String, String> ranking : rankingList) {
                rankingStringList.add(ranking.get("rankingName"));
            }
            // Built here on the worker thread, but handed to the spinner only on the handler's
            // thread through the posted Runnable below.
            rankingStrings = rankingStringList.toArray(new String[0]);

            // The spinner adapter is set on the handler's thread. Until it is, the spinner has no
            // selection, and doGetRankingData waits for one.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        rankingSpinner.setAdapter(adapter);
                    }catch(Exception e){e.printStackTrace();}
                }
            });
        }else{
            // Covers a rebuilt view whose spinner is still empty. If onCreateView already filled
            // it, getCount is non-zero and nothing is posted.
            Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
            if( rankingSpinner.getCount() == 0 ) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // ArrayAdapterでSpinnerの設定
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            rankingSpinner.setAdapter(adapter);
                        }catch(Exception e){e.printStackTrace();}
                    }
                });
            }
        }

        //取得前に1秒待つ
        try {
            // Gives the spinner adapter posted above time to be set before the data request reads
            // the selection.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        //string値
        rankingJson = doGetRankingData();
        // An empty body, a null body or the literal "fail" leaves the previous rankingDataList in
        // place, so the list keeps showing the last good result. A new list goes to the handler,
        // which puts it in place on the main thread.
        Message message = handler.obtainMessage(0);
        if (rankingJson != null && rankingJson.length() != 0 && !rankingJson.equals("fail")) {
            message.obj = parseJSON(rankingJson);
        }

        // Always sent, even with a null obj, so the handler still dismisses the dialog and
        // refreshes the comment text.
        handler.sendMessage(message);
    }

    //ランキングの取得
    public String doGetRanking() {
        // Fetches the list of rankings. Any network error or a status other than 200 returns null,
        // which parseRankingJSON turns into an empty list.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/trendRankingBoysGirlsJSON.htm";
        // リクエストを送信
        try {
            // リクエストデータ作成
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("ClientName", "myojiAndroid");

            // クライアント作成
            HttpClient httpClient = HttpClients.createDefault();
            // リクエスト送信
            HttpResponse response = httpClient.execute(httpGet);
            // レスポンス取得
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // The thrown exception only routes a non-200 status into the catch, which returns
                // null.
                throw new Exception("");
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Expects an object whose "list" array holds objects with "ranking", "rankingName" and
     * "comments". A null input gives an empty list. A missing key stops the loop, keeping the
     * entries already parsed.
     */
    public List<Map<String, String>> parseRankingJSON(String json) {
        List<Map<String, String>> parsedJsonList = new ArrayList<Map<String, String>>();
        if (json == null) {
            return parsedJsonList;
        }
        try {
            JSONObject rootObj = new JSONObject(json);
            // A missing "list" array throws JSONException, and the empty list is returned.
            JSONArray lists = rootObj.getJSONArray("list");
            for (int i = 0; i < lists.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ranking", lists.getJSONObject(i).getString("ranking"));
                map.put("rankingName", lists.getJSONObject(i).getString("rankingName"));
                map.put("comments", lists.getJSONObject(i).getString("comments"));

                parsedJsonList.add(map);
            }
        } catch (JSONException e) {
        }
        return parsedJsonList;
    }

    //ランキングデータの取得
    public String doGetRankingData() {
        // The base URL ends in "?", so the encoded ranking parameter is appended with no
        // separator.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/trendRankingBoysGirlsDataJSON.htm?";
        // リクエストを送信
        try {
            Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
            // Without rankings the spinner never gets a selection: nothing to load.
            if (rankingList.isEmpty()) {
                throw new Exception("");
            }
            // Spinnerが選択されるまで待つ
            int selected=0;
            // Polls without pausing until the spinner reports a selection. That happens once the
            // main thread has set a non-empty adapter, and until then this worker thread stays in
            // the loop.
            while(selected==0){
                if(rankingSpinner.getSelectedItemPosition()!=-1){
                    selected=1;
                }
            }
            // The spinner position indexes rankingList in the same order as rankingStrings, so the
            // id sent is the "ranking" value of the chosen entry.
            String rankingId = rankingList.get(rankingSpinner.getSelectedItemPosition()).get("ranking");

            // リクエストをセット
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // url already ends in "?", so the encoded pair is appended directly, as in
            // ...DataJSON.htm?ranking=<id>.
            params.add(new BasicNameValuePair("ranking", rankingId));
            // URL-encodes the pair as UTF-8, so an id with spaces or other reserved characters is
            // escaped.
            String paramString = URLEncodedUtils.format(params, "UTF-8");

            // リクエストデータ作成
            HttpGet httpGet = new HttpGet(url + paramString);
            httpGet.setHeader("ClientName", "myojiAndroid");
            // クライアント作成
            HttpClient httpClient = HttpClients.createDefault();
            // リクエスト送信
            HttpResponse response = httpClient.execute(httpGet);
            // レスポンス取得
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // Non-200 responses, network errors and an empty rankingList all end as null, and
                // run() then leaves the displayed rows unchanged.
                throw new Exception("");
            }
            // The body is returned as a raw string. run() stores it in rankingJson, and the
            // handler checks that field to decide whether to rewind the list.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Maps each element of "list" from the server's upper-case keys to the lower-case keys that
     * the adapter and the click handler read. A parse error keeps the rows parsed so far.
     */
    public List<Map<String, String>> parseJSON(String json) {
        List<Map<String, String>> parsedJsonList = new ArrayList<Map<String, String>>();
        if (json == null) {
            return parsedJsonList;
        }
        try {
            JSONObject rootObj = new JSONObject(json);
            JSONArray lists = rootObj.getJSONArray("list");
            for (int i = 0; i < lists.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                // All three values are read as strings, so the rank is shown as text, for example
                // "12" becomes "12位", and is used as text in the drawable name.
                map.put("rank", lists.getJSONObject(i).getString("RANK"));
                map.put("namae", lists.getJSONObject(i).getString("NAMAE"));
                map.put("yomi", lists.getJSONObject(i).getString("YOMI"));

                parsedJsonList.add(map);
            }
        } catch (JSONException e) {
        }
        return parsedJsonList;
    }

    //広告
    NativeAd nativeAd1;
    /**
     * adView1 and adView2 are the inflated ad rows for list positions 5 and 31. Each stays null
     * until its ad loads with a context available.
     */
    View adView1;
    NativeAd nativeAd2;
    View adView2;

    /**
     * Binds the ad's media, headline, body and call-to-action to the views in native_ad_list and
     * registers each one with the NativeAdView. setNativeAd comes last, after every asset view is
     * registered.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        //MediaView
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        adView.setMediaView(mediaView);

        //Headline
        TextView headlineTextView = (TextView) adView.findViewById(R.id.headlineTextView);
        headlineTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTextView);

        //body
        TextView bodyTextView = (TextView)adView.findViewById(R.id.bodyTextView);
        bodyTextView.setText(nativeAd.getBody());
        adView.setBodyView(bodyTextView);

        //ボタン
        Button button = (Button) adView.findViewById(R.id.button);
        button.setText(nativeAd.getCallToAction());
        // The ad's call-to-action text is shown on the button, and registering the button lets the
        // ad SDK handle its clicks.
        adView.setCallToActionView(button);

        //NaitiveAd設定
        adView.setNativeAd(nativeAd);
    }

    /**
     * A callback contract taking a Uri. In the code here, mListener of this type is only cleared
     * in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
