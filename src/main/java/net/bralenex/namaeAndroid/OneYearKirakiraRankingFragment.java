/*
 * Shows a yearly ranking of names and their readings in a list, with up to three native ad rows
 * slotted in. The rows come from the app's server. A worker thread, started from onStart or the
 * search button, executes run(). On its first pass it downloads the available rankings and fills
 * the spinner through the handler. It then downloads the rows for the selected ranking and passes
 * the parsed list to the handler, which swaps rankingDataList and refreshes the list. The list
 * adapter maps list positions to data indexes around the fixed ad positions 5, 16 and 32, and the
 * ads are loaded in onCreate and destroyed in onDetach.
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
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() executes on a new worker thread for each load, and UI updates go back through handler;
 * str, rankingList, rankingStrings and rankingDataList are shared between the two.
 */
public class OneYearKirakiraRankingFragment extends TemplateFragment implements Runnable {

    private OnFragmentInteractionListener mListener;
    /**
     * Raw body of the last row download, or null on failure; the handler checks it before
     * scrolling back to the top.
     */
    String str;
    private ProgressDialog progressDialog;
    ListView listView;
    /**
     * Spinner options as maps with ranking, rankingName and comments; null until the first
     * download, then reused so a recreated view can refill the spinner without a request.
     */
    List<Map<String, String>> rankingList = null;
    /**
     * Rows shown by the list, each holding rank, namae and yomi; the handler replaces the whole
     * list rather than editing it.
     */
    List<Map <String, String>> rankingDataList = new ArrayList<>();
    /**
     * Spinner labels built in rankingList order, so a spinner position is also a rankingList
     * index.
     */
    private String[] rankingStrings;
    /**
     * Built without a looper argument, so its messages and posted runnables run on the looper of
     * the thread that constructs the fragment; run() relies on this to touch views from the worker
     * thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            try {
                // A new list is put in place here, where the adapter reads it, and the adapter is told.
                if (msg.obj != null) {
                    rankingDataList = (List<Map<String, String>>) msg.obj;
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
                // Scrolling to the top happens only after a successful download while the fragment
                // is showing; after a failed fetch msg.obj is null, so the rows and the scroll
                // position stay as they were.
                if(OneYearKirakiraRankingFragment.this.isVisible() && str != null && str.length() != 0 && !str.equals("fail")) {
                    listView.invalidateViews();
                    listView.setSelection(0);
                }
                // The dialog is dismissed whatever the outcome, so an empty or failed download
                // still ends the spinner.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Inflated ad rows for list positions 5, 16 and 32; each stays null until its ad loads, and
     * getView shows a blank View in the meantime.
     */
    View adView1;
    /**
     * Kept so that the previous ad can be destroyed when a new one arrives, and so onDetach can
     * destroy all three.
     */
    NativeAd nativeAd1;

    View adView2;
    NativeAd nativeAd2;

    View adView3;
    NativeAd nativeAd3;

    public OneYearKirakiraRankingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are requested only when the premium flag is "0". Otherwise adView1 to adView3 stay
        // null and the ad rows render as empty views.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")){
            // Each of the three loaders fills its own slot in the same way; only the unit id and
            // the fields it writes differ.
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "YOUR_NATIVE_AD_UNIT_ID_1")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                // Destroying the earlier ad before replacing it keeps one live ad
                                // per slot.
                                if (nativeAd1 != null) {
                                    nativeAd1.destroy();
                                }
                                nativeAd1 = ad;
                                // The ad is stored before this check, so onDetach can still
                                // destroy it when the fragment has no context.
                                if (getContext() == null) {
                                    return;
                                }
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                NativeAdView adView = (NativeAdView)inflater.inflate(R.layout.native_ad_list, null);
                                displayNativeAd(ad, adView);
                                adView1 = adView;

                                // Redrawing the list makes getView return the new ad view at
                                // position 5 instead of the empty placeholder.
                                if(getView() != null && getView().findViewById(R.id.list) != null){
                                    ((ListView)getView().findViewById(R.id.list)).invalidateViews();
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
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .build()).build();
            // Loading starts here, so ads may arrive before or after the ranking rows; getView
            // handles either order.
            adLoader.loadAd(new AdRequest.Builder().build());


            AdLoader adLoader2 = new AdLoader.Builder(getActivity(), "YOUR_NATIVE_AD_UNIT_ID_2")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                if (nativeAd2 != null) {
                                    nativeAd2.destroy();
                                }
                                nativeAd2 = ad;
                                if (getContext() == null) {
                                    return;
                                }
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                NativeAdView adView = (NativeAdView)inflater.inflate(R.layout.native_ad_list, null);
                                displayNativeAd(ad, adView);
                                adView2 = adView;

                                // Redraws so position 16 shows this ad.
                                if(getView() != null && getView().findViewById(R.id.list) != null){
                                    ((ListView)getView().findViewById(R.id.list)).invalidateViews();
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
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build()).build();
            adLoader2.loadAd(new AdRequest.Builder().build());

            AdLoader adLoader3 = new AdLoader.Builder(getActivity(), "YOUR_NATIVE_AD_UNIT_ID_3")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                if (nativeAd3 != null) {
                                    nativeAd3.destroy();
                                }
                                nativeAd3 = ad;
                                if (getContext() == null) {
                                    return;
                                }
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                NativeAdView adView = (NativeAdView)inflater.inflate(R.layout.native_ad_list, null);
                                displayNativeAd(ad, adView);
                                adView3 = adView;

                                // Redraws so position 32 shows this ad.
                                if(getView() != null && getView().findViewById(R.id.list) != null){
                                    ((ListView)getView().findViewById(R.id.list)).invalidateViews();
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
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build()).build();
            adLoader3.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.one_year_kirakira_ranking, container, false);

        // Kept in a field because the handler redraws and scrolls it later.
        listView = (ListView)v.findViewById(R.id.list);
        Button searchButton = (Button)v.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(searchListener);

        // Used by the adapter to inflate every data row.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ad rows ignore clicks.
                if(position == 5){ return; } // この位置は広告
                if(position == 16) { return; } // この位置は広告
                if(position == 32) { return; } // この位置は広告
                // These decrements turn a list position into a data index by removing the ad rows
                // above it: 6 becomes 5, 17 becomes 16 then 15, and 33 becomes 32, 31 then 30. The
                // thresholds 15 and 30 differ from getView's 16 and 31, but because 16 and 32
                // return early, both mappings give the same index for every row.
                if(position > 5) {
                    position = position - 1;
                }
                if(position >= 15) {
                    position = position - 1;
                }
                try {
                    if(position >= 30) {
                        position = position - 1;
                    }
                    // An index past the end throws and is caught, so the click does nothing.
                    Map<String,String> data = rankingDataList.get(position);
                    // フラグメントマネージャーを取得
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    SearchResultFragment fragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    // The chosen name goes to SearchResultFragment under the key namae; the back
                    // stack entry lets the back button return to this ranking.
                    bundle.putString("namae", (data.get("namae")).toString());
                    fragment.setArguments(bundle);
                    ft.replace(R.id.fragment, fragment, "SearchResultFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setAdapter(new BaseAdapter() {

            @Override
            public Object getItem (int position) {
                if(position == 5  || position == 16 || position == 32) {
                    return adView1;
                }
                // Non-ad positions map to data indexes the same way getView does.
                if(position > 5) {
                    position = position - 1;
                }
                if(position >= 16) {
                    position = position - 1;
                }
                if(position >= 31) {
                    position = position - 1;
                }
                return rankingDataList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public int getCount() {
                // One ad row is added each time the data passes an ad position. Up to 5 rows give
                // that many items, 6 to 14 rows add one, 15 to 29 add two, and 30 or more add
                // three. For 15 rows the count is 17, so the last item, at position 16, is the
                // second ad.
                if(rankingDataList.size() <= 5) {
                    return rankingDataList.size();
                } else if(rankingDataList.size() < 15) {
                    return rankingDataList.size() + 1;
                } else if(rankingDataList.size() < 30){
                    return rankingDataList.size() + 2;
                } else {
                    return rankingDataList.size() + 3;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Ad slots are handled first; a slot whose ad has not loaded returns an empty View
                // so the item count stays the same. The parity test on a fixed position always
                // picks the same tile: texture_tile at 5, and texture2_tile at 16 and 32.
                if(position == 5) {
                    if(adView1 != null) {
                        if (position % 2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    }
                    return new View(getActivity());
                }
                if(position == 16) {
                    if(adView2 != null) {
                        if (position % 2 == 0) {
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView2;
                    }
                    return new View(getActivity());
                }
                if(position == 32) {
                    if(adView3 != null) {
                        if (position % 2 == 0) {
                            adView3.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView3.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView3;
                    }
                    return new View(getActivity());
                }
                // Positions 6 to 15 map to data 5 to 14, positions 17 to 31 map to 15 to 29, and
                // positions from 33 on map to 30 and up.
                if(position > 5) {
                    position = position - 1;
                }
                if(position >= 16) {
                    position = position - 1;
                }
                if(position >= 31) {
                    position = position - 1;
                }
                View rowView;
                // The first three data rows use the top cell, whose image is the drawable named
                // rank plus the row's rank, such as rank1 for rank 1. The other rows show the rank
                // as text followed by 位.
                if(position < 3) {
                    rowView = layoutInflater.inflate(R.layout.kirakira_top_cell, null);
                    ((TextView) rowView.findViewById(R.id.namaeTextView)).setText(rankingDataList.get(position).get("namae"));
                    ((TextView) rowView.findViewById(R.id.yomiTextView)).setText(rankingDataList.get(position).get("yomi"));
                    ((ImageView)rowView.findViewById(R.id.imageView)).setImageResource(getResources().getIdentifier("rank" + rankingDataList.get(position).get("rank"), "drawable", getActivity().getPackageName()));
                } else {
                    rowView = layoutInflater.inflate(R.layout.kirakira_cell, null);
                    ((TextView) rowView.findViewById(R.id.namaeTextView)).setText(rankingDataList.get(position).get("namae"));
                    ((TextView) rowView.findViewById(R.id.yomiTextView)).setText(rankingDataList.get(position).get("yomi"));
                    ((TextView)rowView.findViewById(R.id.rankTextView)).setText(rankingDataList.get(position).get("rank") + "位");
                }
                // Stripes follow the data index rather than the list position, so consecutive data
                // rows alternate regardless of the ad rows between them.
                if (position % 2 == 0) {
                    rowView.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    rowView.setBackgroundResource(R.drawable.texture_tile);
                }
                return rowView;
            }
        });
        // rankingList survives when the view is recreated for the same fragment instance, so the
        // spinner is refilled from the stored labels without a download.
        if(rankingList != null) {
            Spinner rankingSpinner = (Spinner) v.findViewById(R.id.rankingSpinner);
            if(rankingSpinner.getCount() == 0) {
                //標準レイアウトの simple_spinner_item を使う
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                //標準レイアウトの simple_spinner_dropdown_item を使う
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rankingSpinner.setAdapter(adapter);
            }
        }
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the loaded ads; slots that never loaded are null and skipped.
        mListener = null;
        if (nativeAd1 != null) {
            nativeAd1.destroy();
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
        if (nativeAd3 != null) {
            nativeAd3.destroy();
        }
    }

    public void onStart(){
        super.onStart();
        try {
            // Without an activity, neither the analytics call nor the dialog can run.
            if(!this.isAdded()) return;
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(),  getClass().getSimpleName());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //ぐるぐるタイプ
            // Back cancels the dialog but a touch outside does not; cancelling only closes the
            // dialog, and the worker thread keeps going.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            if(getActivity() != null){
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }
            // Each start launches a new load, so coming back to the fragment refreshes the rows
            // for the current selection.
            Thread thread = new Thread(this);
            thread.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle("キラキラネームランキング"); //タイトルを設定
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread. Spinner updates are posted to the handler's thread,
     * doGetRankingData then waits for a selection, and the parsed rows go back as message 0.
     */
    public void run(){
        // A failed download still leaves an empty, non-null rankingList, so later runs take the
        // else branch; doGetRankingData then finds it empty and returns null.
        if(rankingList == null) {
            rankingList = parseRankingJSON(doGetRanking());
            List<String> strings = new ArrayList<String>();
            for(Map<String, String> map : rankingList) {
                strings.add(map.get("rankingName"));
            }
            // Labels are built in rankingList order, which keeps spinner positions aligned with
            // rankingList indexes.
            rankingStrings = strings.toArray(new String[strings.size()]);
            handler.post(new Runnable(){
                @Override
                public void run() {
                    try {
                        Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
                        //標準レイアウトの simple_spinner_item を使う
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                        //標準レイアウトの simple_spinner_dropdown_item を使う
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        rankingSpinner.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // A recreated view starts with an empty spinner, which is refilled from rankingStrings
            // on the handler's thread.
            Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
            if(rankingSpinner.getCount() == 0) {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            //標準レイアウトの simple_spinner_item を使う
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                            //標準レイアウトの simple_spinner_dropdown_item を使う
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            rankingSpinner.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        try {
            // The pause and the wait loop in doGetRankingData both come after the spinner post
            // above, so the data request goes out only once the spinner has a selection.
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }
        str = doGetRankingData();
        Message message = handler.obtainMessage(0);
        // Only a non-empty body other than fail is parsed; otherwise the message carries no list
        // and the handler only dismisses the dialog.
        if(str != null && str.length() != 0 && !str.equals("fail")) {
            message.obj = parseJSON(str);
        }
        handler.sendMessage(message);
    }

    // ランキングの一覧を取得。
    public String doGetRanking(){
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/oneYearKirakiraJSON.htm";
        // データ送信部分
        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("ClientName", "myojiAndroid");
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(httpGet);
                // HTTPレスポンスコード
                int status = response.getStatusLine().getStatusCode() ;
                // Any status other than 200, and any exception, ends in the null return below.
                if (status == HttpURLConnection.HTTP_OK) {
                    // 通信に成功した
                    // テキストを取得する
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                } else {
                    throw new Exception("");
                }
            }
        } catch ( Exception e ) {
        }
        return(null);
    }

    // JSONをパースする
    public List<Map <String, String>> parseRankingJSON(String str){
        // Expects {"list":[...]} with string fields ranking, rankingName and comments in each
        // entry. A null body gives an empty list, and a JSON error keeps the entries parsed before
        // it.
        List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();
        if (str == null) {
            return(rankingList);
        }
        try {
            JSONObject root = new JSONObject(str);
            JSONArray array = root.getJSONArray("list");
            for(int i=0;i<array.length();i++){
                Map<String, String> ranking = new HashMap<String, String>();
                ranking.put("ranking", array.getJSONObject(i).getString("ranking"));
                ranking.put("rankingName", array.getJSONObject(i).getString("rankingName"));
                ranking.put("comments", array.getJSONObject(i).getString("comments"));
                rankingList.add(ranking);
            }
        } catch (JSONException e) {
        }
        return(rankingList);
    }

    // 選択されているランキングのデータを取得。
    public String doGetRankingData(){
        // The URL ends in ? so the encoded parameter follows directly; a ranking of 3 gives
        // …RankingJSON.htm?ranking=3.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/oneYearKirakiraRankingJSON.htm?";
        // データ送信部分
        try {
            // The view is read on the worker thread; if getView is null, the exception is caught
            // and null is returned.
            Spinner spinner = (Spinner)getView().findViewById(R.id.rankingSpinner);
            // Without rankings the spinner never gets a selection: nothing to load.
            if (this.rankingList.isEmpty()) {
                throw new Exception("");
            }
            // スピナーの選択が確定するまで待つ
            boolean isSet = false;
            // Spins without sleeping until the spinner reports a position other than -1, which
            // happens once the posted adapter is set; that position then indexes rankingList.
            while(!isSet){
                if(spinner.getSelectedItemPosition() != -1) {
                    isSet = true;
                }
            }
            String ranking = this.rankingList.get(spinner.getSelectedItemPosition()).get("ranking");
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("ranking", ranking));
            String paramStr = URLEncodedUtils.format(param, "UTF-8");
            HttpGet httpGet = new HttpGet(url + paramStr);
            httpGet.setHeader("ClientName", "myojiAndroid");
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(httpGet);

                // HTTPレスポンスコード
                int status = response.getStatusLine().getStatusCode() ;
                if (status == HttpURLConnection.HTTP_OK) {
                    // 通信に成功した
                    // テキストを取得する
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                } else {
                    throw new Exception("");
                }
            }
        } catch ( Exception e ) {
            // 通信に失敗した場合はnullを返す
        }
        return(null);
    }

    // JSONをパースする
    public List<Map <String, String>> parseJSON(String str){
        // Maps RANK, NAMAE and YOMI to the lower-case keys that the adapter and click handler
        // read. run() calls it only with a non-empty body, and a JSON error keeps the rows parsed
        // before it.
        List<Map <String, String>> resultList = new ArrayList<Map<String, String>>();
        try {
            JSONObject root = new JSONObject(str);
            JSONArray array = root.getJSONArray("list");


            for(int i=0;i<array.length();i++){
                Map <String, String> ranking = new HashMap<String,String>();
                ranking.put("rank", array.getJSONObject(i).getString("RANK"));
                ranking.put("namae", array.getJSONObject(i).getString("NAMAE"));
                ranking.put("yomi", array.getJSONObject(i).getString("YOMI"));
                resultList.add(ranking);
            }
        } catch (JSONException e) {
        }
        return(resultList);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reloads the rows for the current spinner choice; once rankingList is set, run() skips the
     * rankings download and fetches only the data.
     */
    View.OnClickListener searchListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //ぐるぐるタイプ
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // A new dialog replaces the field, and the handler dismisses whichever dialog the
            // field holds when the message arrives.
            progressDialog.show();
            Thread thread = new Thread(OneYearKirakiraRankingFragment.this);
            thread.start();
        }
    };

    /**
     * Fills native_ad_list's headline, body and button with the ad's text and registers each view,
     * including the media view, with the NativeAdView.
     */
    private void displayNativeAd(NativeAd ad, NativeAdView view) {
        view.setMediaView((MediaView) view.findViewById(R.id.mediaView));

        TextView headlineView = (TextView)view.findViewById(R.id.headlineTextView);
        headlineView.setText(ad.getHeadline());
        view.setHeadlineView(headlineView);

        TextView bodyView = (TextView)view.findViewById(R.id.bodyTextView);
        bodyView.setText(ad.getBody());
        view.setBodyView(bodyView);

        Button callToActionView = (Button)view.findViewById(R.id.button);
        callToActionView.setText(ad.getCallToAction());
        view.setCallToActionView(callToActionView);

        // setNativeAd comes after the asset views are registered, so they are tied to this ad.
        view.setNativeAd(ad);
    }
}
