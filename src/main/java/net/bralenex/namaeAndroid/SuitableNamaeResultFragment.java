/*
 * Shows a paged list of names that the server finds for a surname and a set of search conditions,
 * places up to two native ads in that list, and opens a detail fragment when a name is tapped.
 * onCreate reads the conditions from the arguments, shows a progress dialog and starts a worker
 * thread that runs run(). run() calls doGet() and parseJSON(), then posts the result to the
 * handler on the main thread. The handler swaps the list, updates the title and sets the paging
 * buttons. The next and previous listeners change page and start the same worker again. page,
 * shownPage, resultText and namaeList are shared between the worker and the main thread, and the
 * adapter maps list rows to name indexes around the ad rows 3 and 31.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
 * Is its own Runnable, so each page request starts a new Thread on this same instance, and every
 * request reads the current field values.
 */
public class SuitableNamaeResultFragment extends TemplateFragment implements Runnable {
    /**
     * These keys read the arguments in onCreate; onSaveInstanceState writes literals with the same
     * text.
     */
    private static final String ARG_MYOJI = "myoji";
    private static final String ARG_SEX = "sex";
    private static final String ARG_GENRE = "genre";
    private static final String ARG_WORD_COUNT = "wordCount";
    private static final String ARG_CHARACTER = "character";
    private static final String ARG_YOMI = "yomi";

    private OnFragmentInteractionListener mListener;

    /**
     * Display labels indexed by genre, where index 0 means no preference; onCreateView uses genre
     * directly as the index, so it must be 0 to 24.
     */
    private String[] genreStrings = {
            "指定なし",
            "明るい",
            "爽やか",
            "優しい",
            "元気・健康・友だち",
            "美・輝・華やか",
            "雄大・力強い",
            "知的・聡明・気配り",
            "誠実・謙虚・素直",
            "信頼感・正義感・リーダー・世界で活躍\t",
            "希望・未来・自由",
            "豊さ・幸福・運が強い",
            "勇気・努力・スポーツ",
            "和風", "春", "夏", "秋", "冬", "自然", "植物", "芸術(色・香り・音・音楽)", "海・川", "山・大地", "空・宇宙", "宝石・鉱物"};
    /**
     * Indexed by wordCount the same way, so wordCount must be 0 to 3; index 0 means no preference.
     */
    private String[] wordCountStrings = {
            "指定なし",
            "1",
            "2",
            "3",
    };

    /**
     * Search conditions with defaults for missing arguments; an empty string or 0 means the
     * condition is left out of the request and the summary.
     */
    String myoji = "";
    String sex = "";
    int genre = 0;
    int wordCount = 0;
    String character = "";
    String yomi = "";
    /**
     * One-based page sent to the server; the listeners change it before a request starts, and the
     * handler rolls it back if that request fails.
     */
    int page = 1;

    ListView listView;
    /**
     * Raw body of the latest response, or null when doGet failed; it is written on the worker
     * thread and read by the handler to choose between the alert and a refresh.
     */
    String resultText;
    /**
     * Read by the adapter and by the item click listener; only the handler replaces it, so the
     * list the adapter sees only changes on the main thread.
     */
    List<Map<String, Object>> namaeList = new ArrayList<Map<String, Object>>();
    /**
     * Page whose entries namaeList holds now, so that a failed request can restore page to it.
     */
    int shownPage = 1;
    private ProgressDialog progressDialog;

    /**
     * Inflated ad views for the ad rows 3 and 31; they stay null until their ad loads, and the
     * adapter shows an empty View until then.
     */
    View adView1;
    View adView2;
    /**
     * Kept so that a later load in the same slot, and onDetach, can destroy the ad.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;

    /**
     * The handler is created on the thread that builds the fragment, so handleMessage runs there
     * and may touch views. The worker thread in run() posts the new list, if any, to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A new list is put in place here, where the adapter reads it, and the adapter is told.
            if (msg.obj != null) {
                // Example: going from page 1 to 2 with a good response sets namaeList to the new
                // entries and shownPage to 2.
                namaeList = (List<Map<String, Object>>) msg.obj;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                shownPage = page;
            } else {
                // The list still shows the page loaded before.
                page = shownPage;
            }

            // The dialog is dismissed before the visibility check, so it closes even if the
            // fragment is no longer shown.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The list and shownPage are already updated above; only the alert, the title and the
            // buttons need the visible fragment.
            if (!isVisible())
                return;

            // Uses the same three failure cases as run(), so the alert shows exactly when no new
            // list was posted.
            if (resultText == null || resultText.length() == 0 || resultText.equals("fail")) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("名字と字画の良い名前")
                            .setMessage("この条件ではみつかりませんでした。条件を変えて検索しなおしてみてください。")
                            .setPositiveButton("OK", null)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Redraws the rows from the new list and scrolls back to the top.
                listView.invalidateViews();
                listView.setSelection(0);
            }

            getActivity().getActionBar().setTitle("字画の良い名前(" + page + "ページ)");

            // The next button is enabled only when the list holds exactly 50 entries; any other
            // count, including 0, disables it. The previous button is disabled only on page 1.
            if (namaeList != null && namaeList.size() == 50)
                ((Button) getView().findViewById(R.id.nextButton)).setEnabled(true);
            else
                ((Button) getView().findViewById(R.id.nextButton)).setEnabled(false);
            if (page == 1)
                ((Button) getView().findViewById(R.id.previousButton)).setEnabled(false);
            else
                ((Button) getView().findViewById(R.id.previousButton)).setEnabled(true);
        }
    };

    /**
     * Only acts when the current list holds exactly 50 entries, matching the rule that enables the
     * button.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View view) {

            if (namaeList.size() == 50) {
                // page is raised before the thread starts, so doGet sends the new page number; the
                // handler lowers it again if the request fails.
                page++;
                ((Button) getView().findViewById(R.id.previousButton)).setEnabled(true);
                // A new dialog replaces the field each time, so the handler dismisses the one that
                // belongs to this request.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("通信中");
                progressDialog.setMessage("データ取得中・・・");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                // Runs run() on a new thread for the new page.
                new Thread(SuitableNamaeResultFragment.this).start();
            }
        }
    };

    View.OnClickListener previousListener = new View.OnClickListener() {
        public void onClick(View view) {

            // Never goes below page 1; the next button is enabled right away, since there is a
            // page after the new one.
            if (page > 1) {
                page--;
                ((Button) getView().findViewById(R.id.nextButton)).setEnabled(true);
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("通信中");
                progressDialog.setMessage("データ取得中・・・");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                new Thread(SuitableNamaeResultFragment.this).start();
            }
        }
    };

    public SuitableNamaeResultFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the conditions, starts the first request and, for users whose isPremium value is "0",
     * starts loading both native ads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so the field defaults stay for any condition that was
        // not passed.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_MYOJI)) {
                myoji = getArguments().getString(ARG_MYOJI);
            }
            if (getArguments().containsKey(ARG_SEX)) {
                sex = getArguments().getString(ARG_SEX);
            }
            if (getArguments().containsKey(ARG_GENRE)) {
                genre = getArguments().getInt(ARG_GENRE);
            }
            if (getArguments().containsKey(ARG_WORD_COUNT)) {
                wordCount = getArguments().getInt(ARG_WORD_COUNT);
            }
            if (getArguments().containsKey(ARG_CHARACTER)) {
                character = getArguments().getString(ARG_CHARACTER);
            }
            if (getArguments().containsKey(ARG_YOMI)) {
                yomi = getArguments().getString(ARG_YOMI);
            }
        }
        // The first request starts here rather than in onCreateView, so it is already running when
        // the views are built.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("通信中");
        progressDialog.setMessage("データ取得中・・・");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (getActivity() != null && (!progressDialog.isShowing()))
            progressDialog.show();
        new Thread(this).start();

        // Ads load only when isPremium equals "0"; for any other value adView1 and adView2 stay
        // null and the ad rows become empty Views.
        if ((((NamaeAndroidApplication) getActivity().getApplication()).isPremium).equals("0")) {
            AdLoader.Builder builder1 = new AdLoader.Builder(getActivity(), "YOUR_AD_UNIT_ID_1");
            builder1.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // Each load destroys the ad held before in slot 1, keeps the new one,
                            // builds its view and redraws the list so that row 3 shows it. Errors
                            // are caught so a failed inflate or bind leaves the list as it was.
                            try {
                                if (nativeAd1 != null)
                                    nativeAd1.destroy();
                                nativeAd1 = ad;
                                // Without a context nothing is inflated, and adView1 keeps its old
                                // value.
                                if (getContext() != null) {
                                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(ad, adView);
                                    adView1 = adView;
                                    if (getView() != null && getView().findViewById(R.id.list) != null) {
                                        ((ListView) getView().findViewById(R.id.list)).invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Failures are ignored, so the slot keeps whatever it held before, or the empty
            // placeholder.
            AdLoader adLoader1 = builder1.withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            adLoader1.loadAd(new AdRequest.Builder().build());


            // Slot 2 works the same way as slot 1, but fills adView2, which the adapter shows at
            // row 31.
            AdLoader.Builder builder2 = new AdLoader.Builder(getActivity(), "YOUR_AD_UNIT_ID_2");
            builder2.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                if (nativeAd2 != null)
                                    nativeAd2.destroy();
                                nativeAd2 = ad;
                                if (getContext() != null) {
                                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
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
                    });

            AdLoader adLoader2 = builder2.withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            adLoader2.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Stores only the search conditions under the argument keys, skipping null strings; page and
     * the list are not stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (myoji != null) {
            outState.putString("myoji", myoji);
        }
        if (sex != null) {
            outState.putString("sex", sex);
        }
        outState.putInt("genre", genre);
        outState.putInt("wordCount", wordCount);
        if (character != null) {
            outState.putString("character", character);
        }
        if (yomi != null) {
            outState.putString("yomi", yomi);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the list, the paging buttons and a short HTML summary of the conditions, and sets the
     * buttons from the list already loaded, which may still be empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.suitable_namae_result, container, false);

        listView = (ListView) view.findViewById(R.id.suitableNamaeResultListView);
        ((Button) view.findViewById(R.id.nextButton)).setOnClickListener(nextListener);
        ((Button) view.findViewById(R.id.previousButton)).setOnClickListener(previousListener);

        ((TextView) view.findViewById(R.id.titleTextView)).setText(myoji);
        String detail = "";
        TextView textView = (TextView) view.findViewById(R.id.detailTextView);
        // sex "0" selects the first label; every other value, including the empty default, selects
        // the second.
        if (sex.equals("0"))
            detail = "<font color=#ff0000><b>名字と字画の良い名前</b></font>" + "<br />性別:" +
                    "<font color=#ff0000>男の子</font>";
        else
            detail = "<font color=#ff0000><b>名字と字画の良い名前</b></font>" + "<br />性別:" +
                    "<font color=#ff0000>女の子</font>";

        // Each optional condition adds one line to the summary, and only when it is set, matching
        // the rule doGet uses for the query.
        if (genre != 0) {
            detail = detail + "<br />名前のイメージ:" +
                    "<font color=#ff0000>" + genreStrings[genre] + "</font>";
        }
        if (wordCount != 0) {
            detail = detail + "<br />名前の字数:" +
                    "<font color=#ff0000>" + wordCountStrings[wordCount] + "</font>";
        }
        if (character.length() != 0) {
            detail = detail + "<br />入れたい文字:" +
                    "<font color=#ff0000>" + character + "</font>";
        }
        if (yomi.length() != 0) {
            detail = detail + "<br />よみ:" +
                    "<font color=#ff0000>" + yomi + "</font>";
        }
        // The summary is built as HTML so the labels and values can take the red font tags.
        textView.setText(Html.fromHtml(detail));

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Maps a row back to a name index the same way the adapter does, then opens
        // SearchResultFragment for that name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // positions 3 and 31 hold native ads
                if (position == 3)
                    return;
                // Example with 50 names: row 2 is index 2, row 4 is index 3, row 30 is index 29,
                // and row 32 is index 30.
                if (position == 31)
                    return;
                if (position > 3)
                    position--;
                // An index outside the list, or a missing "namae" value, throws and is caught
                // here, so the tap does nothing.
                try {
                    if (position >= 30)
                        position--;

                    Map<String, Object> namae = namaeList.get(position);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    SearchResultFragment searchResultFragment = new SearchResultFragment();
                    Bundle args = new Bundle();
                    args.putString("myoji", myoji);
                    args.putString("namae", namae.get("namae").toString());
                    args.putString("sex", sex);
                    searchResultFragment.setArguments(args);

                    // The tag holds the current time, so each opened detail fragment gets its own
                    // tag; adding the step to the back stack lets back return to this list.
                    fragmentTransaction.replace(R.id.fragment, searchResultFragment, "SearchResultFragment" + Long.toString(System.currentTimeMillis()));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Row layout: rows 0 to 2 hold names 0 to 2, row 3 is ad 1, rows 4 to 30 hold names 3 to
        // 29, row 31 is ad 2, and later rows hold names 30 onward.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The ad rows never reuse convertView; they return the stored ad view, or an empty
                // View while no ad has loaded.
                if (position == 3) {
                    if (adView1 != null) {
                        // Row 3 and row 31 are odd, so the ad views always get texture_tile.
                        if (position % 2 == 0) {
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        // A view made before the list was rebuilt still sits in the old list.
                        if (adView1.getParent() instanceof ViewGroup && adView1.getParent() != parent)
                            ((ViewGroup) adView1.getParent()).removeViewInLayout(adView1);
                        return adView1;
                    } else {
                        return new View(getActivity());
                    }
                } else if (position == 31) {
                    if (adView2 != null) {
                        if (position % 2 == 0) {
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        if (adView2.getParent() instanceof ViewGroup && adView2.getParent() != parent)
                            ((ViewGroup) adView2.getParent()).removeViewInLayout(adView2);
                        return adView2;
                    } else {
                        return new View(getActivity());
                    }
                }

                // Same remapping as the click listener: for row 40, 40 becomes 39 and then 38.
                if (position > 3)
                    position--;
                if (position >= 30)
                    position--;
                // A new cell is inflated for each call; convertView is not reused.
                View view = layoutInflater.inflate(R.layout.suitable_namae_result_cell, null);
                TextView namaeTextView = (TextView) view.findViewById(R.id.namaeTextView);

                // Example: with readings [a, b, c, d] the text is "surname name (a,b など)"; with
                // [a] it is "(a)". Only the first two readings are shown, and the suffix appears
                // only when a third exists.
                String namaeAndYomi = namaeList.get(position).get("myojiNamae").toString();
                if (namaeList.get(position).get("yomiList") != null) {
                    List<Object> yomiList = (List<Object>) namaeList.get(position).get("yomiList");
                    namaeAndYomi += " (";
                    for (int i = 0; i < 3; i++) {
                        if (yomiList.size() < (i + 1))
                            break;
                        if (i == 0) {
                            namaeAndYomi += yomiList.get(i).toString();
                        } else if (i == 1) {
                            namaeAndYomi += "," + yomiList.get(i).toString();
                        } else if (i == 2) {
                            namaeAndYomi += " など";
                        }
                    }
                    namaeAndYomi += ")";
                }

                namaeTextView.setText(namaeAndYomi);

                ((TextView) view.findViewById(R.id.kakusuTextView)).setText(namaeList.get(position).get("kakusu").toString());

                // The stripe follows the name index after remapping, not the row number, so the
                // rows on either side of an ad row share a background.
                if (position % 2 == 0) {
                    view.setBackgroundResource(R.drawable.texture2_tile);
                } else {
                    view.setBackgroundResource(R.drawable.texture_tile);
                }
                return view;
            }

            // Returns the ad view for ad rows and the name map for other rows, using the same
            // remapping.
            @Override
            public Object getItem(int position) {
                if (position == 3) {
                    return adView1;
                } else if (position == 31) {
                    return adView2;
                }
                if (position > 3)
                    position--;
                if (position >= 30)
                    position--;
                return namaeList.get(position);
            }

            // Counts the ad rows only when the list reaches them. Example: 3 names give 3 rows
            // with no ad; 30 names give 31 rows with only ad 1; 50 names give 52 rows with both
            // ads.
            @Override
            public int getCount() {
                if (namaeList.size() <= 3) {
                    return namaeList.size();
                } else if (namaeList.size() <= 30) {
                    return namaeList.size() + 1;
                } else {
                    return namaeList.size() + 2;
                }
            }

            // The row number serves as the id, so ad rows get ids too.
            @Override
            public long getItemId(int position) {
                return position;
            }


        });

        // Same button rule as the handler, applied when the view is built again, for example on
        // return from the back stack.
        if (namaeList != null && namaeList.size() == 50)
            ((Button) view.findViewById(R.id.nextButton)).setEnabled(true);
        else
            ((Button) view.findViewById(R.id.nextButton)).setEnabled(false);
        if (page == 1)
            ((Button) view.findViewById(R.id.previousButton)).setEnabled(false);
        else
            ((Button) view.findViewById(R.id.previousButton)).setEnabled(true);
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Destroys both loaded ads when the fragment leaves its activity.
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

    @Override
    public void onStart() {
        super.onStart();
        // The isAdded check avoids using a missing activity; the screen is reported under the
        // class's simple name for both the screen name and the class.
        try {
            if (!isAdded())
                return;

            //FirebaseAnalyticsにスクリーン名を送信するコード
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title for the current page once the activity exists; any failure, such as a missing
     * action bar, is only logged.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle("字画の良い名前(" + page + "ページ)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs on a worker thread. namaeList is replaced only by a usable response, by the
     * handler on the main thread; otherwise the previous list stays in place.
     */
    public void run() {
        // resultText is set before the message goes out, so the handler reads this response's
        // text.
        resultText = doGet();
        Message message = handler.obtainMessage(0);
        if (resultText != null && resultText.length() != 0 && (!resultText.equals("fail"))) {
            // parseJSON never returns null, so any response that is not null, not empty and not
            // "fail" replaces the list, even with an empty one.
            message.obj = parseJSON(resultText);
        }
        handler.sendMessage(message);
    }

    /**
     * Builds a GET URL from the server name resource and the current conditions, and returns the
     * body as UTF-8 text, or null on any exception or on any status other than 200.
     */
    public String doGet() {
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/suitableNamaeJSON.htm?";

        try {
            // myoji, sex and page are always sent; the other conditions only when set. Example:
            // myoji X, sex 1, genre 3 and page 2 give "myoji=X&sex=1&genre=3&page=2", with the
            // values URL-encoded as UTF-8.
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();

            qparams.add(new BasicNameValuePair("myoji", myoji));
            qparams.add(new BasicNameValuePair("sex", sex));
            if (genre != 0) {
                qparams.add(new BasicNameValuePair("genre", Integer.toString(genre)));
            }
            if (wordCount != 0) {
                qparams.add(new BasicNameValuePair("wordCount", Integer.toString(wordCount)));
            }
            if (character.length() != 0) {
                qparams.add(new BasicNameValuePair("character", character));
            }
            if (yomi.length() != 0) {
                qparams.add(new BasicNameValuePair("yomi", yomi));
            }
            qparams.add(new BasicNameValuePair("page", Integer.toString(page)));

            String query = URLEncodedUtils.format(qparams, "UTF-8");

            url = url + query;

            HttpGet httpget = new HttpGet(url);
            httpget.setHeader("ClientName", "myojiAndroid");

            // try-with-resources closes the client after each call, so every request uses a new
            // client.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                HttpResponse response = httpClient.execute(httpget);

                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    // Turns a non-200 status into the same null result as a network error.
                    throw new Exception("");
                }

                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects an object whose "list" array holds entries with NAMAE, the score fields and a
     * yomiList array of objects with NAMAEYOMI. The local list shadows the field, and the field is
     * only replaced later by the handler.
     */
    public List<Map<String, Object>> parseJSON(String result) {
        List<Map<String, Object>> namaeList = new ArrayList<Map<String, Object>>();

        // An exception stops parsing but keeps what came before. Example: if entry 5 lacks a
        // field, entries 0 to 4 are returned.
        try {
            JSONObject json = new JSONObject(result);

            JSONArray array = json.getJSONArray("list");

            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> namae = new HashMap<String, Object>();

                // The surname is joined to each name with a space for display, while "namae" below
                // holds the bare name that is passed to the detail fragment.
                namae.put("myojiNamae", this.myoji + " " + array.getJSONObject(i).getString("NAMAE"));
                // Combines the score fields and their labels into one two-line string that the
                // adapter shows as is.
                namae.put("kakusu", "総格:" + array.getJSONObject(i).getString("soukaku")
                        + array.getJSONObject(i).getString("mark") +
                        " 天格:" + array.getJSONObject(i).getString("tenkaku")
                        + " 人格:" + array.getJSONObject(i).getString("jinkaku")
                        + " 地格:" + array.getJSONObject(i).getString("chikaku")
                        + "\n三格のバランス" + array.getJSONObject(i).getString("markAndNotes"));
                namae.put("namae", array.getJSONObject(i).getString("NAMAE"));

                // The "yomiList" key is set only when the array is non-empty, so the adapter's
                // null check also skips the brackets when there are no readings.
                if (array.getJSONObject(i).getJSONArray("yomiList").length() != 0) {

                    List<Object> yomiList = new ArrayList<Object>();
                    for (int j = 0; j < array.getJSONObject(i).getJSONArray("yomiList").length(); j++) {
                        yomiList.add(array.getJSONObject(i).getJSONArray("yomiList").getJSONObject(j).getString("NAMAEYOMI"));
                    }
                    namae.put("yomiList", yomiList);
                }
                namaeList.add(namae);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return namaeList;
    }

    /**
     * Fills the ad layout's asset views from the loaded ad and registers each one with the
     * NativeAdView.
     */
    private void displayNativeAd(NativeAd adFromGoogle, NativeAdView adView) {

        // The media view is registered before setNativeAd is called, so it is in place when the ad
        // is attached below.
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        TextView headlineView = (TextView) adView.findViewById(R.id.headlineTextView);
        headlineView.setText(adFromGoogle.getHeadline());
        adView.setHeadlineView(headlineView);
        TextView bodyView = (TextView) adView.findViewById(R.id.bodyTextView);
        bodyView.setText(adFromGoogle.getBody());
        adView.setBodyView(bodyView);
        Button button = (Button) adView.findViewById(R.id.button);
        button.setText(adFromGoogle.getCallToAction());
        adView.setCallToActionView(button);

        // Hands the populated view over to the ads SDK.
        adView.setNativeAd(adFromGoogle);
    }
}
