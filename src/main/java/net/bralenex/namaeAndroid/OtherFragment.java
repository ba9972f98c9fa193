/*
 * Builds a menu screen of sixteen entries, each opening another fragment, with up to two native
 * ads placed in the list at rows 5 and 15. For users who are not premium, onCreate starts two ad
 * loads. Each load callback destroys the earlier ad, binds the new one into an inflated ad view
 * through displayNativeAd, stores it in adView1 or adView2 and redraws the list. onCreateView
 * builds the entries and an 18-row adapter. Its getView, getItem and click listener all turn a row
 * index into an entry index by skipping the two ad rows. The loaded ads are destroyed in onDetach.
 */
package net.bralenex.namaeAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherFragment extends TemplateFragment {

    /**
     * The latest ad from each loader. Each one is kept so it can be destroyed when a newer ad
     * replaces it or when the fragment detaches.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;
    /**
     * Bound ad views for rows 5 and 15. They stay null until the matching load succeeds, and
     * getView puts an empty View in the row until then.
     */
    View adView1;
    View adView2;



    ListView listView;

    private static final String[] FROM = {
            "title"
    };

    private static final int[] TO = {
            R.id.col1
    };

    public OtherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the current thread's StrictMode policy with one that permits everything, so no
        // StrictMode thread check fires on this thread after this point.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String isPremium = ((NamaeAndroidApplication) getActivity().getApplication()).isPremium;
        // Ads are requested only when isPremium is "0"; otherwise adView1 and adView2 stay null and
        // both ad rows stay empty.
        if (isPremium.equals("0")) {
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000001")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                // A loader can deliver more than once, so the previous ad is
                                // destroyed before its reference is overwritten.
                                if (nativeAd1 != null) {
                                    nativeAd1.destroy();
                                }
                                nativeAd1 = nativeAd;
                                // The callback can run after the fragment has lost its context. In
                                // that case the ad is still kept in nativeAd1, so onDetach can
                                // destroy it, but no view is built.
                                if (getContext() != null) {
                                    LayoutInflater inflater = (LayoutInflater) (getContext()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                                    NativeAdView adView = (NativeAdView) inflater
                                            .inflate(R.layout.native_ad_list, null);
                                    // The ad view is bound before being stored in adView1, so
                                    // getView never hands out a half-filled ad.
                                    displayNativeAd(nativeAd, adView);
                                    adView1 = adView;
                                    // The list may already be on screen with an empty row 5.
                                    // invalidateViews makes it call getView again, which now
                                    // returns adView1.
                                    if (getView() != null && getView().findViewById(R.id.listView) != null) {
                                        ((ListView) getView().findViewById(R.id.listView)).invalidateViews();
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while binding is only logged, and adView1 keeps its
                                // previous value.
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        // A failed load is ignored, so that ad row stays an empty View.
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());

            // Same flow as the first loader, but fills nativeAd2 and adView2 for row 15.
            AdLoader adLoader2 = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000002")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                if (nativeAd2 != null) {
                                    nativeAd2.destroy();
                                }
                                nativeAd2 = nativeAd;
                                if (getContext() != null) {
                                    LayoutInflater inflater = (LayoutInflater) (getContext()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                                    NativeAdView adView = (NativeAdView) inflater
                                            .inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    adView2 = adView;
                                    if (getView() != null && getView().findViewById(R.id.listView) != null) {
                                        ((ListView) getView().findViewById(R.id.listView)).invalidateViews();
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
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            adLoader2.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers this fragment as contributing to the options menu.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.other, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Items are indexed 0 to 15 in the order added below. Each holds a display title and one
        // fragment instance created here, and every tap on that row reuses that instance.
        final List<Map<String,Object>> items = new ArrayList<Map<String, Object>>();

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("title", "日別アクセスランキング");
        item2.put("fragment", new AccessDailyFragment());
        items.add(item2);
        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("title", "月間アクセスランキング");
        item3.put("fragment", new AccessMonthlyFragment());
        items.add(item3);
        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("title", "半期・年間名づけトレンド");
        item4.put("fragment", new HalfYearAccessRankingFragment());
        items.add(item4);
        Map<String, Object> item5 = new HashMap<String, Object>();
        item5.put("title", "男女別名づけトレンド");
        item5.put("fragment", new TrendRankingBoysGirlsFragment());
        items.add(item5);
        Map<String, Object> item6 = new HashMap<String, Object>();
        item6.put("title", "平成名前ランキング");
        item6.put("fragment", new HeiseiNamaeRankingFragment());
        items.add(item6);
        Map<String, Object> item7 = new HashMap<String, Object>();
        item7.put("title", "昭和名前ランキング");
        item7.put("fragment", new ShowaNamaeRankingFragment());
        items.add(item7);
        Map<String, Object> item8x = new HashMap<String, Object>();
        item8x.put("title", "名前いろいろランキング");
        item8x.put("fragment", new RankingTopFragment());
        items.add(item8x);
        Map<String, Object> item8 = new HashMap<String, Object>();
        item8.put("title", "新着・更新");
        item8.put("fragment", new NamaeRecentFragment());
        items.add(item8);
        Map<String, Object> item8a = new HashMap<String, Object>();
        item8a.put("title", "安産御守");
        item8a.put("fragment", new HowToUseOmamoriFragment());
        items.add(item8a);
        Map<String, Object> item8b = new HashMap<String, Object>();
        item8b.put("title", "みんなの名づけ");
        item8b.put("fragment", new YuraiListFragment());
        items.add(item8b);
        Map<String, Object> item9 = new HashMap<String, Object>();
        item9.put("title", "名づけ候補");
        item9.put("fragment", new HistoryFragment());
        items.add(item9);
        Map<String, Object> item10 = new HashMap<String, Object>();
        item10.put("title", "名づけの豆知識");
        item10.put("fragment", new KnowledgeFragment());
        items.add(item10);
        Map<String, Object> item11 = new HashMap<String, Object>();
        item11.put("title", "出産あと何日？");
        item11.put("fragment", new InfoBabyCounterFragment());
        items.add(item11);
        Map<String, Object> item12 = new HashMap<String, Object>();
        item12.put("title", "赤ちゃん情報");
        item12.put("fragment", new InfoTopFragment());
        items.add(item12);
        Map<String, Object> item12x = new HashMap<String, Object>();
        item12x.put("title", "タイムカプセル");
        item12x.put("fragment", new TimeCapsuleFragment());
        items.add(item12x);
        Map<String, Object> item13 = new HashMap<String, Object>();
        item13.put("title", "プレミアム会員");
        item13.put("fragment", new JoinPremiumFragment());
        items.add(item13);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is a list row from 0 to 17. Rows 0–4 map straight to items 0–4, and rows
            // after 5 lose one for the first ad row.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ad rows open nothing.
                if (position == 5 || position == 15) {
                    return;
                }
                if (position > 5) {
                    // Reassigning the parameter is enough here, because the remapped index is only
                    // used inside this call.
                    position--;
                }
                try {
                    // This runs after the first shift, so it catches rows 16 and 17 (now 15 and
                    // 16). Example: row 16 becomes 15, then 14, which opens the
                    // TimeCapsuleFragment item. Row 17 becomes item 15, the last one.
                    if (position >= 15) {
                        position--;
                    }
                    // getFragmentManager is the manager that holds this fragment, so the chosen
                    // fragment replaces whatever is in the container with id fragment.
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Fragment fragment = (Fragment)items.get(position).get("fragment");
                    // The tag is the fragment's simple class name, so it can later be found with
                    // findFragmentByTag.
                    transaction.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
                    // Adding to the back stack lets the back button return to this list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {
                    // Any exception while building or committing the transaction is only logged,
                    // and the tap has no effect.
                    e.printStackTrace();
                }
            }
        });

        listView.setAdapter(new BaseAdapter() {
            // convertView is never reused; each text row is inflated fresh.
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows 5 and 15 show native ads; the other rows map to items with the index shifted past them
                if (position == 5) {
                    if (adView1 != null) {
                        if(position % 2 == 0){
                            adView1.setBackgroundResource(R.drawable.texture2_tile);
                        }
                        else {
                            adView1.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView1;
                    } else {
                        // A bare View stands in until the ad arrives. The load callback's
                        // invalidateViews replaces it later.
                        return new View(getActivity());
                    }
                }
                else if (position == 15) {
                    if (adView2 != null) {
                        if(position % 2 == 0){
                            adView2.setBackgroundResource(R.drawable.texture2_tile);
                        }
                        else {
                            adView2.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return adView2;
                    } else {
                        return new View(getActivity());
                    }
                }
                else {
                    if (position > 5) {
                        position--;
                    }
                    // As in the click listener, the two shifts turn rows 0–4, 6–14 and 16–17 into
                    // item indices 0–15.
                    if (position >= 15) {
                        position--;
                    }
                    View v = layoutInflater.inflate(R.layout.other_cell, null);
                    TextView textView = (TextView) v.findViewById(R.id.col1);
                    Object title = items.get(position).get("title");
                    textView.setText(title.toString());
                    // The background alternates on the item index, not the row index. Example: row
                    // 6 becomes item 5, which is odd, so it gets texture_tile.
                    if (position % 2 == 0) {
                        v.setBackgroundResource(R.drawable.texture2_tile);
                    } else {
                        v.setBackgroundResource(R.drawable.texture_tile);
                    }
                    return v;
                }
            }

            // For a non-ad row, this returns the item's whole map, with both title and fragment.
            public Object getItem(int position) {
                if (position == 5 || position == 15) {
                    return adView1;
                }
                else {
                    // The same shift as getView.
                    if (position > 5) {
                        position--;
                    }
                    if (position >= 15) {
                        position--;
                    }
                    return items.get(position);
                }
            }

            // The id is the raw row index, including the ad rows.
            public long getItemId(int position) {
                return position;
            }

            // Sixteen items plus two ad rows gives 18 rows. The ad rows stay in the count even
            // when no ad has loaded.
            public int getCount() {
                return items.size() + 2;
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, so no call reaches it after this point.
        mListener = null;
        // Both ads are destroyed here. Any load that completes later sees a null context and
        // builds no view.
        if (nativeAd1 != null) {
            nativeAd1.destroy();
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
    }

    /**
     * The hook interface has one method that takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    private ProgressDialog progressDialog;

    /**
     * On every start, the screen is reported to Firebase Analytics. The class simple name is used
     * both as the screen name and as the class override. Any failure is logged and ignored.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            FirebaseAnalytics.getInstance(this.getActivity()).setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getActionBar is the framework action bar, not the AppCompat one. If it is null, the
            // resulting exception is caught, and the title is left as it was.
            getActivity().getActionBar().setTitle("その他");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the headline, body and call-to-action views of an inflated native_ad_list layout from
     * the ad. Each view is registered with the NativeAdView so clicks on it are attributed to the
     * ad.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        //admob
        adView.setMediaView((MediaView) adView.findViewById(R.id.mediaView));

        TextView headlineView = (TextView) adView.findViewById(R.id.headlineTextView);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        TextView bodyView = (TextView) adView.findViewById(R.id.bodyTextView);
        bodyView.setText(nativeAd.getBody());
        adView.setBodyView(bodyView);

        Button callToActionView = (Button) adView.findViewById(R.id.button);
        callToActionView.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(callToActionView);

        // setNativeAd comes last, after all asset views are registered, so the ad view knows every
        // asset when it takes the ad.
        adView.setNativeAd(nativeAd);
    }
}
