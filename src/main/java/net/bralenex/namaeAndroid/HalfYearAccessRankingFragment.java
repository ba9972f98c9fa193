/*
 * Shows a name ranking in a two-column grid, fetched from the server for whichever ranking
 * category the spinner has selected. onStart and the search button each show a progress dialog and
 * start a background thread on run(). On first use, run() downloads the category list into
 * rankingList and rankingStrings and fills the spinner through the main-thread handler. It then
 * fetches the selected category's entries into rankingDataList and ends with an empty message to
 * handler, which refreshes the grid, dismisses the dialog and may show a preloaded interstitial
 * ad. The grid adapter and click listener read rankingDataList, and tapping a cell opens
 * SearchResultFragment for that name.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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
 * Acts as its own Runnable, so the fetch work in run() can be handed to a new Thread from both
 * onStart and the search button.
 */
public class HalfYearAccessRankingFragment extends TemplateFragment implements Runnable {

    private ProgressDialog progressDialog;
    private OnFragmentInteractionListener mListener;
    /**
     * Category names in the same order as rankingList, so one spinner position indexes both.
     */
    private String[] rankingStrings;
    GridView gridView;
    /**
     * Categories with id and rankingName keys; null until the first run(), and that null is what
     * makes run() download the categories.
     */
    List<Map<String, String>> rankingList = null;
    /**
     * Grid rows with rank and namae keys in interleaved display order; run() replaces the list
     * rather than changing it, and it starts empty so the grid shows nothing before the first
     * fetch.
     */
    List<Map<String, String>> rankingDataList = new ArrayList<>();
    /**
     * Raw body of the last data fetch, null when the request failed; handler checks it to decide
     * whether to refresh the grid.
     */
    String rankingDataJson;
    /**
     * Loaded ad, or null when none has loaded yet or after the shown ad was dismissed.
     */
    private InterstitialAd interstitial;

    public HalfYearAccessRankingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the string "0" triggers ad loading; any other value skips it.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
            loadInterstitial();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.half_year_access_ranking, container, false);
        gridView = (GridView)view.findViewById(R.id.list);
        Button searchButton = (Button) view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(searchListener);
        // Held in a final local so the anonymous adapter below can use it.
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        BaseAdapter baseAdapter =new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // After interleaving, positions 0, 2 and 4 hold the first three server entries
                // (indices 0, 1, 2), so they get the large cell whose image is a drawable looked
                // up by the name "rank" plus the rank value.
                if(position == 0 || position == 2 || position == 4){
                    view = layoutInflater.inflate(R.layout.half_year_top_cell, null);
                    ((TextView) view.findViewById(R.id.namaeTextView)).setText(rankingDataList.get(position).get("namae"));
                    ((ImageView) view.findViewById(R.id.imageView)).setImageResource(getResources().getIdentifier("rank" + rankingDataList.get(position).get("rank"), "drawable", getActivity().getPackageName()));
                }else{
                    // All other positions use the plain cell, with the rank shown as text followed
                    // by the 位 suffix.
                    view = layoutInflater.inflate(R.layout.half_year_cell, null);
                    ((TextView) view.findViewById(R.id.namaeTextView)).setText(rankingDataList.get(position).get("namae"));
                    ((TextView) view.findViewById(R.id.rankTextView)).setText(rankingDataList.get(position).get("rank") + "位");
                }
                // With two entries per row, position % 4 is 0 or 1 on every other row, so
                // backgrounds alternate by row: positions 0–1 texture2, 2–3 texture, 4–5 texture2.
                if(position % 4 <= 1){
                    view.setBackgroundResource(R.drawable.texture2_tile);
                }else{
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
                // Reads the field each time, so after run() assigns a new list, invalidateViews in
                // handler shows the new rows.
                return rankingDataList.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        gridView.setAdapter(baseAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the interleaved list, so this is the map of the cell that was
                // tapped.
                Map<String, String> map = rankingDataList.get(position);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                SearchResultFragment searchResultFragment = new SearchResultFragment();

                Bundle args = new Bundle();
                args.putString("namae", map.get("namae").toString());
                searchResultFragment.setArguments(args);
                transaction.replace(R.id.fragment, searchResultFragment, "SearchResultFragment");
                // Kept on the back stack so Back returns to this ranking.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // When the view is rebuilt, for example on returning from the back stack, the categories
        // are already loaded, so the new spinner is filled here from rankingStrings without a
        // refetch.
        if(rankingList != null) {
            Spinner rankingSpinner = (Spinner) view.findViewById(R.id.rankingSpinner);
            if(rankingSpinner.getCount() == 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rankingSpinner.setAdapter(adapter);
            }
        }

        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onStart(){
        super.onStart();
        try {
            // Everything below needs an attached activity: analytics, the dialog, and getView
            // inside run().
            if (!isAdded()) {
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cancels the dialog but a touch outside does not; cancelling only hides it, and
            // the thread keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            // A new fetch thread starts on every onStart, so the ranking data reloads each time
            // the fragment starts.
            Thread thread = new Thread(this);
            thread.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any exception here, such as a null action bar, is printed and leaves the title
            // unchanged.
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle("名づけトレンド総合100");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment;
     * run() sends all its view work here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Skips the grid refresh when the fragment is not visible, but the dialog is still
                // dismissed below.
                if (isVisible()) {
                    // Same test as in run(): only a non-empty body other than "fail" means
                    // rankingDataList was replaced.
                    if (rankingDataJson != null && rankingDataJson.length() != 0 && !rankingDataJson.equals("fail")) {
                        gridView.invalidateViews();
                        gridView.setSelection(0);
                    }
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The ad appears one second after the dialog closes; dismissing it sets
                // interstitial to null, so later messages show nothing unless another ad has
                // loaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitial != null) {
                            showInterstitial();
                        }
                    }
                }, 1000);
            }catch(Exception e){

            }
        }
    };

    @Override
    public void run() {
        // First run only. A failed download gives null, which parseRankingJSON turns into an empty
        // list, so rankingList is never null afterwards and later runs skip this branch.
        if(rankingList == null) {
            String rankingJson = doGetRanking();
            rankingList = parseRankingJSON(rankingJson);
            List<String> rankingStringList = new ArrayList<String>();

            for (Map<String, String> map : rankingList) {
                rankingStringList.add(map.get("rankingName"));
            }
            rankingStrings = rankingStringList.toArray(new String[0]);
            // Spinner changes must happen on the handler's thread; doGetRankingData below waits
            // until this adapter gives the spinner a selection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        rankingSpinner.setAdapter(adapter);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // Only the spinner count is read on this worker thread; setting the adapter is posted
            // to handler.
            final Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
            if(rankingSpinner.getCount() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rankingStrings);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            rankingSpinner.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Runs on both branches, so every run() fetches the data for the current spinner
        // selection.
        rankingDataJson = doGetRankingData();
        if (rankingDataJson != null && rankingDataJson.length() != 0 && !rankingDataJson.equals("fail")) {
            List<Map<String, String>> resultDataList = parseJSON(rankingDataJson);
            List<Map<String, String>> prettyList = new ArrayList<Map<String, String>>();
            // Interleave the first and second halves so the grid shows two ranking columns
            int half = (resultDataList.size() + 1) / 2;
            for(int i=0; i < half; i++){
                prettyList.add(resultDataList.get(i));
                // The second half starts at index half. For 100 entries the order becomes 0, 50,
                // 1, 51, … 49, 99; an odd count leaves the last row with one entry.
                if (i + half < resultDataList.size()) prettyList.add(resultDataList.get(i + half));
            }
            // Assigned only once the whole list is built, so the adapter never sees a half-filled
            // list; after a failed fetch the previous rows stay.
            rankingDataList = prettyList;
        }
        // Always sent, even on failure, so the progress dialog is dismissed whatever happened.
        handler.sendEmptyMessage(0);
    }

    public String doGetRanking() {
        // The host comes from the serverUrl string resource; the result is the UTF-8 body on HTTP
        // 200 and null on any other status or any exception.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/trendRankingJSON.htm";
        String result = null;

        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("ClientName", "myojiAndroid");
            // try-with-resources closes the client after the body has been read.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    // A non-200 status is turned into an exception so it ends in the same null
                    // result as a network error.
                    throw new Exception("");
                }
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Expects an object whose "list" array holds ID and RANKINGNAME fields; on a parse error it
     * returns the entries read before the failing one.
     */
    public List<Map<String, String>> parseRankingJSON(String result) {
        List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();
        if (result == null) {
            return rankingList;
        }
        try {
            JSONObject rootObject = new JSONObject(result);
            JSONArray objectArray = rootObject.getJSONArray("list");
            for (int i = 0; i < objectArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", objectArray.getJSONObject(i).getString("ID"));
                map.put("rankingName", objectArray.getJSONObject(i).getString("RANKINGNAME"));
                rankingList.add(map);
            }
        } catch (JSONException e) {

        }
        return rankingList;
    }

    public String doGetRankingData() {
        // The URL ends with "?", so the encoded query is appended directly.
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/trendRankingDataJSON.htm?";
        String result = null;
        try {
            // getView is read on the worker thread; a null view or a null rankingList throws here
            // and is caught, giving a null result.
            Spinner rankingSpinner = (Spinner) getView().findViewById(R.id.rankingSpinner);
            // Without categories the spinner never gets a selection: nothing to load.
            if (rankingList.isEmpty()) {
                throw new Exception("");
            }
            // Wait until the spinner has a selection
            boolean check = false;
            // Loops until getSelectedItemPosition stops returning -1, the Spinner's value for no
            // selection, which happens once the adapter posted from run() is set.
            while (check == false) {
                if (rankingSpinner.getSelectedItemPosition() != -1) {
                    check = true;
                }
            }
            // rankingStrings was built in rankingList order, so the selected position picks the
            // matching id; position 2 sends the third category's id.
            String id = rankingList.get(rankingSpinner.getSelectedItemPosition()).get("id");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", id));
            // Produces id=<value>, URL-encoded as UTF-8.
            String query = URLEncodedUtils.format(params, "UTF-8");
            HttpGet httpGet = new HttpGet(url + query);
            httpGet.setHeader("ClientName", "myojiAndroid");
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    throw new Exception("");
                }
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the same "list" layout with RANK and NAMAE fields; run() calls it only after ruling
     * out null, empty and "fail" bodies.
     */
    public List<Map<String, String>> parseJSON(String result) {
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        try {
            JSONObject rootObject = new JSONObject(result);
            JSONArray objectArray = rootObject.getJSONArray("list");
            for (int i = 0; i < objectArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("rank", objectArray.getJSONObject(i).getString("RANK"));
                map.put("namae", objectArray.getJSONObject(i).getString("NAMAE"));
                resultList.add(map);
            }
        } catch (JSONException e) {

        }
        return resultList;
    }

    /**
     * Starts another fetch for the current spinner selection; once rankingList is set, run() skips
     * the category download and only fetches the data.
     */
    View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            Thread thread = new Thread(HalfYearAccessRankingFragment.this);
            thread.start();
        }
    };

    /**
     * Called from onCreate only; loading is asynchronous, and interstitial stays null until
     * onAdLoaded runs.
     */
    public void loadInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Clearing the field on dismissal stops handler from showing the same ad a second
            // time.
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitial = null;
                }
            };


            InterstitialAd.load(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitial = ad;
                            interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                        }

                        // A failed load leaves interstitial null, so no ad is shown.
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        }
                    });
        }

    /**
     * Does nothing when no ad is loaded; otherwise shows the ad over the current activity.
     */
    public void showInterstitial() {
        if (interstitial != null) {
            interstitial.show(getActivity());
        }
    }
}
