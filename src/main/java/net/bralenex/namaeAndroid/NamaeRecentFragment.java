/*
 * Shows a list of recently added or updated names fetched from a server, with a native ad row at
 * its end, and opens a search result for a tapped name. onStart shows a progress dialog and starts
 * a worker thread that runs run(). run fetches with doGet, parses with parseJSON and posts the
 * list to handler, which swaps rankingDataList, refreshes the list and dismisses the dialog. The
 * adapter built in onCreateView reads rankingDataList and adView, and both are replaced later.
 * onCreate requests the ad only when the application's isPremium is "0", and onDetach destroys it.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment with a native ads.
 */
public class NamaeRecentFragment extends TemplateFragment implements Runnable {
    /**
     * Assigned in onCreateView; the handler uses it to reach the adapter and redraw rows.
     */
    ListView listView;
    private OnFragmentInteractionListener mListener;
    /**
     * The ad currently on show; a newly loaded ad destroys the previous one before replacing it,
     * and onDetach destroys the last one.
     */
    NativeAd nativeAd;

    private ProgressDialog progressDialog;
    /**
     * Raw body from the latest doGet, or null when the request failed; the worker thread writes it
     * and the handler reads it.
     */
    String responseText;
    /**
     * Rows for the adapter, each keyed "num", "namae" and "createdDate" as parseJSON builds them;
     * list index i appears at adapter position i + 2 because the title and comment cells come
     * first.
     */
    List<Map<String, String>> rankingDataList = new ArrayList<>();
    /**
     * The inflated and filled ad view, or null until an ad loads; the adapter returns this same
     * instance for the ad row.
     */
    View adView;

    /**
     * Created with no looper argument, so messages run on the looper of the thread that constructs
     * the fragment; run() posts one message per fetch.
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
                // Rows are redrawn only while the fragment is visible and the fetch returned a
                // non-empty body other than "fail".
                if (isVisible()) {
                    if (responseText != null && responseText.length() != 0) {
                        if (!responseText.equals("fail")) {
                            listView.invalidateViews();
                        }
                    }
                }
                // Dismissal comes after the list swap, so the dialog stays up until the new rows
                // reach the adapter.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public NamaeRecentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 広告リクエスト
        if (((NamaeAndroidApplication) getActivity().getApplication()).isPremium.equals("0")) {
            // Builds a loader for one native ad; the listener below runs when an ad arrives, and
            // the ad listener takes no action on a load failure.
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // Show the ad.
                            try {
                                // Releasing the previous ad here keeps only one loaded ad alive
                                // when a new one replaces it.
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                                nativeAd = ad;
                                // Without a context the ad is still kept in nativeAd but no view
                                // is built, so the ad row stays empty.
                                if (getContext() == null) {
                                    // getContextに値がないのなら、何もしない
                                } else {
                                    LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad_list, null);
                                    // This method sets the text, images and the native ad, etc into the ad
                                    // view.
                                    displayNativeAd(ad, adView);
                                    // Stored where the adapter reads it; invalidating the list
                                    // below makes the ad row draw it.
                                    NamaeRecentFragment.this.adView = adView;
                                    // ListViewに設定
                                    if (getView() != null) {
                                        if (getView().findViewById(R.id.list) != null) {
                                            ListView listView = (ListView) getView().findViewById(R.id.list);
                                            listView.invalidateViews();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.namae_recent, container, false);
        listView = (ListView) view.findViewById(R.id.list);

        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Only entry rows react; the title, the comment and the ad row fall outside
                    // this range. With 10 entries, positions 2 to 11 open entries 0 to 9, and
                    // position 12, the ad, does nothing.
                    if (position >= 2 && position < rankingDataList.size() + 2) {
                        Map<String, String> recentMap = rankingDataList.get(position - 2);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        SearchResultFragment resultFragment = new SearchResultFragment();
                        Bundle bundle = new Bundle();
                        // 選択した文字をセット
                        bundle.putString("namae", recentMap.get("namae").toString());
                        resultFragment.setArguments(bundle);
                        // Puts a SearchResultFragment carrying the tapped name into R.id.fragment;
                        // adding to the back stack lets the back button return to this list.
                        ft.replace(R.id.fragment, resultFragment,
                                "SearchResultFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Position 0 is the title ribbon, 1 the usage comment, 2 to size + 1 the entries, then the
        // ad row when getCount adds it. Each call inflates a new row and does not reuse
        // convertView.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position == 0) {
                    // ribbonTitleCell
                    convertView = layoutInflater.inflate(R.layout.ribbon_title_cell, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.titleTextView);
                    String msg = "新着・更新";
                    textView.setText(msg);
                } else if (position == 1) {
                    // このページの利用方法
                    convertView = layoutInflater.inflate(R.layout.namae_recent_comment_cell, null);
                } else if (position < rankingDataList.size() + 2) {
                    convertView = layoutInflater.inflate(R.layout.namae_recent_cell, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.namaeTextView);
                    textView.setText(rankingDataList.get(position - 2).get("namae"));
                    TextView rankTextView = (TextView) convertView.findViewById(R.id.rankTextView);
                    rankTextView.setText(rankingDataList.get(position - 2).get("num"));
                    TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
                    dateTextView.setText(rankingDataList.get(position - 2).get("createdDate"));

                    // Even and odd positions get different tiled backgrounds, so entry rows are
                    // striped; the ad row continues the same pattern.
                    if (position%2==0) {
                        convertView.setBackgroundResource(R.drawable.texture2_tile);
                    } else {
                        convertView.setBackgroundResource(R.drawable.texture_tile);
                    }
                } else {
                    // NativeCell
                    if (adView != null) {
                        if(position%2==0){
                            adView.setBackgroundResource(R.drawable.texture2_tile);
                        }
                        else{
                            adView.setBackgroundResource(R.drawable.texture_tile);
                        }
                        // The single adView instance serves every draw of the ad row; before an ad
                        // has loaded, an empty View fills the row.
                        convertView = adView;
                    } else {
                        convertView = new View(getActivity());
                    }
                }
                return convertView;
            }

            @Override
            public Object getItem(int position) {

                if (position >= 2 && position < rankingDataList.size() + 2) {
                    return rankingDataList.get(position - 2);
                } else {
                    // Positions that are not entries return the boxed integer 0, not null.
                    return 0;
                }

            }

            @Override
            public int getCount() {
                // The ad row is counted only when exactly 10 entries are present: 10 entries give
                // 13 rows (title, comment, 10 entries, ad), while 11 entries also give 13 rows but
                // with no ad.
                if (rankingDataList.size() == 10) {
                    // 広告セルの分を追加
                    return rankingDataList.size() + 3;
                } else {
                    return rankingDataList.size() + 2;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Frees the loaded ad's resources when the fragment leaves its activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Returns early, before getActivity is used, when the fragment is not attached.
            if (!isAdded()) return;
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Reports the screen to Firebase Analytics under the class's simple name.
            firebaseAnalytics.setCurrentScreen(getActivity(),getClass().getSimpleName(), getClass().getSimpleName());

            // ProgressDialogを生成
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            // スタイル：円スタイル
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 進捗ダイアログのキャンセルが可能か
            progressDialog.setCancelable(true);
            // 進捗ダイアログ以外をタッチした場合にキャンセルされないようにする
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before the worker starts, so it covers the whole fetch until the
            // handler dismisses it.
            if (getActivity() != null) {
                // getActivityに値がないのなら、何もしない
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            // starting new Thread
            new Thread(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // When the activity has no platform action bar, the resulting NullPointerException is
            // caught and printed.
            getActivity().getActionBar().setTitle("新着・更新");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // This runs on the worker started in onStart. If the fetch yields null, empty or "fail",
        // the previous rankingDataList stays in place; a new one goes to the handler.
        responseText = doGet();
        // Taken from handler so it is delivered on that handler's thread; obj stays null unless a
        // body was parsed.
        Message message = handler.obtainMessage(0);
        if (responseText != null && responseText.length() != 0) {
            if (!responseText.equals("fail")) {
                // Parsing and date formatting run here on the worker thread, not on the handler's
                // thread.
                message.obj = parseJSON(responseText);
            }
        }
        handler.sendMessage(message);
    }

    public String doGet() {
        // The host comes from the serverUrl string resource; the path is fixed.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/namaeRecentJSON.htm";
        try {
            HttpGet httpGet = new HttpGet(url);
            // Every request carries the ClientName header with this fixed value.
            httpGet.setHeader("ClientName", "myojiAndroid");
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(httpGet);
                // A status other than 200 becomes an exception, so the outer catch returns null
                // just as it does for a network failure; try-with-resources closes the client on
                // every path.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("");
                }
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects an object whose "list" array holds elements with NAMAE and CREATEDDATE. num is the
     * 1-based position, so the third element gets "3". A JSONException ends parsing and returns
     * the entries added so far, possibly none.
     */
    public List<Map<String, String>> parseJSON(String result) {
        List<Map<String, String>> dataList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> recordMap = new HashMap<>();
                recordMap.put("num", Integer.toString(i + 1));
                recordMap.put("namae", jsonArray.getJSONObject(i).getString("NAMAE"));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String createdDateString = jsonArray.getJSONObject(i).get("CREATEDDATE").toString();
                // CREATEDDATE is read as milliseconds since the epoch and formatted in the
                // device's default time zone; 86400000, for example, gives 1970/01/02 00:00:00
                // under UTC.
                Date createdDate = new Date(Long.parseLong(createdDateString));
                recordMap.put("createdDate", sdf.format(createdDate));
                dataList.add(recordMap);
            }
        } catch (JSONException e) {
        }
        return dataList;
    }

    /**
     * Binds the ad's headline, body and call-to-action text to the views of native_ad_list and
     * registers each view with adView. setNativeAd comes last, after every asset view is set.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Set its media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.mediaView);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        TextView headlineTextView = ((TextView) adView.findViewById(R.id.headlineTextView));
        headlineTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTextView);
        TextView bodyTextView = ((TextView) adView.findViewById(R.id.bodyTextView));
        bodyTextView.setText(nativeAd.getBody());
        adView.setBodyView(bodyTextView);
        Button button = ((Button) adView.findViewById(R.id.button));
        button.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(button);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
