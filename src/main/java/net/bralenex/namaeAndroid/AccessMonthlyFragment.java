/*
 * Shows the monthly access ranking as two lists, one of boys' names and one of girls' names, both
 * drawn from the same list of rows that each hold a rank and one name per sex. Each onStart shows
 * a progress dialog and starts a worker thread in run, which fetches JSON with doGet, turns it
 * into rows with parseJSON and posts them to handler. The handler then swaps the rows into
 * rankList on its own thread, refreshes both adapters and closes the dialog. One second later it
 * shows an interstitial ad, which is loaded in onCreate only for non-premium users. Tapping a name
 * opens a search for it, and the menu items and the ranking button open or share the ranking page.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that onStart can hand the network fetch in run to a plain Thread.
 */
public class AccessMonthlyFragment extends Fragment implements Runnable {
    ListView listViewBoy;
    ListView listViewGirl;
    /**
     * Rows of rank, namaeMonthlyBoy and namaeMonthlyGirl, shared by both adapters, which index it
     * with position - 1 because position 0 is their header row; handler replaces it whole and
     * never edits it in place.
     */
    List<Map<String, String>> rankList = new ArrayList<Map<String, String>>();
    /**
     * Raw body from the last fetch, or null when the request failed.
     */
    String responseText;
    private OnFragmentInteractionListener mListener;
    private ProgressDialog progressDialog;
    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment; the worker posts its result here so that rankList is swapped and
     * the adapters are notified on that thread, where the lists also read it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A usable response brings a new list, put in place here on the main thread where the
            // adapters read it, and the adapters are told. A null, empty or "fail" response leaves
            // the lists as they were.
            if (msg.obj != null) {
                rankList = (List<Map<String, String>>) msg.obj;
                ((BaseAdapter) listViewBoy.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) listViewGirl.getAdapter()).notifyDataSetChanged();
            }
            // The dialog may already be gone, since it is cancelable with back.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 広告
            new Handler().postDelayed(new Runnable() {
                // Runs one second after the data arrives; interstitial is null for premium users,
                // before the ad finishes loading and after it has been dismissed, and in each of
                // those cases nothing is shown.
                public void run() {
                    if (interstitial != null) {
                        showInterstitial();
                    }
                }
            }, 1000);  // 1秒後に実行
        }
    };

    // インタースティシャル 広告
    private InterstitialAd interstitial;

    /**
     * Loading here, before onStart begins the fetch, gives the ad the length of the fetch to
     * arrive; isPremium "0" marks a non-premium user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // プレミアムユーザーでない場合のみ広告をロード
        if (((NamaeAndroidApplication) getActivity().getApplication()).isPremium.equals("0")) {
            // インタースティシャル 広告
            loadInterstitial();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.access_monthly, container, false);
        listViewBoy = view.findViewById(R.id.list_boy);
        listViewGirl = view.findViewById(R.id.list_girl);
        // LayoutInflaterの取得
        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Boy list: a header row, then up to ten ranked rows that read namaeMonthlyBoy.
        listViewBoy.setAdapter(new BaseAdapter(){
            @Override
            public int getCount(){
                // Caps the list at the header plus ten rows: 25 fetched rows give 11, 3 rows give
                // 4, and an empty list gives 1, the header alone.
                if (rankList.size() > 10) {
                    return 11;
                }
                return rankList.size() + 1;
            }
            @Override
            public Object getItem(int position){
                // The header at position 0 has no row, so its item is the Integer 0; every other
                // position returns its row map.
                if (position == 0) {
                    return position;
                }
                return rankList.get(position - 1);
            }
            @Override
            public long getItemId(int position){
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                // Each call inflates a new view, and convertView is not reused.
                View view;
                if (position == 0) {
                    // タイトル
                    view = layoutInflater.inflate(R.layout.access_title_cell, null);
                    // 男の子
                    final TextView textView = (TextView)view.findViewById(R.id.titleTextView);
                    textView.setText("男の子");
                    // アイコン
                    ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.boy);
                } else if (position < 4) {
                    // 1〜3位
                    view = layoutInflater.inflate(R.layout.access_top_cell, null);
                    //名前
                    final TextView namaeTextView = (TextView)view.findViewById(R.id.namaeTextView);
                    // Positions 1 to 3 are the top three rows, drawn with a medal image.
                    namaeTextView.setText(rankList.get(position - 1).get("namaeMonthlyBoy"));
                    //メダルアイコン
                    ImageView imageView= (ImageView)view.findViewById(R.id.imageView);
                    // The medal drawable is found by name from the row's rank, so rank "2" asks
                    // for drawable "rank2"; getIdentifier returns 0 when no drawable has that
                    // name.
                    imageView.setImageResource(getResources().getIdentifier("rank" + rankList.get(position - 1).get("rank"), "drawable", getActivity().getPackageName()));
                } else {
                    // 4位以降
                    view = layoutInflater.inflate(R.layout.access_cell, null);
                    // 名前
                    final TextView namaeTextView = (TextView)view.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position - 1).get("namaeMonthlyBoy"));
                    // 順位
                    final TextView rankTextView = (TextView)view.findViewById(R.id.rankTextView);
                    // From position 4 on, the rank is shown as text with "位" appended, for example
                    // "7位".
                    rankTextView.setText(rankList.get(position - 1).get("rank") + "位");
                }
                // 1行おきに色変え
                if(position % 2 == 0) {
                    // Even positions, the header at 0 included, get texture2_tile, and odd
                    // positions get texture_tile.
                    view.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    view.setBackgroundResource(R.drawable.texture_tile);
                }
                return view;
            }
        });
        listViewBoy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Taps on the header are ignored; any other position maps to rankList index
                // position - 1.
                if (position == 0) {
                    return;
                }
                String namae = rankList.get(position - 1).get("namaeMonthlyBoy");
                // Rows with an empty name open nothing; every row has the key, because parseJSON
                // stops at the first record that lacks a field.
                if (namae.length() != 0) {
                    // 名前を設定
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    SearchResultFragment searchFragment = new SearchResultFragment();
                    Bundle args = new Bundle();
                    // The search screen receives the name and "sex", "0" here for boys and "1"
                    // from the girl list.
                    args.putString("namae", namae);
                    // 男の子
                    args.putString("sex", "0");
                    searchFragment.setArguments(args);
                    // Replaces the content of R.id.fragment, and the back stack entry lets back
                    // undo the replacement.
                    trans.replace(R.id.fragment, searchFragment, "SearchResultFragment");
                    // 戻るボタン用にBackStackに追加
                    trans.addToBackStack(null);
                    // トランザクションの実行
                    trans.commit();
                }
            }
        });
        // Same layout as the boy list, but it reads namaeMonthlyGirl and is headed "女の子".
        listViewGirl.setAdapter(new BaseAdapter(){
            @Override
            public int getCount(){
                if (rankList.size() > 10) {
                    return 11;
                }
                return rankList.size() + 1;
            }
            @Override
            public Object getItem(int position){
                if (position == 0) {
                    return position;
                }
                return rankList.get(position - 1);
            }
            @Override
            public long getItemId(int position){
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                View view;
                if (position == 0) {
                    // タイトル
                    view = layoutInflater.inflate(R.layout.access_title_cell, null);
                    // 女の子
                    final TextView textView = (TextView)view.findViewById(R.id.titleTextView);
                    textView.setText("女の子");
                    // アイコン
                    ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.girl);
                } else if (position < 4) {
                    // 1〜3位
                    view = layoutInflater.inflate(R.layout.access_top_cell, null);
                    //名前
                    final TextView namaeTextView = (TextView)view.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position - 1).get("namaeMonthlyGirl"));
                    //メダルアイコン
                    ImageView imageView= (ImageView)view.findViewById(R.id.imageView);
                    imageView.setImageResource(getResources().getIdentifier("rank" + rankList.get(position - 1).get("rank"), "drawable", getActivity().getPackageName()));
                } else {
                    // 4位以降
                    view = layoutInflater.inflate(R.layout.access_cell, null);
                    // 名前
                    final TextView namaeTextView = (TextView)view.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position - 1).get("namaeMonthlyGirl"));
                    // 順位
                    final TextView rankTextView = (TextView)view.findViewById(R.id.rankTextView);
                    rankTextView.setText(rankList.get(position - 1).get("rank") + "位");
                }
                // 1行おきに色変え
                if(position % 2 == 0) {
                    view.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    view.setBackgroundResource(R.drawable.texture_tile);
                }
                return view;
            }
        });
        listViewGirl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                if (position == 0) {
                    return;
                }
                String namae = rankList.get(position - 1).get("namaeMonthlyGirl");
                // Same rule as the boy list: an empty namaeMonthlyGirl opens nothing, and the
                // search gets "sex" "1".
                if (namae.length() != 0) {
                    // 名前を設定
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    SearchResultFragment searchFragment = new SearchResultFragment();
                    Bundle args = new Bundle();
                    args.putString("namae", namae);
                    // 女の子
                    args.putString("sex", "1");
                    searchFragment.setArguments(args);
                    trans.replace(R.id.fragment, searchFragment, "SearchResultFragment");
                    // 戻るボタン用にBackStackに追加
                    trans.addToBackStack(null);
                    // トランザクションの実行
                    trans.commit();
                }
            }
        });
        // ランキング　ボタン
        final View rankingButton = view.findViewById(R.id.rankingButton);
        // rankingButtonClickListener is set by a field initializer, so it already exists when
        // onCreateView runs.
        rankingButton.setOnClickListener(rankingButtonClickListener);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs on every start, so coming back to this screen shows the dialog again and fetches a
     * fresh ranking.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // Returns early when the fragment is not attached, since the analytics and dialog
            // calls below need its activity.
            if(!isAdded()){
                return ;
            }
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Sets the current screen name, which specifies the current visual context in your app.
            firebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
            // ProgressDialogの準備
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setTitle("通信中");
            this.progressDialog.setMessage("データ取得中・・・");
            this.progressDialog.setIndeterminate(false); // 全体の処理量が不明の場合は true
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back can cancel the dialog, but touches outside it cannot; cancelling only hides it,
            // and the worker's result still reaches handler.
            this.progressDialog.setCancelable(true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null) {
                // Activity にひも付いていて、かつまだ画面上に表示されていない場合
                if (!progressDialog.isShowing()) {
                    // Shown only while attached and not already showing; the worker starts right
                    // after, so the dialog stays until handler dismisses it.
                    progressDialog.show();
                }
            }
            // 通信を行うスレッドをスタートさせる
            new Thread(this).start();
        } catch (Exception e) {
            // A failure during setup is only printed; if it happens before the thread starts, no
            // fetch runs and the lists keep their rows.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // タイトルバー変更
            final ActionBar actionBar = getActivity().getActionBar();
            // getActionBar returns null when the activity has no framework action bar; the
            // exception this causes is caught, and the title stays as it was.
            actionBar.setTitle("月間アクセス");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so that menu_share's items replace them instead of
        // being added to them.
        menu.clear();
        // XMLファイルの展開
        // インスタンス化したMenuInflaterのinflateメソッドを引数にmenuファイルを指定して呼び出すだけです。
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 選択されたメニュー項目のIDを取得
        int itemId = item.getItemId();
        // This item and rankingButton both open the same ranking page through ACTION_VIEW.
        if (itemId == R.id.menu_continue) {
            // ランキングページへ
            Uri uri = Uri.parse("https://rankings.example/ranking.htm");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
            return true;
        } else if (itemId == R.id.menu_share) {
            // Any failure while building or starting the chooser is printed, and the item still
            // counts as handled.
            try {
                ShareCompat.IntentBuilder mSharedBuilder = ShareCompat.IntentBuilder.from(getActivity());
                // 共有ダイアログのタイトル
                mSharedBuilder.setChooserTitle("共有");
                // メールの時などに表示される
                mSharedBuilder.setSubject("【無料 赤ちゃん名づけ】月間アクセスランキングはこちら！");
                // 共有に表示するメッセージ
                mSharedBuilder.setText("【無料 赤ちゃん名づけ】月間アクセスランキングはこちら！ https://rankings.example/ranking.htm");
                mSharedBuilder.setType("text/plain");
                mSharedBuilder.startChooser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    // 通信を行うメソッド
    @Override
    public void run() {
        // データを取得
        responseText = doGet();
        // Runs on the worker thread. Only a usable response brings a new list, so a failed fetch
        // keeps the previous rows.
        Message message = handler.obtainMessage(0);
        // The null and length checks come first, so equals is never called on null.
        if (responseText != null && responseText.length() != 0) {
            if (!responseText.equals("fail")) {
                //データを解析
                message.obj = parseJSON(responseText);
            }
        }
        // ハンドラでメソッドを呼び出す（その際無名クラスで処理）
        handler.sendMessage(message);
    }

    // GETでデータを取得
    public String doGet() {
        String text = null;
        // The host comes from the serverUrl string resource, and the path is fixed.
        String urlStr = "https://" + getText(R.string.serverUrl) + "/mapp/namaeAccessSexJSON.htm";
        try {
            HttpGet get = new HttpGet(urlStr);
            // Every request carries this ClientName header.
            get.setHeader("ClientName", "myojiAndroid");
            // try-with-resources closes the client whether or not the request succeeds.
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpResponse response = client.execute(get);
                StatusLine statusLine = response.getStatusLine();
                int status = statusLine.getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    // A status other than 200 becomes an exception, so it takes the same path as
                    // network errors: the catch below ignores it and null is returned.
                    throw new Exception("");
                }
                text = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception  e) {
        }
        // Non-null only when a 200 response body was read in full as UTF-8.
        return text;
    }

    // 受信されたデータをJSONとして解析するメソッド
    public List<Map<String, String>> parseJSON(String sourceStr) {
        // Expects an object whose "list" array holds records with string fields rank,
        // namaeMonthlyBoy and namaeMonthlyGirl, such as
        // {"list":[{"rank":"1","namaeMonthlyBoy":"…","namaeMonthlyGirl":"…"}]}.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        try {
            // JSONObjectの準備
            JSONObject root = new JSONObject(sourceStr);
            // 配列結果を取得する
            JSONArray records = root.getJSONArray("list");
            // getString throws when a field is missing, which ends the loop: earlier records are
            // kept, and the failing record and the ones after it are dropped; malformed JSON
            // therefore gives an empty list rather than null, and handler swaps it in, leaving
            // only the headers.
            for (int i = 0; i < records.length(); i++) {
                // Mapに変換
                Map<String, String> rank = new HashMap<String, String>();
                rank.put("rank", records.getJSONObject(i).getString("rank"));
                rank.put("namaeMonthlyBoy", records.getJSONObject(i).getString("namaeMonthlyBoy"));
                rank.put("namaeMonthlyGirl", records.getJSONObject(i).getString("namaeMonthlyGirl"));
                result.add(rank);
            }
        } catch (JSONException e) {
        }
        // 解析結果を返す
        return result;
    }

    public interface OnFragmentInteractionListener {
            public void onFragmentInteraction(Uri uri);
    }

    // 広告
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Clearing interstitial once the ad is closed stops a later delayed show from showing the
        // same ad again.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // 広告が閉じた
                interstitial = null;
            }
        };
        // The load is asynchronous, and interstitial stays null until onAdLoaded runs, so a fetch
        // that finishes first finds no ad and shows none.
        InterstitialAd.load(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // インタースティシャルが読み込みに成功
                        interstitial = interstitialAd;
                        // Attaching the dismiss callback here ties its reset to this loaded ad.
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    // After a failed load interstitial stays null, so showInterstitial does
                    // nothing.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // インタースティシャルが読み込みに失敗
                    }
                });
    }

    /**
     * Checks for null again because it is public and can be called without the check in handler.
     */
    public void showInterstitial() {
        // インタースティシャルを表示
        if (interstitial != null) {
            interstitial.show(getActivity());
        }
    }

    // ランキング　ボタン
    private View.OnClickListener rankingButtonClickListener = new View.OnClickListener() {
        // Opens the ranking page in an app that handles ACTION_VIEW for its URL.
        public void onClick(View v) {
            Uri uri = Uri.parse("https://rankings.example/ranking.htm");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    };

}
