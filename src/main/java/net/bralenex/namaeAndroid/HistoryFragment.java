/*
 * Shows the user's saved name candidates as a list with up to three native ads mixed in at rows 5,
 * 31 and 102, and lets the user open or delete an entry. For non-premium users, onCreate starts
 * the ad loads. Each load callback builds an ad view into adView1, adView2 or adView3 and redraws
 * the list, and the adapter's getView returns those views for the ad rows. onCreateView reads
 * historyList from NamaeUserData. The click, long-click and adapter methods all map a list row
 * back to a historyList index by subtracting the ad rows above it. An interstitial is loaded in
 * onCreate and shown from onStart after a delay.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so that run() can reload historyList and then signal handler.
 */
public class HistoryFragment extends Fragment implements Runnable {

    private OnFragmentInteractionListener mListener;
    ListView listView;
    NamaeUserData namaeUserData;
    NativeAd nativeAd1;
    NativeAd nativeAd2;
    NativeAd nativeAd3;
    /**
     * Each entry is a map read with the keys myoji, namae, sex, historyDate and historyId. Every
     * reload from NamaeUserData replaces the whole list instead of editing it.
     */
    List<Map<String, Object>> historyList = new ArrayList<>();
    public HistoryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        namaeUserData = NamaeUserData.getInstance(getActivity(), getResources().getAssets());

        // Ads load only when the application's isPremium string is exactly "0". Any other value
        // skips all three native ads here and the interstitial below.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")){
            // Each of the three loaders fills one ad slot. Its callback destroys the ad already
            // held in that slot before keeping the new one, so a repeated load does not keep two
            // NativeAd objects for one slot.
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000001")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                if(nativeAd1 != null){
                                    nativeAd1.destroy();
                                }
                                nativeAd1=nativeAd;
                                // getContext() is null once the fragment is detached. The ad is
                                // then still stored in nativeAd1, but no view is built for it.
                                if(getContext() != null){
                                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    // Stored for the adapter, which returns adView1 for row 5.
                                    // invalidateViews makes the list call getView again, so the
                                    // empty placeholder row is replaced by the ad.
                                    adView1 = adView;
                                    if(getView() != null && getView().findViewById(R.id.list) != null){
                                        ((ListView)(getView().findViewById(R.id.list))).invalidateViews();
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
                            //広告の取得に失敗
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());

            // Same flow as the first loader, for slot 2, which the adapter shows at row 31.
            AdLoader adLoader2 = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000002")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                if(nativeAd2 != null){
                                    nativeAd2.destroy();
                                }
                                nativeAd2=nativeAd;
                                if(getContext() != null){
                                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    adView2 = adView;
                                    if(getView() != null && getView().findViewById(R.id.list) != null){
                                        ((ListView)(getView().findViewById(R.id.list))).invalidateViews();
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
                            //広告の取得に失敗
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();

            adLoader2.loadAd(new AdRequest.Builder().build());

            // Same flow again, for slot 3, which the adapter shows at row 102.
            AdLoader adLoader3 = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000003")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                if(nativeAd3 != null){
                                    nativeAd3.destroy();
                                }
                                nativeAd3=nativeAd;
                                if(getContext() != null){
                                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
                                    displayNativeAd(nativeAd, adView);
                                    adView3 = adView;
                                    if(getView() != null && getView().findViewById(R.id.list) != null){
                                        ((ListView)(getView().findViewById(R.id.list))).invalidateViews();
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
                            //広告の取得に失敗
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();

            adLoader3.loadAd(new AdRequest.Builder().build());
        }

        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")){
            loadInterstitial();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu below supply this screen's menu.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.history, container, false);

        // historyList is read again each time the view is built, so returning to this screen from
        // the back stack shows the current entries.
        historyList = namaeUserData.getNamaeHistory();
        listView = (ListView)view.findViewById(R.id.list);

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        listView.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows 5, 31 and 102 hold ads, so tapping them opens nothing.
                if(position == 5){
                    return;
                }
                if(position == 31){
                    return;
                }
                if(position == 102){
                    return;
                }

                // Maps the row to a historyList index: one is subtracted for the ad at row 5, then
                // one more once the result reaches 30. For example, row 6 becomes index 5, row 30
                // becomes 29, and row 32 becomes 31 and then 30.
                if(position > 5){
                    position -= 1;
                }

                // The lookup and the transaction run inside try, so a bad index or a missing key
                // is printed instead of ending the tap with an exception.
                try {

                    if(position >= 30){
                        position -= 1;
                    }

                    final Map h = historyList.get(position);

                    // Replaces the current screen with SearchResultFragment for the tapped
                    // candidate. addToBackStack lets Back return to this list.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("namae", h.get("namae").toString());
                    args.putString("myoji", h.get("myoji").toString());
                    args.putString("sex", h.get("sex").toString());
                    SearchResultFragment searchResultFragment = new SearchResultFragment();
                    searchResultFragment.setArguments(args);
                    transaction.replace(R.id.fragment, searchResultFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning false for ad rows leaves the long press unhandled, so no delete dialog
                // appears.
                if(position == 5){
                    return false;
                }
                if(position == 31){
                    return false;
                }
                if(position == 102){
                    return false;
                }
                // Same row-to-index mapping as onItemClick.
                if(position > 5){
                    position -= 1;
                }

                if(position >= 30){
                    position -= 1;
                }

                // The dialog's listener captures m, so the entry deleted is the one named in the
                // message even if historyList is replaced in the meantime.
                final Map m = historyList.get(position);

                new AlertDialog.Builder(getActivity())
                        .setTitle("名づけ候補削除")
                        .setMessage(m.get("myoji").toString() + m.get("namae").toString() + "を削除します。よろしいですか？")
                        .setPositiveButton("削除する", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int which) {

                                // historyId is parsed from its string form. After the delete, the
                                // whole list is read again instead of one element being removed.
                                // notifyDataSetChanged then makes the adapter recount its rows
                                // through getCount.
                                namaeUserData.deleteNamaeHistory(Integer.parseInt(m.get("historyId").toString()));
                                historyList = namaeUserData.getNamaeHistory();
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();

                // Returning true marks the long press as handled, so onItemClick does not also
                // fire for the same press.
                return true;
            }
        });

        listView.setAdapter(new BaseAdapter() {
            // 5, 31, 102番目の行には広告を表示する
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Each ad slot has a single View object, so the same view is returned every time
                // its row is drawn.
                if(position == 5 || position == 31 || position == 102){
                    View view;
                    // adView1 to adView3 stay null until their ads load. Until then the row is an
                    // empty View.
                    if(position == 5){
                        view = adView1;
                    }
                    else if(position == 31){
                        view = adView2;
                    }
                    else{
                        view = adView3;
                    }

                    if(view != null){
                        // Rows 5 and 31 are odd and get texture_tile; row 102 is even and gets
                        // texture2_tile.
                        if (position % 2 == 0) {
                            view.setBackgroundResource(R.drawable.texture2_tile);
                        } else {
                            view.setBackgroundResource(R.drawable.texture_tile);
                        }
                        return view;
                    }
                    else{
                        return new View(getActivity());
                    }
                }

                // Maps the row back to a historyList index the same way the listeners do. For
                // example, row 4 stays 4, row 7 becomes 6, and row 33 becomes 32 and then 31.
                if(position > 5){
                    position -= 1;
                }

                if(position >= 30){
                    position -= 1;
                }


                // Inflates a fresh history_cell on every call; convertView is not used.
                View view = layoutInflater.inflate(R.layout.history_cell, null);
                TextView namaeTextView = (TextView) view.findViewById(R.id.namaeTextView);
                namaeTextView.setText(historyList.get(position).get("myoji").toString() + " " + historyList.get(position).get("namae").toString());
                TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                // historyDate is stored in seconds, and multiplying by 1000 gives the milliseconds
                // Date expects. For example, 86400 becomes 86400000 ms, one day after the epoch.
                // The result is formatted in the device's default time zone.
                Date date = new Date(Long.parseLong(historyList.get(position).get("historyDate").toString())*1000);
                dateTextView.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
                ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
                // A sex value of "0" shows the boy icon and "1" shows the girl icon; any other
                // value clears the image.
                if(historyList.get(position).get("sex").toString().equals("0")){
                    imageView.setImageResource(R.drawable.boy);
                }
                else if(historyList.get(position).get("sex").toString().equals("1")){
                    imageView.setImageResource(R.drawable.girl);
                }
                else{
                    imageView.setImageBitmap(null);
                }

                return view;
            }

            @Override
            public Object getItem(int position) {
                // All three ad rows return adView1, which is null until the first ad loads.
                if(position == 5 || position == 31 || position == 102){
                    return adView1;
                }

                // Same row-to-index mapping as getView.
                if(position > 5){
                    position -= 1;
                }

                if(position >= 30){
                    position -= 1;
                }



                return historyList.get(position);
            }

            @Override
            public int getCount() {
                // Adds one row for each ad that fits. There is no ad with 5 or fewer entries, one
                // ad (row 5) below 30 entries, two ads (rows 5 and 31) below 100, and three from
                // 100 on. For example, 10 entries give 11 rows and 40 entries give 42.
                if(historyList.size() <= 5){
                    return historyList.size();
                }
                else if(historyList.size() < 30){
                    return historyList.size() + 1;
                }
                else if(historyList.size() < 100){
                    return historyList.size() + 2;
                }
                else{
                    return historyList.size() + 3;
                }

            }

            @Override
            public long getItemId(int position) {
                // The row position itself serves as the item id.
                return position;
            }

        });

        return view;
    }

    @Override
    public void onDetach() {
        // Destroys each native ad still held, so the SDK can release it once the fragment leaves
        // its activity.
        super.onDetach();
        mListener = null;
        if(nativeAd1 != null){
            nativeAd1.destroy();
        }
        if(nativeAd2 != null){
            nativeAd2.destroy();
        }
        if(nativeAd3 != null){
            nativeAd3.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Skips analytics and the delayed post when the fragment is not attached.
            if(isAdded() == false){
                return;
            }

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Logs this screen to Firebase Analytics under the class's simple name.
            firebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());

            // Shows the interstitial one second after the screen starts, and only if it has
            // finished loading by then and the screen is still there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(interstitial != null && isAdded()){
                        showInterstitial();
                    }
                }
            }, 1000);  // 1秒後に実行
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The try block keeps a missing activity or action bar from stopping the screen's
            // setup.
            getActivity().getActionBar().setTitle("名づけ候補");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Asks the activity to rebuild its options menu, so onCreateOptionsMenu below replaces the
        // previous screen's items.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //メニュー設定
        menu.clear();
        // Because the menu was cleared first, it holds only menu_qa's items.
        inflater.inflate(R.menu.menu_qa, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_qa:
                // Opens the help page with the name "history". HowToUseFragment turns that name
                // into a "#history" anchor on its page address.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putString("name", "history");
                HowToUseFragment howToUseFragment = new HowToUseFragment();
                howToUseFragment.setArguments(args);
                transaction.replace(R.id.fragment, howToUseFragment, "HowToUseFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Set by loadInterstitial once an ad loads and reset to null when the user dismisses it. A
     * null value means there is nothing to show.
     */
    private InterstitialAd interstitial;

    /**
     * Within this class, this method is called only from onCreate.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Clearing the field after dismissal keeps onStart's delayed check from
                        // showing the same ad again.
                        interstitial = null;
                    }
                };

        InterstitialAd.load(
                getActivity(),
                "ca-app-pub-0000000000000000/0000000004",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        // The dismiss callback is attached as soon as the ad arrives, before
                        // showInterstitial can display it.
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });


    }

    public void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitial != null) {
            interstitial.show(getActivity());
        }
    }
    private ProgressDialog progressDialog;
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the fragment. handleMessage only dismisses progressDialog if it is
     * showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void run() {
        // Reloads historyList, then sends handler a message to dismiss the progress dialog.
        historyList = namaeUserData.getNamaeHistory();
        handler.sendEmptyMessage(0);

    }

    /**
     * Fills the inflated native_ad_list layout with the ad's headline, body and call-to-action
     * text. It registers each of those views with the NativeAdView, and setNativeAd comes last,
     * after all asset views are registered.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.mediaView));

        // Set other ad assets.

        TextView headlineText = adView.findViewById(R.id.headlineTextView);
        headlineText.setText(nativeAd.getHeadline());

        adView.setHeadlineView(headlineText);

        TextView descriptionText = adView.findViewById(R.id.bodyTextView);
        descriptionText.setText(nativeAd.getBody());
        adView.setBodyView(descriptionText);

        Button ctaButton = adView.findViewById(R.id.button);
        ctaButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(ctaButton);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Ad views for rows 5, 31 and 102, set by the three loader callbacks in onCreate and read by
     * the adapter. Each stays null until its ad loads.
     */
    View adView1;
    View adView2;
    View adView3;
}
