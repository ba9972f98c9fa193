/*
 * Shows a list of names fetched from a server for a chosen sex, genre, name length and reading,
 * with up to two native ad rows spliced into the list. onCreate reads the search terms from the
 * arguments, shows a progress dialog and starts a worker thread whose run method calls doGet and
 * parseJSON and then posts to handler. The handler dismisses the dialog and either refreshes the
 * list or shows a not-found alert. The adapter and the item click listener share one mapping from
 * list positions to searchResults indexes that skips the ad rows at positions 3 and 31. A new
 * search replaces this fragment with a fresh instance carrying the new terms, so each instance
 * fetches only once, from its own onCreate.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.json.JSONObject;

/**
 * Implements Runnable so that the instance itself can be handed to the worker thread started in
 * onCreate.
 */
public class ImageNamaeResultFragment extends TemplateFragment implements Runnable{
    // the fragment initialization parameters
    private static final String ARG_SEX = "sex";
    private static final String ARG_GENRE = "genre";
    private static final String ARG_WORD_COUNT = "wordCount";
    private static final String ARG_YOMI = "yomi";

    /**
     * Created and shown in onCreate, and dismissed by handler once the worker thread has finished.
     */
    private ProgressDialog progressDialog;


    /**
     * Index 0 is a label rather than a genre, so a selected position of 0 means no genre filter;
     * doGet leaves the parameter out in that case.
     */
    private String[] genreStrings = {"名前のイメージ","明るい","爽やか","優しい","元気・健康・友だち","美・輝・華やか","雄大・力強い","知的・聡明・気配り","誠実・謙虚・素直","信頼感・正義感・リーダー・世界で活躍\t","希望・未来・自由","豊さ・幸福・運が強い","勇気・努力・スポーツ","和風","春","夏","秋","冬","自然","植物","芸術(色・香り・音・音楽)","海・川","山・大地","空・宇宙","宝石・鉱物"};
    /**
     * Index 0 is the label entry, so a wordCount of 0 means any length; index 1 to 3 match the
     * displayed digit.
     */
    private String[] wordCountStrings = {"名前の字数","1","2","3"};

    public ImageNamaeResultFragment() {
        // Required empty public constructor
    }

    /**
     * Search terms taken from the arguments; the defaults of "" and 0 stand for no filter when a
     * key is absent.
     */
    String yomi;
    String sex = "";
    int genre = 0;
    int wordCount = 0;

    /**
     * Each loaded ad and its inflated view are kept here until the adapter shows them; the views
     * stay null until the matching ad arrives.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;
    View adView1;
    View adView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if(getArguments().containsKey(ARG_SEX)){
                sex = getArguments().getString(ARG_SEX);
            }
            if(getArguments().containsKey(ARG_GENRE)){
                genre = getArguments().getInt(ARG_GENRE);
            }
            if(getArguments().containsKey(ARG_WORD_COUNT)){
                wordCount = getArguments().getInt(ARG_WORD_COUNT);
            }
            if(getArguments().containsKey(ARG_YOMI)){
                yomi = getArguments().getString(ARG_YOMI);
            }
        }

        // The dialog is shown before the thread starts, so handler finds it showing when the
        // result comes back.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("通信中");
        progressDialog.setMessage("データ取得中・・・");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if(getActivity()!=null && progressDialog.isShowing()==false){
            progressDialog.show();
        }

        // The network call runs off the main thread in run(); its result reaches the UI only
        // through handler.
        Thread thread = new Thread(this);
        thread.start();

        // Ads are requested only when isPremium equals "0"; any other value returns here with the
        // fetch already started.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")==false){
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(getActivity(), "YOUR_NATIVE_AD_UNIT_ID_1")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    // OnNativeAdLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        try {
                            // Destroy the old ad before replacing it.
                            if (nativeAd1 != null) {
                                nativeAd1.destroy();
                            }
                            // The new ad replaces the old one only after the old one has been
                            // destroyed, so one ad object is held per slot at a time.
                            nativeAd1 = nativeAd;
                            if (getContext() != null) {
                                // getContext() is checked first because the callback may arrive
                                // after the fragment has been detached.
                                NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_list, null);
                                displayNativeAd(nativeAd, adView);
                                adView1 = adView;
                                // Redrawing the list lets row 3 swap its empty placeholder View
                                // for the ad view that has just arrived.
                                if (getView() != null && getView().findViewById(R.id.list) != null) {
                                    ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // Failures are ignored.
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

        // Same flow as the first loader, but it fills nativeAd2 and adView2, which show at list
        // position 31.
        AdLoader adLoader2 = new AdLoader.Builder(getActivity(), "YOUR_NATIVE_AD_UNIT_ID_2")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    // OnNativeAdLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        try {
                            // Destroy the old ad before replacing it.
                            if (nativeAd2 != null) {
                                nativeAd2.destroy();
                            }
                            nativeAd2 = nativeAd;
                            if(getContext() != null) {
                                NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_list, null);
                                displayNativeAd(nativeAd, adView);
                                adView2 = adView;
                                if (getView() != null && getView().findViewById(R.id.list) != null) {
                                    ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // Failures are ignored.
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();
        adLoader2.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Saves the current terms under the same keys as the argument constants; a null sex or yomi is
     * skipped.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        if(sex!=null) {
            outState.putString("sex", sex);
        }
        outState.putInt("genre", genre);
        outState.putInt("wordCount", wordCount);
        if(yomi!=null) {
            outState.putString("yomi", yomi);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner selections and the reading text are filled from the fields set in onCreate,
        // so the form shows the terms behind the current results.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.image_namae_result, container, false);

        listView = (ListView) v.findViewById(R.id.imageNamaeResultListView);

        Spinner genreSpinner = (Spinner) v.findViewById(R.id.genreSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),android.R.layout.simple_spinner_item,genreStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner.setAdapter(adapter);
        genreSpinner.setSelection(genre);


        Spinner wordCountSpinner = (Spinner) v.findViewById(R.id.wordCountSpinner);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this.getActivity(),android.R.layout.simple_spinner_item,wordCountStrings);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wordCountSpinner.setAdapter(adapter2);
        wordCountSpinner.setSelection(wordCount);

        // Repeats the selection made above for non-zero values; position 0 is already the spinner
        // default.
        if(genre!=0){
            genreSpinner.setSelection(genre);
        }

        if(wordCount!=0){
            wordCountSpinner.setSelection(wordCount);
        }

        if(yomi!=null && yomi.length()!=0){
            EditText edit = (EditText) v.findViewById(R.id.yomiEditText);
            edit.setText(yomi);
        }

        Button button = (Button) v.findViewById(R.id.searchButton);
        button.setOnClickListener(searchListener);

        // Kept final so that the adapter's getView below can inflate result cells with it.
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long idSub) {
                // Positions 3 and 31 are ad rows and open nothing. The other positions are shifted
                // down once past the first ad and again from 30 on, which maps them back to
                // searchResults indexes.
                if(position==3){
                    return;
                }
                if(position==31){
                    return;
                }
                // Example: position 30 becomes 29, stays under 30 and opens index 29, while
                // position 32 becomes 31, then 30, and opens index 30.
                if(position>3){
                    --position;
                }
                if(position>=30){
                    --position;
                }
                try {
                    Map<String,Object> map = searchResults.get(position);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    SearchResultFragment fragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("namae", map.get("namae").toString());
                    bundle.putString("sex", sex);
                    fragment.setArguments(bundle);
                    // The tag carries the current time so each opened detail fragment gets its own
                    // tag, and addToBackStack lets Back return to this list.
                    transaction.replace(R.id.fragment, fragment, "SearchResultFragment" + Long.toString(System.currentTimeMillis()));
                    transaction.addToBackStack(null);
                    transaction.commit();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        // The list shows searchResults plus ad slots. A list of up to 3 names gets no ad, up to 30
        // names gets one slot at position 3, and more gets a second slot at position 31.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount(){
                // Example: 3 names give 3 rows, 30 names give 31 rows, and 31 names give 33 rows,
                // with the last name at position 32.
                if(searchResults.size()<=3){
                    return searchResults.size();
                }else{
                    if(searchResults.size()<=30) {
                        return searchResults.size() + 1; //広告１つ
                    }else{
                        return searchResults.size() + 2; //広告２つ
                    }
                }
            }
            // Ad positions return the ad view, which is null until that ad loads; the other
            // positions use the same shift as the click listener.
            @Override
            public Object getItem(int position){
                if(position==3){
                    return adView1;
                }
                if(position==31){
                    return adView2;
                }
                if (position > 3) {
                    --position;
                }
                if(position>=30){
                    --position;
                }
                return searchResults.get(position);
            }
            @Override
            public long getItemId(int position){
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                // Ad slots use the raw position for the stripe, so positions 3 and 31, both odd,
                // always get texture_tile. An ad that has not loaded yet shows as an empty View.
                if(position==3) {
                    if (adView1 != null) {
                        if (position % 2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    } else {
                        return new View(getActivity());
                    }
                }

                if(position==31) {
                    if (adView2 != null) {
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

                // The two decrements turn the list position into a searchResults index, as in
                // getItem and the click listener.
                if (position > 3) {
                    --position;
                }
                if(position>=30){
                    --position;
                }
                // A fresh cell is inflated on every call and convertView is not reused.
                convertView = layoutInflater.inflate(R.layout.suitable_namae_result_cell, null);

                //カスタムビューを設定
                TextView namaeTextView = (TextView)convertView.findViewById(R.id.namaeTextView);

                String namaeWithYomi = searchResults.get(position).get("namae").toString();

                // A yomiList key exists only when parseJSON found at least one reading, so names
                // with none show no brackets.
                if(searchResults.get(position).get("yomiList")!=null) {
                    List<String> yomiList = (List<String>) searchResults.get(position).get("yomiList");

                    namaeWithYomi += " (";
                    if (yomiList != null) {
                        int i=0;
                        // Appends the first reading, then a comma and the second, and stops at a
                        // third with " など". Example: readings a, b, c give "name (a,b など)", and a
                        // single reading a gives "name (a)".
                        while (true) {
                            if (yomiList.size() >= (i + 1)) {
                                if (i == 0) {
                                    namaeWithYomi += yomiList.get(i).toString();
                                } else if (i == 1) {
                                    namaeWithYomi += "," + yomiList.get(i).toString();
                                } else if (i == 2) {
                                    namaeWithYomi += " など";
                                    break;
                                }
                            } else {
                                break;
                            }

                            i++;
                        }
                    }
                    namaeWithYomi += ")";
                }

                namaeTextView.setText(namaeWithYomi);

                TextView kakusuTextView = (TextView)convertView.findViewById(R.id.kakusuTextView);
                kakusuTextView.setText(searchResults.get(position).get("chikaku").toString());

                // Result cells alternate their background by their searchResults index, which is
                // the position after the ad shift.
                if(position%2==0){
                    convertView.setBackgroundResource(R.drawable.texture2_tile);
                }else{
                    convertView.setBackgroundResource(R.drawable.texture_tile);
                }
                return convertView;
            }
        });

        return v;
    }

    /**
     * Destroys both ads when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if(nativeAd1!=null) {
            nativeAd1.destroy();
        }
        if(nativeAd2!=null) {
            nativeAd2.destroy();
        }
    }

    /**
     * Logs the screen to Firebase Analytics under the class's simple name, only while the fragment
     * is added.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            if(!isAdded()){
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The action bar title depends only on sex: "0" gets one title and any other value gets the
     * other.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        try {
            ActionBar mActionBar = getActivity().getActionBar();
            if(sex.equals("0")) {
                mActionBar.setTitle("男の子の名前辞典");
            }else{
                mActionBar.setTitle("女の子の名前辞典");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    ListView listView;
    /**
     * Replaced as a whole by run() after a successful fetch. Until then it is empty, so the
     * adapter shows no rows.
     */
    List<Map<String,Object>> searchResults = new ArrayList<Map<String,Object>>();
    /**
     * Created with the no-argument constructor while the fragment is being built, so its messages
     * run on that thread's looper and can touch the views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){

            if(progressDialog!=null && progressDialog.isShowing()==true){
                progressDialog.dismiss();
            }

            // If the fragment is no longer visible, the dialog is still dismissed but the list and
            // alert are skipped.
            if(isVisible()==false){
                return;
            }

            // Uses the same test as run(): null, empty or "fail" counts as no result and brings up
            // the not-found alert. Otherwise the list is redrawn and scrolled to the top.
            if(resultString!=null && resultString.length()!=0 && resultString.equals("fail")==false){
                listView.invalidateViews();
                listView.setSelection(0);
            }else{
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("名字と字画の良い名前")
                            .setMessage("この条件ではみつかりませんでした。条件を変えて検索しなおしてみてください。")
                            .setPositiveButton("OK", null)
                            .show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the worker thread. It parses only a usable response and always posts message 0, so
     * the dialog is dismissed even after a failure.
     */
    @Override
    public void run() {
        resultString = doGet();
        if(resultString!=null && resultString.length()!=0 && resultString.equals("fail")==false) {
            searchResults = parseJSON(resultString);
        }

        handler.sendEmptyMessage(0);
    }
    /**
     * Written by the worker thread and read by handler once message 0 arrives.
     */
    String resultString;
    /**
     * Builds a GET request from the search terms and returns the UTF-8 body on HTTP 200. Any other
     * status, and any exception, returns null.
     */
    public String doGet(){
        String host = "https://" + getText(R.string.serverUrl);
        String url = host + "/mapp/imageNamaeJSON.htm?";

        try{
            List<NameValuePair> contents = new ArrayList<NameValuePair>();

            // sex is always sent, even when empty. The other terms are added only when they hold a
            // value.
            contents.add(new BasicNameValuePair("sex", sex));

            if(genre!=0) {
                contents.add(new BasicNameValuePair("genre", Integer.toString(genre)));
            }

            if(wordCount!=0) {
                contents.add(new BasicNameValuePair("wordCount", Integer.toString(wordCount)));
            }

            if(yomi!=null && yomi.length()!=0){
                contents.add(new BasicNameValuePair("yomi", yomi));
            }

            // URL-encodes the pairs as UTF-8 and joins them into the query string after the "?" in
            // url.
            String strParam = URLEncodedUtils.format(contents, "UTF-8");
            HttpGet req = new HttpGet(url + strParam);

            req.setHeader("ClientName", "myojiAndroid");

            // try-with-resources closes the client after the response body has been read or the
            // exception has been thrown.
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpResponse res = client.execute(req);

                int statusCode = res.getStatusLine().getStatusCode();
                // A non-200 status is turned into an exception so that it takes the same null
                // return as a network error.
                if(statusCode == HttpStatus.SC_OK){
                    return EntityUtils.toString(res.getEntity(), "UTF-8");
                }else{
                    throw new Exception("");
                }
            }
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Expects an object whose "list" array holds entries with chikaku, NAMAE and a yomiList array
     * of objects with NAMAEYOMI. Each entry becomes a map with the keys chikaku, namae and, when
     * readings exist, yomiList.
     */
    public List<Map<String,Object>> parseJSON(String jsonStr){
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        try{
            JSONObject rootJSON = new JSONObject(jsonStr);

            JSONArray jsonArray = rootJSON.getJSONArray("list");
            for(int i=0; i<jsonArray.length(); i++){
                Map<String,Object> map = new HashMap<String, Object>();
                // The stroke count is stored as display text with a prefix, and getView shows it
                // as it is.
                map.put("chikaku", "画数:" + jsonArray.getJSONObject(i).getString("chikaku"));
                map.put("namae", jsonArray.getJSONObject(i).getString("NAMAE"));
                // An entry without a yomiList array throws here. The catch below then stops the
                // loop and returns the entries already parsed.
                if(jsonArray.getJSONObject(i).getJSONArray("yomiList").length()!=0) {
                    List<String> yomiList = new ArrayList<String>();
                    for(int j=0; j<jsonArray.getJSONObject(i).getJSONArray("yomiList").length(); j++){
                        yomiList.add(jsonArray.getJSONObject(i).getJSONArray("yomiList").getJSONObject(j).getString("NAMAEYOMI"));
                    }
                    map.put("yomiList", yomiList);
                }
                list.add(map);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // On malformed JSON this is empty or partial, never null.
        return list;
    }

    /**
     * Starts a new search by replacing this fragment with a new instance whose arguments hold the
     * current spinner positions and reading text. The new instance fetches in its own onCreate.
     */
    View.OnClickListener searchListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ImageNamaeResultFragment fragment = new ImageNamaeResultFragment();

            Bundle bundle = new Bundle();

            Spinner genreSpinner = ((Spinner) getView().findViewById(R.id.genreSpinner));
            Spinner wordCountSpinner = ((Spinner) getView().findViewById(R.id.wordCountSpinner));
            EditText yomiEditText = ((EditText) getView().findViewById(R.id.yomiEditText));

            bundle.putString("sex", sex);
            // Spinner positions are stored as they are, so position 0, the label entry, becomes
            // "no filter" in doGet.
            bundle.putInt("genre", genreSpinner.getSelectedItemPosition());
            bundle.putInt("wordCount", wordCountSpinner.getSelectedItemPosition());
            bundle.putString("yomi", yomiEditText.getText().toString());

            fragment.setArguments(bundle);
            // The fixed tag and addToBackStack let Back return to the previous search results.
            transaction.replace(R.id.fragment, fragment, "ImageNamaeResultFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /**
     * Registers each asset view with the NativeAdView and fills in the headline, body and
     * call-to-action text.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        // The media view is filled by the SDK once setNativeAd is called at the end.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.headlineTextView));
        ((TextView)(adView.findViewById(R.id.headlineTextView))).setText(nativeAd.getHeadline());
        adView.setBodyView(adView.findViewById(R.id.bodyTextView));
        ((TextView)(adView.findViewById(R.id.bodyTextView))).setText(nativeAd.getBody());
        adView.setCallToActionView(adView.findViewById(R.id.button));
        ((Button)(adView.findViewById(R.id.button))).setText(nativeAd.getCallToAction());

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
