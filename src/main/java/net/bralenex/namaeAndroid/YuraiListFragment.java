/*
 * Shows a paged list of naming posts fetched from the server as JSON, with up to two native ads
 * placed among the rows and an interstitial ad shown after loading. onCreate, the paging buttons
 * and the delete-confirmation dialog each set `page`, show a progress dialog and start a thread
 * running run(). run() calls doGet and parseJSON off the main thread, then messages the handler.
 * The handler swaps in the new list, refreshes the adapter, paging buttons and title, and
 * dismisses the dialog. The fields page, result and yuraiList are written on worker threads and
 * read on the main thread, and a tap on a post opens SearchResultFragment for that post's name.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.myoji_yurai.util.network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the fragment itself is the body of every fetch thread; each `new
 * Thread(this)` re-runs run() with whatever `page` holds at that moment.
 */
public class YuraiListFragment extends Fragment implements Runnable {

    /**
     * Handles the delete confirmation dialog by acting only on its positive button; on a "success"
     * reply it reloads from page 1 so the deleted post disappears from the list.
     */
    public class CommentDeleteListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The reply string decides the outcome; a null return from doYuraiDelete (any
                // exception) and any text other than "success" both lead to the retry notice
                // below.
                String ret = doYuraiDelete();
                if (ret != null && ret.equals("success")) {
                    new AlertDialog.Builder(YuraiListFragment.this.getActivity()).setTitle("削除完了").setMessage("削除完了しました").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface iface, int i) {
                            // Deletion can shift every later post, so paging restarts at page 1
                            // instead of reloading the current page.
                            YuraiListFragment.this.page = "1";
                            YuraiListFragment.this.progressDialog = new ProgressDialog(YuraiListFragment.this.getActivity());
                            YuraiListFragment.this.progressDialog.setTitle("通信中");
                            YuraiListFragment.this.progressDialog.setMessage("データ取得中・・・");
                            YuraiListFragment.this.progressDialog.setIndeterminate(false);
                            YuraiListFragment.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            YuraiListFragment.this.progressDialog.setCancelable(true);
                            YuraiListFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                            YuraiListFragment.this.progressDialog.show();
                            new Thread(YuraiListFragment.this).start();
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(YuraiListFragment.this.getActivity()).setTitle("お知らせ").setMessage("削除できませんでした。再度お試しください。").setNeutralButton("OK", null).show();
                }
            }
        }
    }

    /**
     * Page number kept as decimal text because it is sent as a query parameter as is, and parsed
     * to int only when stepping forward or back (e.g. "2" becomes "3").
     */
    private OnFragmentInteractionListener mListener;
    //次ページ・前ページ用
    String page = "1";
    //通信中ダイアログ
    private ProgressDialog progressDialog;
    //通信結果
    String result;
    //由来リスト
    List<Map<String, Object>> yuraiList = new ArrayList<Map<String, Object>>();
    //検索結果リストビュー
    ListView listView;
    //コメントID
    String selectId = "0";
    /**
     * Inflated native ad rows, null until their ad loads; the adapter places adView1 at list
     * position 3 and adView2 at position 31.
     */
    View adView1;
    View adView2;

    /**
     * Loaded ads are held so they can be destroyed when replaced by a newer ad or when the
     * fragment detaches.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;

    public YuraiListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before the first fetch thread starts, so the handler's dismiss call
        // always has a dialog to close.
        progressDialog = new ProgressDialog(getActivity());
        // プログレスダイアログ進捗率設定
        progressDialog.setTitle("通信中");
        progressDialog.setMessage("データ取得中・・・");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if(getActivity()!= null && !progressDialog.isShowing()){
            progressDialog.show();
        }
        new Thread(this).start();

        // Ads are requested only when the application's isPremium flag is the string "0"; any
        // other value skips both native ads and the interstitial.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
            AdLoader.Builder builder1 = new AdLoader.Builder(getActivity(),"YOUR_NATIVE_AD_UNIT_ID_1");
            builder1.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {

                                // A reload can deliver a second ad to the same listener, so the
                                // previous ad is destroyed before its reference is overwritten.
                                if (YuraiListFragment.this.nativeAd1 != null) {
                                    YuraiListFragment.this.nativeAd1.destroy();
                                }
                                YuraiListFragment.this.nativeAd1 = nativeAd;

                                // The callback can arrive after the fragment has lost its context,
                                // in which case the ad is kept but no view is built for it.
                                if (getContext() != null) {
                                    NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    adView1 = adView;

                                    // Rows are redrawn so getView at position 3 can return the new
                                    // ad view instead of the blank placeholder.
                                    if (YuraiListFragment.this.getView() != null && YuraiListFragment.this.getView().findViewById(R.id.list) != null) {
                                        ListView listView = YuraiListFragment.this.getView().findViewById(R.id.list);
                                        listView.invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .build();
            // A failed load is ignored, so adView1 stays null and its slot keeps rendering as an
            // empty View.
            builder1.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
            })
                    .withNativeAdOptions(adOptions)
                    .build()
                    .loadAd(new AdRequest.Builder().build());

            // Identical to the first loader except it fills nativeAd2/adView2, which the adapter
            // places at position 31.
            AdLoader.Builder builder2 = new AdLoader.Builder(getActivity(),"YOUR_NATIVE_AD_UNIT_ID_2");
            builder2.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {

                                if (YuraiListFragment.this.nativeAd2 != null) {
                                    YuraiListFragment.this.nativeAd2.destroy();
                                }
                                YuraiListFragment.this.nativeAd2 = nativeAd;

                                if (getContext() != null) {
                                    NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    adView2 = adView;

                                    if (YuraiListFragment.this.getView() != null && YuraiListFragment.this.getView().findViewById(R.id.list) != null) {
                                        ListView listView = YuraiListFragment.this.getView().findViewById(R.id.list);
                                        listView.invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
            NativeAdOptions adOptions2 = new NativeAdOptions.Builder()
                    .build();
            builder2.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
            })
                    .withNativeAdOptions(adOptions2)
                    .build()
                    .loadAd(new AdRequest.Builder().build());

        }

        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
            loadInterstitial();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing action bar throws inside the try and is only logged, leaving the title
        // unchanged.
        try {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle("みんなの名づけ(" + page + "ページ)");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu below, which supplies the share menu.
        setHasOptionsMenu(true);
        final View view = layoutInflater.inflate(R.layout.yurai_list, container, false);

        Button nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextSearchListener);

        Button previousButton = view.findViewById(R.id.previousButton);
        previousButton.setOnClickListener(previousSearchListener);

        listView = view.findViewById(R.id.yuraiListListView);

        // Captured once for the adapter below, which inflates every data row with it.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions include ad rows, so 3 and 31 are ignored and the rest are
                // shifted back to data indexes with the same rules as getItem and getView.
                if (position == 3) {
                    //    広告部分
                    return;
                }
                if(position == 31) {
                    //広告部分
                    return;
                }
                // Trace: position 4 becomes data index 3; position 30 becomes 29 and is not
                // shifted again; position 32 becomes 31, then 30.
                if(position > 3) {
                    position--;
                }
                try {
                    if(position >= 30){
                        position--;
                    }
                    final Map<String, Object> comment = yuraiList.get(position);
                    //クリックしたやつの処理
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    //フラグメントへ値を渡す
                    Bundle bundle = new Bundle();
                    // Only the plain name is passed on; SearchResultFragment reads it from the
                    // "namae" argument.
                    bundle.putString("namae",comment.get("namae").toString());
                    Fragment nextFragment = new SearchResultFragment();
                    nextFragment.setArguments(bundle);
                    // A timestamp suffix gives each pushed fragment its own tag, so repeated taps
                    // do not reuse an earlier instance's tag.
                    fragmentTransaction.replace(R.id.fragment, nextFragment,"SearchResultFragment"+Long.toString(System.currentTimeMillis()));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Ad slots exist only for rows that have data past them: e.g. 3 posts give 3 rows,
                // 20 give 21 (ad at 3), 50 give 52 (ads at 3 and 31).
                if(yuraiList.size() <= 3) {
                    return yuraiList.size();
                }
                if(yuraiList.size() < 30){
                    return yuraiList.size()+1;
                }
                return yuraiList.size() + 2;
            }

            @Override
            public Object getItem(int position) {
                // Positions 3 and 31 are ad slots; every other position is mapped back to a
                // yuraiList index.
                if (position == 3) {
                    return adView1;
                }
                if(position == 31) {
                    return adView1;
                }
                if(position > 3) {
                    position--;
                }
                if(position >= 30){
                    position--;
                }
                return yuraiList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Because 3 and 31 are both odd, the ad rows always get texture_tile; the parity
                // checks never pick the other branch.
                if (position == 3) {
                    if (adView1 != null) {
                        if (position % 2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    }else {
                        // An empty View stands in while the ad has not loaded, so the row occupies
                        // the slot without content until invalidateViews redraws it.
                        return new View(getActivity());
                    }
                }
                if(position == 31) {
                    if (adView2 != null) {
                        if (position % 2 == 0) {
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView2;
                    }else {
                        return new View(getActivity());
                    }
                }
                // Same mapping as in the click listener: positions 4–30 read data 3–29 and
                // positions from 32 read data 30 onward.
                if(position > 3) {
                    position--;
                }
                if(position >= 30){
                    position--;
                }

                // A fresh row is inflated on every call and the recycled `view` argument is not
                // used.
                View rowView = inflater.inflate(R.layout.yurai_list_cell, null);
                TextView v = (TextView)rowView.findViewById(R.id.yuraiTextView);
                v.setText(yuraiList.get(position).get("yurai").toString());
                v = (TextView)rowView.findViewById(R.id.yuraiInfoTextView);
                v.setText(yuraiList.get(position).get("yuraiInfo").toString());
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                // An empty image name leaves the row's ImageView unset; a non-empty one is fetched
                // from the server's /images/yurai/ path.
                String image = yuraiList.get(position).get("image").toString();
                if(image == null || image.length() == 0){
                }else{
                    ImageView imageView = rowView.findViewById(R.id.imageView);
                    RequestCreator rc = Picasso.get().load("https://" + getText(R.string.serverUrl) + "/images/yurai/" + image);
                    // Converts 60 dp to pixels, e.g. a density of 2.0 gives a 120×120 px target,
                    // which centerInside fits without cropping.
                    int dpValue = (int) (60 * density);
                    rc.resize(dpValue, dpValue).centerInside().into(imageView);
                }

                // Shading alternates on the data index rather than the adapter position, so the
                // stripe pattern is counted among posts only.
                if (position % 2 == 0) {
                    rowView.setBackgroundResource(R.drawable.texture_tile);
                } else {
                    rowView.setBackgroundResource(R.drawable.texture2_tile);
                }
                return rowView;
            }
        });

        // The previous button is disabled on page 1, so the UI does not step below page 1.
        if(!page.equals("1")){
            previousButton.setEnabled(true);
        }else{
            previousButton.setEnabled(false);
        }

        // Next is enabled only for exactly 50 entries, so any shorter list is treated as the last
        // page.
        if(yuraiList.size()==50){
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Releases both native ads when the fragment leaves its activity.
        if (nativeAd1 != null) {
            nativeAd1.destroy();
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Skipped when the fragment is no longer attached, since getActivity() would not give
            // an activity to report against.
            if(!isAdded()){
                return;
            }
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            // Reports the class's simple name as both screen name and screen class to Firebase
            // Analytics.
            analytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears menu items from other fragments before inflating, so only the share item appears.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_share) {
            try {
                // Opens the system share chooser with plain text; any failure is logged and the
                // item still counts as handled.
                ShareCompat.IntentBuilder it = ShareCompat.IntentBuilder.from(getActivity());
                it.setChooserTitle("共有");
                it.setSubject("【無料 赤ちゃん名づけ】みんなの名づけはこちら！");
                it.setText("【無料 赤ちゃん名づけ】みんなの名づけはこちら！ https://naming-site.example/");
                it.setType("text/plain");
                it.startChooser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the loaded interstitial until it is shown; the dismiss callback sets it back to null.
     */
    private InterstitialAd interstitial;

    /**
     * Requests one interstitial; onCreate calls this only for non-premium users, so at most one ad
     * is loaded per fragment creation.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        YuraiListFragment.this.interstitial = null;
                    }
                };
        InterstitialAd.load(
                getActivity(),
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The dismiss callback is attached here, so clearing the field after
                        // display applies only to ads that finished loading.
                        interstitial = ad;
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }
    /**
     * A no-op until an ad has loaded or after a shown ad was dismissed.
     */
    public void showInterstitial() {
        if(interstitial != null) {
            interstitial.show(getActivity());
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread
     * constructing the fragment and its messages run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            try {
                // A new list is put in place here, where the adapter reads it, and the adapter is told.
                if (msg.obj != null) {
                    yuraiList = (List<Map<String, Object>>) msg.obj;
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
                // UI refresh is skipped when the fragment is not visible or the fetch failed; the
                // dialog is still dismissed below in both cases.
                if (!isVisible() || result == null || result.length() == 0 || result.equals("fail")) {
                } else {
                    //一覧リスト表示
                    listView.invalidateViews();
                    // Scrolls back to the top so a new page starts at its first post.
                    listView.setSelection(0);
                    Button previousButton = (Button) YuraiListFragment.this.getView().findViewById(R.id.previousButton);
                    Button nextButton = (Button) YuraiListFragment.this.getView().findViewById(R.id.nextButton);
                    if (!page.equals("1")) {
                        previousButton.setEnabled(true);
                    } else {
                        previousButton.setEnabled(false);
                    }

                    // Mirrors the button logic in onCreateView, using the list just swapped in.
                    if (yuraiList.size() == 50) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                    ActionBar actionBar = getActivity().getActionBar();
                    actionBar.setTitle("みんなの名づけ(" + page + "ページ)");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // One second after every load attempt, including failed ones, a waiting
                // interstitial is shown; dismissal clears the field, so each loaded ad appears at
                // most once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //interstitialがnullでない時、showInterstitialを行う
                        if(interstitial != null){
                            showInterstitial();
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * This runs on a worker thread. A null, empty or "fail" result leaves the previous yuraiList
     * in place; a new one is put in place by the handler. The handler is messaged in every case so
     * the progress dialog is always dismissed.
     */
    public void run()  {
        // Stored in a field because the handler reads it later on the main thread to decide
        // whether to refresh the UI.
        result = doGet();
        Message message = handler.obtainMessage(0);
        if (result == null || result.length() == 0 || result.equals("fail")) {
        } else {
            //結果表示処理
            message.obj = parseJSON(result);
        }
        handler.sendMessage(message);
    }

    /**
     * Fetches one page as raw JSON text, returning null for a non-200 status or any exception;
     * run() treats null like "fail".
     */
    public String doGet() {
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/yuraiListJSON.htm?";
        try {
            List<NameValuePair> params = new ArrayList<>();
            // Stored credentials default to empty strings, so an account that is not logged in
            // still sends both parameters with empty values.
            params.add(new BasicNameValuePair("page", page));
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
            params.add(new BasicNameValuePair("email",
                    prefs.getString(getText(R.string.email).toString(), "")));
            params.add(new BasicNameValuePair("hashedPassword",
                    prefs.getString(getText(R.string.hashedPassword).toString(), "")));

            // Form-encodes the parameters after the "?" in the URL, e.g. page "2" and email "x@y"
            // give "page=2&email=x%40y&hashedPassword=".
            String paramString = URLEncodedUtils.format(params, "UTF-8");
            HttpGet httpGet = new HttpGet(url + paramString);
            httpGet.setHeader("ClientName", "myojiAndroid");

            HttpParams httpParams = new BasicHttpParams();
            // Allows 10 seconds to connect and 20 seconds between reads before the request fails
            // and null is returned.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            httpGet.setParams(httpParams);

            // Try-with-resources closes the client whether the body was read or an exception was
            // thrown.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("");
                }
                return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects a JSON object whose "list" array holds entries with the fields NAMAE, YURAI,
     * CREATEDDATE, NICKNAME and IMAGE, and turns each one into a row map keyed "yurai",
     * "yuraiInfo", "namae" and "image".
     */
    public List<Map<String, Object>> parseJSON(String result) {
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> comment = new HashMap<String, Object>();
                // Builds the main text as the name, a blank line, then the origin with each
                // "<br/>" turned into a line break.
                comment.put("yurai", "【名前】"+jsonArray.getJSONObject(i).getString("NAMAE")+"\n" +
                        "\n" +
                        jsonArray.getJSONObject(i).getString("YURAI").replace("<br/>", "\n"));
                // CREATEDDATE is read as epoch milliseconds in string form and formatted in the
                // device's default time zone, e.g. "1700000000000" becomes a date in 2023.
                Date date = new Date( Long.parseLong(jsonArray.getJSONObject(i).getString("CREATEDDATE")));
                comment.put("yuraiInfo", "【投稿日】\n" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date) + "\n" +
                        "【投稿者】\n" +
                        jsonArray.getJSONObject(i).getString("NICKNAME")+"さん");
                comment.put("namae", jsonArray.getJSONObject(i).getString("NAMAE"));
                comment.put("image", jsonArray.getJSONObject(i).getString("IMAGE"));
                comments.add(comment);
            }
        } catch (JSONException e) {
        }
        return comments;
    }

    /**
     * The page is advanced before the request, so if the fetch fails the page number stays
     * advanced while the old list remains on screen.
     */
    View.OnClickListener nextSearchListener = new View.OnClickListener() {
        public void onClick(View v) {
            page = Integer.toString(Integer.parseInt(page) + 1);
            // Each fetch gets a new dialog, so the handler always dismisses the one belonging to
            // the latest request.
            YuraiListFragment.this.progressDialog = new ProgressDialog(YuraiListFragment.this.getActivity());
            // プログレスダイアログ進捗率設定
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(YuraiListFragment.this).start();
        }
    };

    View.OnClickListener previousSearchListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Steps back one page, e.g. "3" becomes "2".
            page = Integer.toString(Integer.parseInt(page) - 1);
            YuraiListFragment.this.progressDialog = new ProgressDialog(YuraiListFragment.this.getActivity());
            // プログレスダイアログ進捗率設定
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(YuraiListFragment.this).start();
        }
    };

    /**
     * Sends selectId with the stored credentials to the delete endpoint and returns the reply
     * text, or null on any exception; CommentDeleteListener checks that text for "success".
     */
    public String doYuraiDelete() {
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/yuraiDelete.htm?";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", selectId));
            SharedPreferences prefs = YuraiListFragment.this.getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
            params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
            params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));

            NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.doGetHttp(url, params);
            return networkUtil.getData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Binds the media, headline, body and call-to-action views of the inflated ad layout so the
     * SDK can track them.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.mediaView));
        // Set other ad assets.
        TextView headlineTextView = (TextView) adView.findViewById(R.id.headlineTextView);
        headlineTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTextView);
        TextView bodyTextView = (TextView) adView.findViewById(R.id.bodyTextView);
        bodyTextView.setText(nativeAd.getBody());

        adView.setBodyView(bodyTextView);
        Button button = (Button) adView.findViewById(R.id.button);
        button.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(button);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Callback contract for a host activity; the fragment keeps it in mListener and clears it in
     * onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
