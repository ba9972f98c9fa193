/*
 * Shows a daily ranking of names in two lists, one for boys and one for girls, each headed by a
 * title row. onStart shows a progress dialog and starts a worker thread running this fragment's
 * run(), which fetches JSON with doGet, turns it into rows with parseJSON and sends them to the
 * handler. On the main thread the handler swaps in rankList, refreshes both adapters, closes the
 * dialog and, one second later, shows an interstitial ad if one has loaded. Tapping a name opens
 * SearchResultFragment for that name and sex. Ads load only when the application's isPremium value
 * is "0".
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

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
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

public class AccessDailyFragment extends Fragment implements Runnable {

    private OnFragmentInteractionListener mListener;

    private ProgressDialog progressDialog;

    /**
     * The raw body from the last doGet, or null when it failed; written on the worker thread.
     */
    String result;
    /**
     * Shared by both adapters and both click listeners. run() parses a new list on the worker
     * thread; the handler puts it in place and tells the adapters on the main thread.
     */
    List<Map<String,String>> rankList = new ArrayList<Map<String,String>>();

    /**
     * Both lists read the same rankList rows: the boy list shows each row's namaeDailyBoy value
     * and the girl list its namaeDailyGirl value.
     */
    ListView listViewBoy, listViewGirl;

    /**
     * Null until an ad loads; set back to null when the shown ad is dismissed.
     */
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isPremium is compared as a string; any value other than "0" skips the load, so
        // interstitial stays null and the handler shows no ad.
        if (((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
            loadInterstitial();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.access_daily, container, false);

        this.listViewBoy = (ListView)view.findViewById(R.id.list_boy);
        this.listViewGirl = (ListView)view.findViewById(R.id.list_girl);

        // Shared by both adapters; it is final so the anonymous adapters can capture it.
        final LayoutInflater layoutInflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listViewBoy.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Adds one row for the header at position 0, so data row n sits at position n+1
                // and every lookup below uses position-1; with 10 ranks the list has 11 rows.
                return rankList.size() + 1;
            }
            @Override
            public Object getItem(int position) {
                // The header row has no data row behind it, so its position is returned instead.
                if (position == 0) return position;
                return rankList.get(position-1);
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = null;

                // Position 0 is the header, positions 1 to 3 (the first three ranks) use the
                // larger cell with an image, and every later position uses the plain cell with the
                // rank as text.
                if (position == 0) {
                    itemView = layoutInflater.inflate(R.layout.access_title_cell, null);
                    TextView textView = (TextView)itemView.findViewById(R.id.titleTextView);
                    textView.setText("男の子");
                    ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.boy);
                } else if (position < 4) {
                    itemView = layoutInflater.inflate(R.layout.access_top_cell, null);
                    TextView namaeTextView = (TextView)itemView.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position-1).get("namaeDailyBoy"));
                    ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
                    // Looks up a drawable named "rank" plus the row's rank value, so rank "2"
                    // gives rank2; getIdentifier returns 0 when no drawable has that name.
                    int resId = getResources().getIdentifier("rank" + rankList.get(position-1).get("rank"), "drawable",
                            getActivity().getPackageName());
                    imageView.setImageResource(resId);
                } else {
                    itemView = layoutInflater.inflate(R.layout.access_cell, null);
                    TextView namaeTextView = (TextView)itemView.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position-1).get("namaeDailyBoy"));
                    TextView rankTextView = (TextView)itemView.findViewById(R.id.rankTextView);
                    rankTextView.setText(rankList.get(position-1).get("rank") + "位");
                }

                // Even positions, the header included, get one texture and odd positions the
                // other, so the rows alternate.
                if((position % 2) == 0) {
                    itemView.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    itemView.setBackgroundResource(R.drawable.texture_tile);
                }

                return itemView;
            }
        });

        listViewBoy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on the header row does nothing.
                if (position == 0) return;

                String namae = rankList.get(position-1).get("namaeDailyBoy");

                // A row with an empty name opens nothing.
                if (namae.length() == 0) return;

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                SearchResultFragment searchResultFragment = new SearchResultFragment();
                Bundle args = new Bundle();
                args.putString("namae", namae);
                // "0" marks the boy list; the girl list's listener passes "1".
                args.putString("sex", "0");
                searchResultFragment.setArguments(args);
                // The current time in milliseconds gives each pushed result its own tag;
                // addToBackStack lets the back key return to this ranking.
                ft.replace(R.id.fragment, searchResultFragment, "SearchResultFragment" + Long.toString(System.currentTimeMillis()));
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        // Mirrors the boy adapter, but shows the girl header and reads namaeDailyGirl.
        listViewGirl.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rankList.size() + 1;
            }
            @Override
            public Object getItem(int position) {

                if (position == 0) return position;

                return rankList.get(position-1);
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = null;

                if (position == 0) {
                    itemView = layoutInflater.inflate(R.layout.access_title_cell, null);
                    TextView textView = (TextView)itemView.findViewById(R.id.titleTextView);
                    textView.setText("女の子");
                    ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.girl);
                } else if (position < 4) {
                    itemView = layoutInflater.inflate(R.layout.access_top_cell, null);
                    TextView namaeTextView = (TextView)itemView.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position-1).get("namaeDailyGirl"));
                    ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
                    int resId = getResources().getIdentifier("rank" + rankList.get(position-1).get("rank"), "drawable",
                            getActivity().getPackageName());
                    imageView.setImageResource(resId);
                } else {
                    itemView = layoutInflater.inflate(R.layout.access_cell, null);
                    TextView namaeTextView = (TextView)itemView.findViewById(R.id.namaeTextView);
                    namaeTextView.setText(rankList.get(position-1).get("namaeDailyGirl"));
                    TextView rankTextView = (TextView)itemView.findViewById(R.id.rankTextView);
                    rankTextView.setText(rankList.get(position-1).get("rank") + "位");
                }

                if((position % 2) == 0) {
                    itemView.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    itemView.setBackgroundResource(R.drawable.texture_tile);
                }

                return itemView;
            }
        });

        listViewGirl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on the header row does nothing.
                if (position == 0) return;

                String namae = rankList.get(position-1).get("namaeDailyGirl");

                if (namae.length() == 0) return;

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                SearchResultFragment searchResultFragment = new SearchResultFragment();
                Bundle args = new Bundle();
                args.putString("namae", namae);
                // "1" marks the girl list; the boy list's listener passes "0".
                args.putString("sex", "1");
                searchResultFragment.setArguments(args);
                ft.replace(R.id.fragment, searchResultFragment, "SearchResultFragment" + Long.toString(System.currentTimeMillis()));
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {

        super.onStart();

        try {

            // Stops here when the fragment isn't attached, since the steps below need the
            // activity.
            if (!isAdded()) return;

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());


            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user can cancel with the back key but not by touching outside the dialog.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            if (getActivity() != null) {
                if (!progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            }

            // The fetch runs off the main thread, and the handler brings the outcome back. A new
            // thread starts on each onStart, so returning to this screen reloads the ranking.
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
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle("日別アクセス");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Clears items added by other fragments, then inflates the menu that holds the share item.
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case R.id.menu_share:
                try {
                    // Opens the system share chooser with a fixed subject and text; any failure is
                    // only logged.
                    ShareCompat.IntentBuilder ib = ShareCompat.IntentBuilder.from(getActivity());
                    ib.setChooserTitle("共有");
                    ib.setSubject("【無料 赤ちゃん名づけ】日別アクセスランキングはこちら！");
                    ib.setText("【無料 赤ちゃん名づけ】日別アクセスランキングはこちら！ https://www.site.example/rankingDaily.htm");
                    ib.setType("text/plain");
                    ib.startChooser();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        // Returning true tells the framework the share item was handled.
        return true;
    }

    /**
     * Runs on the worker thread. message.obj stays null when the body is null, empty or the
     * literal "fail", so the handler keeps the old list and only closes the dialog; the message is
     * sent either way, so the dialog is closed on failure too.
     */
    public void run() {

        this.result = doGet();

        Message message = handler.obtainMessage(0);
        if (this.result != null && this.result.length() != 0 && !this.result.equals("fail")) {
            message.obj = parseJSON(this.result);
        }

        handler.sendMessage(message);
    }

    public String doGet() {

        String json = null;

        // The host comes from the serverUrl string resource; the path is fixed.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/namaeAccessSexJSON.htm";

        try {

            HttpGet httpRequest = new HttpGet(url);
            httpRequest.setHeader("ClientName", "myojiAndroid");

            try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
                HttpResponse response = httpclient.execute(httpRequest);

                int status = response.getStatusLine().getStatusCode();

                // A non-200 status is turned into an exception so the same catch sets json to
                // null; try-with-resources closes the client on both paths.
                if (status != HttpStatus.SC_OK) {
                    throw new Exception("");
                }

                HttpEntity entity = response.getEntity();
                // The body is decoded as UTF-8.
                json = EntityUtils.toString(entity, "UTF-8");
            }

        } catch (Exception e) {
            json = null;
        }

        return json;
    }

    /**
     * Expects an object with a "list" array whose items each have rank, namaeDailyBoy and
     * namaeDailyGirl, and builds a new local list rather than touching the field. A JSON error
     * stops the loop and returns the rows read so far: if item 3 lacks namaeDailyGirl, items 0 to
     * 2 come back. Malformed JSON gives an empty list, which is not null, so the handler still
     * puts it in place and both lists show only their headers.
     */
    public List<Map<String,String>> parseJSON(String json) {

        List<Map<String,String>> rankList = new ArrayList<Map<String,String>>();

        try {
            JSONObject rootData = new JSONObject(json);
            JSONArray jsonArray = rootData.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {

                Map<String,String> rank = new HashMap<String,String>();
                rank.put("rank", jsonArray.getJSONObject(i).getString("rank"));
                rank.put("namaeDailyBoy", jsonArray.getJSONObject(i).getString("namaeDailyBoy"));
                rank.put("namaeDailyGirl", jsonArray.getJSONObject(i).getString("namaeDailyGirl"));

                rankList.add(rank);
            }

        } catch (JSONException e) {
        }

        return rankList;
    }


    // ----------------------------------------------------------------------
    // Method to handle message from other Thread
    // ----------------------------------------------------------------------

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // A usable result brings a new list. It is put in place here, on the main thread, and
            // the adapters are told, so the lists re-read rankList, including the new count.
            if (message.obj != null) {
                AccessDailyFragment.this.rankList = (List<Map<String,String>>) message.obj;
                ((BaseAdapter) AccessDailyFragment.this.listViewBoy.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) AccessDailyFragment.this.listViewGirl.getAdapter()).notifyDataSetChanged();
            }

            // Dismissed only while it is still showing, since the user may already have cancelled
            // it with the back key.
            if (AccessDailyFragment.this.progressDialog != null) {
                if (AccessDailyFragment.this.progressDialog.isShowing()) {
                    AccessDailyFragment.this.progressDialog.dismiss();
                }
            }

            // One second after the list updates, the ad is shown if it has loaded by then; if the
            // load is still running or has failed, nothing is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AccessDailyFragment.this.interstitial != null) {
                        showInterstitial();
                    }
                }
            }, 1000);
        }
    };

    /**
     * Starts an asynchronous ad load. interstitial is set only in onAdLoaded, and the dismiss
     * callback clears it so the same ad is not shown again.
     */
    public void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitial = null;
            }
        };

        InterstitialAd.load(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitial = ad;
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                    // A failed load leaves interstitial null, so the handler shows no ad.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });
    }

    public void showInterstitial() {
        // Guards calls made before a load finishes or after the ad has been dismissed.
        if (interstitial != null) {
            interstitial.show(getActivity());
        }
    }

    /**
     * Callback type held in mListener.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
