/*
 * Shows the result screen for one myoji, namae and sex query. onCreate records the query in the
 * local history and, for non-premium users, requests two native ads. onStart fetches a ticker
 * message on a pool task and starts a worker thread that runs doGet; the handler then passes the
 * returned JSON text to parseJSON, which fills the character tables, score texts, reading and
 * posted yurai rows. The shared progressDialog is shown before the worker starts and is dismissed
 * by the handler, which also counts searches in shared preferences and may launch an in-app
 * review. The button listeners recolor character rows by view id, open other fragments, save memos
 * or delete the user's own yurai post, and getButtonLink fills up to eight promotional slots from
 * a fetched page.
 */
package net.bralenex.namaeAndroid;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("HandlerLeak")
public class SearchResultFragment extends Fragment implements Runnable{
	/**
	 * message3 and url3 are written by the background task in onStart and read on the UI thread in
	 * its onPostExecute and in message3TextViewListener. They start empty, so a tap before the
	 * fetch finishes does nothing.
	 */
	String message3="";
	String url3="";
	String myoji="";
	String namae="";
	String sex="";
	/**
	 * Raw response body from doGet. The worker thread writes it in run() and the handler reads it
	 * after the message arrives. It is null when the request failed.
	 */
	String str;
	/**
	 * Filled by parseJSON from the namaeYomi array and forwarded as the "yomi" argument when
	 * posting a yurai. It stays empty until a response has been parsed.
	 */
	String namaeYomi="";
	/**
	 * One field shared by onStart, MyTimerTask, the handler, PageDialogListener and the delete
	 * task. Each of them shows or dismisses whichever dialog the field holds when it runs.
	 */
	private ProgressDialog progressDialog;
	NamaeUserData namaeUserData;
	
	/**
	 * The bundle keys read in onCreate. onSaveInstanceState writes the same three strings, and the
	 * fragments created by this class pass arguments under the same names.
	 */
	private static final String ARG_MYOJI = "myoji";
	private static final String ARG_NAMAE = "namae";
	private static final String ARG_SEX = "sex";
    private OnFragmentInteractionListener mListener;
    /**
     * Each field holds the ad currently shown in its slot. The load callback destroys the previous
     * ad before replacing it, and onDetach destroys both.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;
	/**
	 * Used only by timer() and MyTimerTask. mTimer is cancelled before a new one is created, so at
	 * most one schedule is live.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer =null;
	/**
	 * A Handler built with no argument is bound to the looper of the thread that constructs the
	 * fragment. MyTimerTask posts its dialog work here, so that work runs on that thread and not
	 * on the Timer thread.
	 */
	Handler mHandler = new Handler();

	/**
	 * Reads the query from the arguments, falls back to the saved myoji, records the history entry
	 * and, for non-premium users, requests two native ads. Each key is read only if present, so a
	 * missing key leaves the field at its empty-string default.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if(getArguments().containsKey(ARG_MYOJI) == true){
				myoji = getArguments().getString(ARG_MYOJI);
			}
			if(getArguments().containsKey(ARG_NAMAE) == true){
				namae = getArguments().getString(ARG_NAMAE);
			}
			if(getArguments().containsKey(ARG_SEX) == true){
				sex = getArguments().getString(ARG_SEX);
			}
		}
		
	    // The stored myoji is used only when no non-empty myoji came in the arguments. An explicit
	    // argument always wins over the saved value.
	    SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
	    if((myoji == null || myoji.length() == 0) && pref.getString("myoji", "").length() != 0){
	    	myoji = pref.getString("myoji", "");
	    }
		
		// NamaeUserData.getInstance receives the activity and the asset manager. Everything below
		// works through the returned object.
		namaeUserData = NamaeUserData.getInstance(getActivity(), getResources().getAssets());
		
		// History is written only with a non-empty myoji and a non-null sex; namae may be empty.
		// An existing entry gets a fresh timestamp instead of a duplicate row.
		if(myoji != null && myoji.length() != 0 && sex != null){
			if(namaeUserData.hasNamaeHistory(myoji, namae, sex) == true){
				// The timestamp is in whole seconds: milliseconds divided by 1000 with integer
				// division, so 12,345 ms becomes 12.
				namaeUserData.updateNamaeHistory(myoji, namae, sex, new Date().getTime() / 1000l);
			}
			else{
				namaeUserData.insertNamaeHistory(myoji, namae, sex, new Date().getTime() / 1000l);
			}
		}

		// Ads are requested only when the application's isPremium string equals "0"; any other
		// value skips both loaders.
		if(((NamaeAndroidApplication) getActivity().getApplication()).isPremium.equals("0")){
			// First loader, for the slot in frame nativeAdView1. The second loader below repeats
			// the same steps with its own unit id and frame.
			AdLoader.Builder builder = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000001");
			builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd nativeAd1) {
					try{
						// A new ad can arrive while an older one is still held. The older ad is
						// destroyed before the field is overwritten.
						if (SearchResultFragment.this.nativeAd1 != null) {
							SearchResultFragment.this.nativeAd1.destroy();
						}
						SearchResultFragment.this.nativeAd1 = nativeAd1;
						// The callback can fire after the fragment has lost its context or before
						// its view exists. In that case the ad is kept in the field but is not
						// added to any layout.
						if (getContext() != null) {
							LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
							displayNativeAd(nativeAd1, adView);
							if(getView() != null){
								FrameLayout layout = (FrameLayout) getView().findViewById(R.id.nativeAdView1);
								layout.addView(adView);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});
			// Default native ad options. The listener below ignores load failures, so the slot
			// simply stays empty.
			NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
			builder.withNativeAdOptions(adOptions);
			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError errorCode) {
				}
			}).build();
			adLoader.loadAd(new AdRequest.Builder().build());
			// The builder variable is reused for the second slot. Its ad is stored in nativeAd2
			// and added to frame nativeAdView2.
			builder = new AdLoader.Builder(getActivity(), "ca-app-pub-0000000000000000/0000000002");
			builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd nativeAd2) {
					try{
						if (SearchResultFragment.this.nativeAd2 != null) {
							SearchResultFragment.this.nativeAd2.destroy();
						}
						SearchResultFragment.this.nativeAd2 = nativeAd2;
						if (getContext() != null) {
							LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_list, null);
							displayNativeAd(nativeAd2, adView);
							if(getView() != null){
								FrameLayout layout = (FrameLayout) getView().findViewById(R.id.nativeAdView2);
								layout.addView(adView);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});
			NativeAdOptions adOptions2 = new NativeAdOptions.Builder().build();
			builder.withNativeAdOptions(adOptions2);
			AdLoader adLoader2 = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError errorCode) {
				}
			}).build();
			// Both requests are started one after the other without waiting, so either ad may
			// arrive first.
			adLoader2.loadAd(new AdRequest.Builder().build());
		}
	}
	
	/**
	 * Writes whichever of myoji, namae and sex are non-null under their argument key names before
	 * calling the superclass.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		if(myoji != null)
			outState.putString("myoji", myoji);
		if(namae != null)
			outState.putString("namae", namae);
		if(sex != null)
			outState.putString("sex", sex);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Inflates search_result and attaches every button listener. The result texts stay empty until
	 * the handler calls parseJSON later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu is called and the share item appears.
		setHasOptionsMenu(true);
		
		View v = inflater.inflate(R.layout.search_result, container, false);
		
		Button namaeMemoAddButton = (Button) v.findViewById(R.id.namaeMemoAddButton);
		namaeMemoAddButton.setOnClickListener(namaeMemoAddButtonListener);
		Button namaeMemoButton = (Button) v.findViewById(R.id.namaeMemoButton);
		namaeMemoButton.setOnClickListener(namaeMemoButtonListener);
		Button soukakuButton = (Button) v.findViewById(R.id.soukakuButton);
		soukakuButton.setOnClickListener(soukakuButtonListener);
		Button tenkakuButton = (Button) v.findViewById(R.id.tenkakuButton);
		tenkakuButton.setOnClickListener(tenkakuButtonListener);
		Button jinkakuButton = (Button) v.findViewById(R.id.jinkakuButton);
		jinkakuButton.setOnClickListener(jinkakuButtonListener);
		Button chikakuButton = (Button) v.findViewById(R.id.chikakuButton);
		chikakuButton.setOnClickListener(chikakuButtonListener);
		Button meanButton = (Button) v.findViewById(R.id.meanButton);
		meanButton.setOnClickListener(meanButtonListener);
		Button postYuraiButton = (Button) v.findViewById(R.id.postYuraiButton);
		postYuraiButton.setOnClickListener(postYuraiButtonListener);
		View knowledgeButton = v.findViewById(R.id.knowledgeButton);
		knowledgeButton.setOnClickListener(knowledgeButtonListener);

		Button myojiYuraiButton = (Button) v.findViewById(R.id.myojiYuraiButton);
		// The button label includes myoji only when it is non-empty; otherwise a fixed label is
		// shown.
		if(myoji != null && myoji.length() != 0){
			myojiYuraiButton.setText(myoji + "さんの名字の由来");
		}
		else{
			myojiYuraiButton.setText("名字の由来は？");
		}
		myojiYuraiButton.setOnClickListener(myojiYuraiButtonListener);
		Button omamoriButton = (Button) v.findViewById(R.id.omamoriButton);
		omamoriButton.setOnClickListener(omamoriButtonListener);
		Button premiumButton = (Button) v.findViewById(R.id.premiumButton);
		premiumButton.setOnClickListener(premiumButtonListener);

		TextView namaeText = (TextView) v.findViewById(R.id.namaeText);
		// The view is built before any response arrives, so this header uses only the argument
		// values.
		namaeText.setText(myoji + " " + namae);

		return v;
	}
	
	/**
	 * Clears the listener and destroys both held ads. The fields are not nulled.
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
	
	/**
	 * Starts two independent jobs: a pool task that fetches the ticker message, and the worker
	 * thread that fetches the search result. Because this runs on every start, returning to the
	 * screen fetches both again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try{
			// THREAD_POOL_EXECUTOR lets this task run in parallel with the other tasks started by
			// this class instead of waiting behind them on the serial executor.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// POSTリクエスト送信
						HttpPost httppost = new HttpPost("https://www.app-publisher.example/android/namaeAndroid.html");
						HttpClient hc = HttpClients.createDefault();
						HttpResponse response = hc.execute(httppost);
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						Document doc = Jsoup.parse(result);
						// Only div elements whose id is exactly message3 or url3 are kept. If
						// several divs share an id, the last one wins.
						Elements elements = doc.select("div");
						if(elements.size() != 0){
							for(Element ele: elements){
								if(ele.id().equals("message3") == true){
									// CRLF pairs become single newlines before the text is shown.
									message3 = ele.text().replace("\r\n", "\n");
								}
								else if(ele.id().equals("url3") == true){
									url3 = ele.text();
								}
							}
						}
						
					} catch (Exception e) {
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					try{
						// The fragment may have been removed while the request ran. In that case
						// getView() would be null, so the method stops here.
						if(isAdded() == false){
							return;
						}
						TextViewMarquee info3TextView = (TextViewMarquee) getView().findViewById(R.id.info3TextView);

						if(message3 != null && message3.length() != 0){
							
							info3TextView.setFocusableInTouchMode(true); 
							// Single line, MARQUEE ellipsize and touch focus are set together so
							// that the long text scrolls instead of being cut off.
							info3TextView.setSingleLine();
							info3TextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							info3TextView.setVisibility(View.VISIBLE);
							info3TextView.setText(message3);
							// Alpha 170 of 255 gives a white background that is about two thirds
							// opaque.
							info3TextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
							info3TextView.setClickable(true);
							info3TextView.setOnClickListener(message3TextViewListener);
						}
						else{
							info3TextView.setVisibility(View.GONE);
						}
					}catch(Exception e){}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			
			// Reports the current screen to Firebase Analytics under this class's simple name.
			FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
			// The dialog is shown before the worker starts, so the handler always has a showing
			// dialog to dismiss. One still shown from an earlier start goes first, since the
			// handler only knows the newest.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle("通信中");
			progressDialog.setMessage("データ取得中・・・");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			Thread worker = new Thread(this);
			worker.start();

	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
    
    /**
     * Replaces any running timer with a fresh daemon Timer whose MyTimerTask first runs 100 ms
     * later. The task cancels the timer on its first run, so the 100 ms period never produces a
     * second run.
     */
    void timer(){
		// Timer があれば cancel する
		if( mTimer != null ){
			mTimer.cancel();
		}
		// MyTimerTask を new する	
		timerTask = new MyTimerTask();

		// Timer をインスタンス化
		mTimer = new Timer(true);
		// Timer をスケジュール設定
		mTimer.schedule( timerTask, 100, 100 ); // timerTaskは Timer にスケジュールされるオブジェクト。100msごとに場合、100を指定
		
    }
    
    /**
     * Runs on the Timer's thread and only posts to mHandler. All dialog access therefore happens
     * on the handler's thread.
     */
    class MyTimerTask extends TimerTask{
    	@Override
    	public void run(){
    		mHandler.post(new Runnable(){
    			public void run(){
    				try{
		       			// Cancelling inside the first run makes the schedule a one-shot.
		       			mTimer.cancel();
		       			// Re-shows the dialog only while an activity exists, the dialog is hidden
		       			// and the fragment is visible. A failure, such as a null progressDialog,
		       			// is swallowed.
		       			if(getActivity() != null && progressDialog.isShowing() == false && isVisible() == true){
		       				progressDialog.show();
		       			}
    				}catch(Exception e){
    				}
    			}
    		});
    	}
    }

	/**
	 * Sets the action bar title and, for non-premium users, starts getButtonLink. Any exception,
	 * for example a null action bar, is printed and skips the rest.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			ActionBar actionBar = getActivity().getActionBar();
			// sex "0" and "1" each append their own suffix in parentheses; any other value,
			// including null, shows myoji and namae alone.
			if(sex != null && sex.equals("0") == true){
				actionBar.setTitle(myoji + " " + namae + "(男の子)");
			}
			else if(sex != null && sex.equals("1") == true){
				actionBar.setTitle(myoji + " " + namae + "(女の子)");
			}
			else{
				actionBar.setTitle(myoji + " " + namae);
			}
			// The promotional slots are requested under the same isPremium "0" rule that gates the
			// native ads in onCreate.
			if(((NamaeAndroidApplication) getActivity().getApplication()).isPremium.equals("0")){
				getButtonLink();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Clearing first leaves only the items from menu_share, whatever the activity added
	    // before.
	    menu.clear();
	    inflater.inflate(R.menu.menu_share, menu);

	    super.onCreateOptionsMenu(menu, inflater);
	}
    
	/**
	 * OnOptionItemSelectedイベントを取得できます。もしIdが一致すれば、この中でフラグメントの呼び出しも可能です。
	 * @param item
	 * @return　boolean型
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles only menu_share and passes every other item to the superclass. The share item is
		// reported as consumed even when building the chooser throws.
		int id = item.getItemId();
		if (id == R.id.menu_share) {
			try{
				// namae is URL-encoded as UTF-8 into the query, so a name of non-ASCII characters
				// becomes %XX escapes. The message text carries namae unencoded, followed by a
				// space and the link.
				String share_url = "https://www.name-site.example/searchResult.htm?namae=" + URLEncoder.encode(namae, "UTF-8");

				String share_text = "【無料 赤ちゃん名づけ】" + namae + "ちゃんの名前の画数の意味はこちら！";
				String share_str = share_text + " " + share_url;
				ShareCompat.IntentBuilder.from(getActivity())
						.setChooserTitle("共有")
						.setSubject(share_text)
						.setText(share_str)
						.setType("text/plain")
						.startChooser();
			}catch(Exception e){e.printStackTrace();}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Body of the worker thread started in onStart. It blocks on the network, stores the body in
	 * str, and then signals the handler with an empty message whose what is 0.
	 */
	@Override
	public void run() {
		// doGet runs on this worker thread but still calls getActivity() and getText(), so the
		// fragment must stay attached until it returns.
		str = doGet(myoji, namae, sex);
		handler.sendEmptyMessage(0);
	}

    /**
     * Runs on the thread the fragment was constructed on, after run() has set str. It parses or
     * reports failure, dismisses the progress dialog, then updates the search counter and the
     * review timing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Nothing is drawn or shown while the fragment is hidden or gone; the dialog is still
        	// dismissed below.
        	if(SearchResultFragment.this.isVisible() == true){
				// null, an empty body and the literal text "fail" all count as failure. Anything
				// else is handed to parseJSON, which catches its own errors.
				if(str != null && str.length() != 0 && str.equals("fail") == false){
					parseJSON(str);
				}
				else{
					new AlertDialog.Builder(getActivity())
					.setTitle("お知らせ")
					.setMessage("データが取得できませんでした。電波状況をご確認の上、再度お試しください。")
					.setNeutralButton("OK", null)
					.show();
				}
        	}
			
			// This dismisses whatever dialog the field holds at this moment, visible fragment or
			// not.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

    		// The counter and review state are updated only while the fragment is visible, so a
    		// result that arrives after leaving the screen is not counted.
    		if(SearchResultFragment.this.isVisible() == true){
    			SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = pref.edit();
    			// SEARCH_COUNT starts at 0 when absent and is raised by one for each result
    			// handled here.
    			int searchCount = pref.getInt("SEARCH_COUNT", 0);
    			searchCount++;
				long nowTime = System.currentTimeMillis();
    			// A stored value of 0 means no timestamp yet. The first handled result only
    			// records the current time and asks for no review. After that, a review is
    			// requested once more than 1,209,600,000 ms (14 × 24 × 3600 × 1000) have passed
    			// since the stored time, for example when the stored time is T and now is T +
    			// 1,209,600,001.
    			if(pref.getLong("evalDialogTime", 0) == 0){
    				editor.putLong("evalDialogTime", nowTime);
    				editor.commit();
    			}
    			else if(pref.getLong("evalDialogTime", 0) + 1209600000l < nowTime){
					// 前回から2週間を過ぎたらレビューを依頼する
					ReviewManager manager = ReviewManagerFactory.create(getActivity());
					// The review flow is launched only if the request task succeeds; its
					// completion is ignored. The timestamp below is reset whatever the outcome, so
					// the next attempt comes 14 days later.
					Task<ReviewInfo> request = manager.requestReviewFlow();
					request.addOnCompleteListener(task -> {
						if (task.isSuccessful()) {
							ReviewInfo reviewInfo = task.getResult();
							Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
							flow.addOnCompleteListener(task2 -> {
							});
						}
					});
    				editor.putLong("evalDialogTime", nowTime);
    				editor.commit();
    			}
    			
    			// commit() writes synchronously. The earlier commits in this block each write
    			// separately, and this one stores the incremented counter.
    			editor.putInt("SEARCH_COUNT",searchCount);
    			editor.commit();
    		}
        }
    };
	
	/**
	 * Builds a GET request to the serverUrl resource with myoji, namae and sex, plus email and
	 * hashedPassword only when both are stored. It returns the UTF-8 body on HTTP 200 and null on
	 * any other status or exception.
	 */
	public String doGet(String kanjiMyoji, String namae, String sex) {
		// The host comes from the serverUrl string resource; the encoded query is appended
		// directly after the trailing "?".
		String url = "https://" + getText(R.string.serverUrl) +"/mapp/searchResultJSON.htm?";
		// GETリクエスト送信
		String query = "";
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("myoji",kanjiMyoji));
			params.add(new BasicNameValuePair("namae",namae));
			params.add(new BasicNameValuePair("sex",sex));

		    SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			String email = pref.getString(getText(R.string.email).toString(), "");
			String hashedPassword = pref.getString(getText(R.string.hashedPassword).toString(), "");
			// Both values must be non-empty. If either is missing, neither is sent and the request
			// goes out without them.
			if(email.length() != 0 && hashedPassword.length() != 0){
				params.add(new BasicNameValuePair("email",email));
				params.add(new BasicNameValuePair("hashedPassword",hashedPassword));
			}
			
			//クエリーパラメータをURLエンコードする
			query = URLEncodedUtils.format(params, "UTF-8");
			// URLEncodedUtils.format joins the pairs with "&" and encodes each as UTF-8, so a null
			// value is sent as the bare name.
			HttpGet httpget = new HttpGet(url+query);
			httpget.setHeader("ClientName", "myojiAndroid");
			
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				HttpResponse response = httpClient.execute(httpget);
				// Only status 200 returns a body. Every other status throws, and the catch below
				// turns that into null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} else { 
					throw new Exception("");
				}
			}
			
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Rebuilds the character table, the score texts, the reading line and the yurai list from the
	 * JSON text, and returns the values it read as a map. It needs getActivity() and getView() to
	 * be non-null. Any exception, such as a missing key, stops the work at that point and returns
	 * whatever had been put into the map so far.
	 */
	public Map<String, Object> parseJSON(String str){
		// Keys myojiList and namaeList hold lists of string maps. comment, comment2, commentMen,
		// commentWomen and mark hold strings, and jinkakuResult holds a map; all of these are
		// added only when myoji is non-empty.
		Map<String, Object> wk = new HashMap<String, Object>();
		try{
		    // 画面の絶対的な幅[pixel]と密度を取得
		    DisplayMetrics metrics = new DisplayMetrics();
		    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int displayWidth = metrics.widthPixels;
		    // Sizes are scaled as if the screen were 320 units wide. A 1080-pixel-wide screen
		    // gives 3.375, so the 40-unit character column becomes 135 px and 8-unit padding
		    // becomes 27 px.
		    float pixelPerDp = metrics.widthPixels/ (float)320;
			TableLayout mojiTableLayout = (TableLayout) getView().findViewById(R.id.mojiTableLayout);
			// Clearing first keeps repeated parses, one on each start, from stacking duplicate
			// rows.
			mojiTableLayout.removeAllViews();
			JSONObject json=new JSONObject(str);

			List<Map<String,String>> myojiList = new ArrayList<Map<String,String>>();
			// Each myojiList entry needs kakusu and kanji; a missing key throws and ends the
			// parse.
			JSONArray json_array = json.getJSONArray("myojiList");

			for (int k = 0; k < json_array.length(); k++) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("kakusu", json_array.getJSONObject(k).get("kakusu").toString());
				map.put("kanji", json_array.getJSONObject(k).get("kanji").toString());

				myojiList.add(map);
				// 文字
				TextView textView = new TextView(getActivity());
				textView.setText(json_array.getJSONObject(k).get("kanji").toString());
				textView.setWidth((int)(40 * pixelPerDp));
				textView.setPadding((int)(8 * pixelPerDp), 0, 0, 0);
				textView.setTextSize(17);
				textView.setTextColor(Color.BLACK);
				// myojiList row k gets view id k. The recolor listeners find these views by
				// counting up to myoji.length(), so the row order must follow the characters of
				// myoji.
				textView.setId(k);

				// 画数
				TextView kakusuTextView = new TextView(getActivity());
				kakusuTextView.setPadding(0, 0, (int)(8 * pixelPerDp), 0);
				String workKakusu = "【画数】" + json_array.getJSONObject(k).get("kakusu").toString() + "画";
				kakusuTextView.setText(workKakusu);
				kakusuTextView.setTextColor(Color.BLACK);
				// Viewの配置
				TableRow tr = new TableRow(getActivity());
				tr.addView(textView);
				tr.addView(kakusuTextView);
				tr.setBackgroundResource(R.drawable.underline_texture2);
				mojiTableLayout.addView(tr);

			}
			wk.put("myojiList", myojiList);

			List<Map<String,String>> namaeList = new ArrayList<Map<String,String>>();
			json_array = json.getJSONArray("namaeList");

			for (int k = 0; k < json_array.length(); k++) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("kakusu", json_array.getJSONObject(k).get("kakusu").toString());
				map.put("kanji", json_array.getJSONObject(k).get("kanji").toString());
				map.put("yomi", json_array.getJSONObject(k).get("yomi").toString());
				map.put("bushu", json_array.getJSONObject(k).get("bushu").toString());
				map.put("igi", json_array.getJSONObject(k).get("igi").toString());

				namaeList.add(map);
				// 文字
				TextView textView = new TextView(getActivity());
				textView.setPadding((int)(8 * pixelPerDp), 0, 0, 0);
				textView.setText(json_array.getJSONObject(k).get("kanji").toString());
				textView.setWidth((int)(40 * pixelPerDp));
				textView.setTextSize(17);
				textView.setTextColor(Color.BLACK);
				// namaeList row k gets view id k + 1000, apart from the myoji rows. The second
				// name row is therefore 1001.
				textView.setId(k + 1000);				

				// 画数
				TextView kakusuTextView = new TextView(getActivity());
				String work_kakusu = "【画数】" + json_array.getJSONObject(k).get("kakusu").toString() + "画\n";
				// Each text is built by appending sections in order; "<br/>" becomes a newline.
				// With kakusu 5, yomi "a<br/>b", an empty bushu and igi "x", the result is 【画数】5画,
				// 【読み】a, b, 【意味】x on four lines.
				String work_yomi = work_kakusu + "【読み】" + json_array.getJSONObject(k).get("yomi").toString().replace("<br/>", "\n") + "\n";
				String work_bushu = "";
				// An empty bushu skips its section; the text so far is carried over unchanged.
				if(json_array.getJSONObject(k).get("bushu").toString().length() != 0){
					work_bushu = work_yomi + "【部首】" + json_array.getJSONObject(k).get("bushu").toString().replace("<br/>", "\n");
					work_bushu += "\n";
				}
				else{
					work_bushu = work_yomi;
				}
				String work_igi = "";
				// An empty igi also skips its section. No trailing newline is added after igi.
				if(json_array.getJSONObject(k).get("igi").toString().length() != 0){
					work_igi = work_bushu + "【意味】" + json_array.getJSONObject(k).get("igi").toString().replace("<br/>", "\n");
				}
				else{
					work_igi = work_bushu;
				}
				kakusuTextView.setText(work_igi);
				int pd = (int)(5 * pixelPerDp);
				kakusuTextView.setPadding(0, pd, 0, pd);
				kakusuTextView.setTextColor(Color.BLACK);

				// Viewの配置
				TableRow tr = new TableRow(getActivity());

				tr.addView(textView);
				tr.addView(kakusuTextView);
				tr.setBackgroundResource(R.drawable.underline_texture2);
				mojiTableLayout.addView(tr);

			}
			wk.put("namaeList", namaeList);
			
			// The score texts need myoji. Without it, the else branch hides every score view, the
			// meanButton and linearLayout2.
			if(myoji != null && myoji.length() != 0){
				wk.put("comment", json.get("comment").toString());
				wk.put("comment2", json.get("comment2").toString());
				wk.put("commentMen", json.get("commentMen").toString());
				wk.put("commentWomen", json.get("commentWomen").toString());
				wk.put("mark", json.get("mark").toString());
				
				String tenView = json.get("comment").toString() + "\n";
				tenView += json.get("comment2").toString() + "\n\n";
				
				// The closing line follows sex: "0" appends commentMen, "1" appends commentWomen,
				// and any other value appends a fixed notice.
				if(sex != null && sex.equals("0") == true){
					tenView += "【男の子】" + json.get("commentMen").toString();
				}
				else if(sex != null && sex.equals("1") == true){
					tenView += "【女の子】" + json.get("commentWomen").toString();
				}
				else{
					tenView += "※性別による意味の違いは、トップの「名前診断」から再度診断すると表示できます。";
				}
				
				TextView soukakuLabelText = (TextView) getView().findViewById(R.id.soukakuLabelText);
				soukakuLabelText.setText("総格" + json.get("totalKakusu").toString()+ "の画数の意味");
				TextView soukakuText = (TextView) getView().findViewById(R.id.soukakuText);
				soukakuText.setText(tenView);
				
				Map<String,String> jinkakuResult = new HashMap<String,String>();
				// Reads the upper-case keys KAKUSU, WORKRESULT and LOVERESULT from the nested
				// jinkakuResult object.
				JSONObject obj = json.getJSONObject("jinkakuResult");
				jinkakuResult.put("kakusu", obj.get("KAKUSU").toString());
				jinkakuResult.put("workResult", obj.get("WORKRESULT").toString());
				jinkakuResult.put("loveResult", obj.get("LOVERESULT").toString());
				wk.put("jinkakuResult", jinkakuResult);
				
				TextView jinkakuLabelText = (TextView) getView().findViewById(R.id.jinkakuLabelText);
				jinkakuLabelText.setText("人格" + json.get("jinkaku").toString() + "の意味");
				TextView jinkakuText = (TextView) getView().findViewById(R.id.jinkakuText);
				jinkakuText.setText("【仕事の傾向】" + obj.get("WORKRESULT").toString() + "\n\n【恋愛の傾向】" + obj.get("LOVERESULT").toString());
				
				// tenView is reused here: the three values are joined with their bracket labels
				// and no separator, then set as the sankakuLabelText label.
				tenView = "【天格】" + json.get("tenkaku").toString();
				tenView += "【人格】" + json.get("jinkaku").toString();
				tenView += "【地格】" + json.get("chikaku").toString();
				
				TextView sankakuLabelText = (TextView) getView().findViewById(R.id.sankakuLabelText);
				sankakuLabelText.setText(tenView);
				
				TextView sankakuText = (TextView) getView().findViewById(R.id.sankakuText);
				// inyoMap must be an object with a markAndNotes key; otherwise the parse stops
				// here.
				sankakuText.setText("三格のバランス　" + json.getJSONObject("inyoMap").get("markAndNotes").toString());
				
				TextView kakusuText = (TextView) getView().findViewById(R.id.kakusuText);
				// Five lines of scores, each followed by its mark where the JSON supplies one.
				// tenkaku is shown without a mark.
				tenView = "【総格】" + json.get("totalKakusu").toString() + " " + json.get("mark").toString() + "\n";
				tenView += "【天格】" + json.get("tenkaku").toString();
				tenView += "【人格】" + json.get("jinkaku").toString() + " " + json.get("jinkakuMark").toString();
				tenView += "【地格】" + json.get("chikaku").toString() + " " + json.get("chikakuMark").toString() + "\n";
				tenView += "【外格】" + json.get("gaikaku").toString() + " " + json.get("gaikakuMark").toString();
				kakusuText.setText(tenView);
			}
			else{
				TextView kakusuText = (TextView) getView().findViewById(R.id.kakusuText);
				kakusuText.setVisibility(View.GONE);

				TextView soukakuLabelText = (TextView) getView().findViewById(R.id.soukakuLabelText);
				soukakuLabelText.setVisibility(View.GONE);
				TextView soukakuText = (TextView) getView().findViewById(R.id.soukakuText);
				soukakuText.setVisibility(View.GONE);


				TextView jinkakuLabelText = (TextView) getView().findViewById(R.id.jinkakuLabelText);
				jinkakuLabelText.setVisibility(View.GONE);
				TextView jinkakuText = (TextView) getView().findViewById(R.id.jinkakuText);
				jinkakuText.setVisibility(View.GONE);
				
				TextView sankakuLabelText = (TextView) getView().findViewById(R.id.sankakuLabelText);
				sankakuLabelText.setVisibility(View.GONE);
				TextView sankakuText = (TextView) getView().findViewById(R.id.sankakuText);
				sankakuText.setVisibility(View.GONE);
				
				View button = getView().findViewById(R.id.meanButton);
				button.setVisibility(View.GONE);
				
				View linearLayout2 = getView().findViewById(R.id.linearLayout2);
				linearLayout2.setVisibility(View.GONE);
			}
			// namaeYomi is rebuilt from scratch on each parse. The NAMAEYOMI values are joined
			// with single spaces, so ["A", "B"] becomes "A B".
			JSONArray jarray = json.getJSONArray("namaeYomi");
			namaeYomi = "";
			for(int k = 0; k < jarray.length(); k++){
				if(k != 0){
					namaeYomi += " ";
				}
				namaeYomi += jarray.getJSONObject(k).getString("NAMAEYOMI");
			}
			TextView namaeYomiText = (TextView) getView().findViewById(R.id.namaeYomiText);
			// An empty reading hides the line instead of showing an empty label.
			if(namaeYomi.length() == 0){
				namaeYomiText.setVisibility(View.GONE);
			}
			else{
				namaeYomiText.setText("【名前の読み】" + namaeYomi);
			}
			
			
			jarray = json.getJSONArray("yurai");
			
			TableLayout yuraiTableLayout = (TableLayout) getView().findViewById(R.id.yuraiTableLayout);
			yuraiTableLayout.removeAllViews();
			WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			// Each yurai text column is half of the display width as reported by the Display
			// object.
			int disp_width = disp.getWidth();

			TextView yuraiNotRegistedText = (TextView) getView().findViewById(R.id.yuraiNotRegistedText);

			// An empty array shows the not-registered text and hides the table. A missing key
			// never reaches this check, because getJSONArray throws first.
			if(jarray == null || jarray.length() == 0){
				yuraiNotRegistedText.setVisibility(View.VISIBLE);
				yuraiTableLayout.setVisibility(View.GONE);
			}
			else{
				yuraiNotRegistedText.setVisibility(View.GONE);
				yuraiTableLayout.setVisibility(View.VISIBLE);
			}
			// Each entry is one inflated yurai_list_cell row holding the text, the author
			// information and an optional image.
			for(int k = 0; k < jarray.length(); k++){
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView = inflater.inflate(R.layout.yurai_list_cell, null);

				TextView yuraiTextView = (TextView) rowView.findViewById(R.id.yuraiTextView);
				yuraiTextView.setText(jarray.getJSONObject(k).get("YURAI").toString() + "\n");
				int p = (int)(8 * pixelPerDp);
				yuraiTextView.setPadding(p, 0, p, 0);
				// setId(k) here reuses the small ids given to the myoji rows above.
				yuraiTextView.setWidth(disp_width/2);
				yuraiTextView.setTextSize(10);
				yuraiTextView.setTextColor(Color.BLACK);
				yuraiTextView.setId(k);

                TextView yuraiInfoTextView = (TextView)rowView.findViewById(R.id.yuraiInfoTextView);
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// CREATEDDATE must be epoch milliseconds as a decimal string; Long.parseLong
				// throws on anything else and ends the parse. The date is formatted in the
				// device's default time zone.
				String time = jarray.getJSONObject(k).get("CREATEDDATE").toString();
				yuraiInfoTextView.setText("【投稿日】" + df.format(new Date(Long.parseLong(time))) + "\n"
						+ "【投稿者】" + jarray.getJSONObject(k).get("NICKNAME").toString() + "さん");
				yuraiInfoTextView.setTextSize(10);
				yuraiInfoTextView.setSingleLine(false);
				yuraiInfoTextView.setTextColor(Color.BLACK);
				
				// 60 density-independent pixels converted with the screen density, so density 2.0
				// gives a 120-pixel square.
				int d = (int)(60 * metrics.density);

				String imagePath = jarray.getJSONObject(k).get("IMAGE").toString();
				// An empty IMAGE leaves the cell's image view untouched. A non-empty one is
				// resized to d by d and fitted inside that square.
				if(imagePath != null && imagePath.length() != 0){
					ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
					TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(d,d);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					// Load image from url
					Picasso.get()
							.load("https://" + getText(R.string.serverUrl) +"/images/yurai/" + imagePath)
							.resize(d, d).centerInside()
							.into(imageView);
				}
				// A row becomes tappable for deletion only when the response's top-level userId
				// equals the entry's CREATEDUSERID, compared as strings.
				String id = jarray.getJSONObject(k).get("ID").toString();

				// 自分の投稿はタップで削除できる
				if(json.get("userId").toString().equals(jarray.getJSONObject(k).get("CREATEDUSERID").toString())){
					rowView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Deletion asks for confirmation. Cancelling closes the dialog
									// and sends nothing.
									new AlertDialog.Builder(getActivity())
											.setTitle("削除")
											.setMessage("投稿した由来を削除してもよろしいですか？")
											.setPositiveButton("削除", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													new AsyncTask<Void, Void, Void>(){
														String result;
														@Override
														protected void onPreExecute() {
														}
														@Override
														protected Void doInBackground(Void... params) {
															// This URL takes its scheme from the https string
															// resource, unlike doGet, which writes it inline.
															String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() +"/mapp/deleteYurai.htm?";
															// GETリクエスト送信
															String query = "";
															try {
																SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
																String email = pref.getString(getText(R.string.email).toString(), "");
																String hashedPassword = pref.getString(getText(R.string.hashedPassword).toString(), "");
																// The stored email and hashedPassword are sent even
																// when empty, together with the id of the entry,
																// which was captured when the row was built.
																List<NameValuePair> paramList = new ArrayList<NameValuePair>();
																paramList.add(new BasicNameValuePair("email",email));
																paramList.add(new BasicNameValuePair("hashedPassword",hashedPassword));
																paramList.add(new BasicNameValuePair("id",id));

																//クエリーパラメータをURLエンコードする
																query = URLEncodedUtils.format(paramList, "UTF-8");
																HttpGet httpget = new HttpGet(url+query);
																httpget.setHeader("ClientName", "myojiAndroid");

																try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
																	HttpResponse response = httpClient.execute(httpget);
																	// result stays null on a non-200 status or any
																	// exception, and onPostExecute reports that as a
																	// failure.
																	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
																		result = EntityUtils.toString(response.getEntity(), "UTF-8");
																	} else {
																		throw new Exception("");
																	}
																}

															} catch (Exception e) {
															}
															return null;

														}
														@Override
														protected void onPostExecute(Void dummy) {
															try{
																// Dismisses whatever dialog the shared field holds,
																// if it is still showing.
																if(progressDialog != null && progressDialog.isShowing()){
																	progressDialog.dismiss();
																}
															}catch(Exception e){}
															// Failure is a null or empty body or exactly the
															// JSON text {"result":"fail"}. Any other body counts
															// as success.
															if (result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")) {
																new AlertDialog.Builder(getActivity())
																		.setMessage("削除できませんでした")
																		.setNeutralButton("OK", null)
																		.show();
															}
															else{
																new AlertDialog.Builder(getActivity())
																		.setMessage("削除しました")
																		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				// On success the screen is replaced by a new
																				// instance with the same namae, myoji and sex, so
																				// the list is fetched again without the deleted
																				// entry.
																				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
																				SearchResultFragment searchResultFragment = new SearchResultFragment();
																				Bundle bundle = new Bundle();
																				bundle.putString("namae", namae);
																				if(myoji != null && myoji.length() != 0){
																					bundle.putString("myoji", myoji);
																				}
																				if(sex != null){
																					bundle.putString("sex", sex);
																				}

																				searchResultFragment.setArguments(bundle);

																				fragmentTransaction.replace(R.id.fragment, searchResultFragment, "SearchResultFragment");
																				// The replacement is put on the back stack, so Back
																				// returns to this instance, which still shows the
																				// deleted row.
																				fragmentTransaction.addToBackStack(null);
																				fragmentTransaction.commit();
																			}
																		})
																		.show();
															}
														}
													}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

												}
											})
											.setNegativeButton("キャンセル", null)
											.show();
								}
							});
				}
				yuraiTableLayout.addView(rowView);
				// Called once per row; calling it repeatedly has the same effect as calling it
				// once.
				yuraiTableLayout.setStretchAllColumns(true);
			}
			// The map is returned here on success; the catch falls through to the same return with
			// a partly filled map.
			return wk;
		}catch(Exception e){
			e.printStackTrace();
		}
		return wk;
	}
	

	// お知らせテキストのタップ処理
	View.OnClickListener message3TextViewListener = new View.OnClickListener() {
		// Logs a select_content event with item id Message3 and then opens url3 in a viewing
		// activity. With no url3, the tap does nothing.
		public void onClick(View v) {
			if(url3 != null && url3.length() != 0){

				FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "Message3");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
				params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
				analytics.logEvent("select_content", params);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url3));
				// NEW_TASK together with MULTIPLE_TASK starts the viewer in a separate task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			}
		}
	};

	// メモ追加ボタンの処理
	View.OnClickListener namaeMemoAddButtonListener = new View.OnClickListener() {
		// Saving requires both the stored email and hashedPassword to be non-empty. Otherwise a
		// dialog offers the login and registration screens.
		public void onClick(View v) {
			
			SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			String email = pref.getString(getText(R.string.email).toString(), "");
			String hashedPassword = pref.getString(getText(R.string.hashedPassword).toString(), "");
			
			if(email.length() != 0 && hashedPassword.length() != 0){
				// ボタンを設定
				CharSequence[] items = {"赤ちゃんメモ1人目", "赤ちゃんメモ2人目", "赤ちゃんメモ3人目", "赤ちゃんメモ4人目", "赤ちゃんメモ5人目"};
				// The five list items map to pages 1 to 5 in PageDialogListener; the position is
				// what is used, not the label.
				PageDialogListener pageDialogListener = new PageDialogListener();
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		        dialog.setTitle("メモをどこに保存しますか？");
		        
		        dialog.setItems(items, pageDialogListener).setCancelable(true);
	
		        // ダイアログの生成
		        final AlertDialog alertDialog = dialog.create();
	
		        // ダイアログを表示
		        alertDialog.show();
			} else{
				new AlertDialog.Builder(getActivity())
				.setTitle("検索結果メモ")
				.setMessage("「検索結果メモ」機能を使用するには、赤ちゃん名づけ無料会員登録が必要です。\n登録済みの方は「ログイン画面へ」からログインをお願いします。未登録の方は「新規登録」から登録をお願いします。")
				.setPositiveButton("ログイン画面へ", new NoLoginListener())
				.setNeutralButton("新規登録", new NoLoginListener())
				.setNegativeButton("キャンセル", null)
				.show();
			}
		}
	};

	
	// メモ一覧ボタンの処理
	View.OnClickListener namaeMemoButtonListener = new View.OnClickListener() {
		// Replaces this fragment with NamaeMemoFragment and adds the change to the back stack.
		public void onClick(View v) {
			//  メモに移動
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment, new NamaeMemoFragment(), "NamaeMemoFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			
		}
	};
	
	// 名字の由来ボタンの処理
	View.OnClickListener myojiYuraiButtonListener = new View.OnClickListener() {
		// Reports the tap through buttonLinkClick, then opens the other app if its package is
		// installed or offers the store page if not.
		public void onClick(View v) {
			buttonLinkClick("MyojiYuraiButton");
			
			PackageManager pm = getActivity().getPackageManager();
			//パッケージ名 
			String packageName = "net.myoji_yurai.myojiAndroid";
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// sends control to confirmMarketMyojiAndroid.
			try {
				//パッケージ名のついたアプリの情報を取得 
				pm.getApplicationInfo(packageName, 0);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// With no myoji the intent is replaced by the package's launch intent, so the
				// flags set above apply only to the explicit-component intent in the else branch.
				if(myoji == null || myoji.length() == 0)
				   intent = pm.getLaunchIntentForPackage("net.myoji_yurai.myojiAndroid");
				else{
					// The explicit component receives myoji under the extra name myojiKanji.
					intent.setClassName("net.myoji_yurai.myojiAndroid"
						,"net.myoji_yurai.myojiAndroid.SearchResultActivity");
					intent.putExtra("myojiKanji", myoji);
				}
				startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				confirmMarketMyojiAndroid();
			}
			
			
		}
	};
	
	/**
	 * Asks, using string resources, whether to open the store listing; only the positive answer
	 * starts an activity.
	 */
	private void confirmMarketMyojiAndroid() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle(R.string.myoji_android_not_installed);
		dlg.setMessage(R.string.myoji_android_confirm_goto_market);
		dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A market: URI for the same package opened with ACTION_VIEW.
				Uri uri = Uri.parse("market://details?id=net.myoji_yurai.myojiAndroid");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);
			}
		});
		dlg.setNegativeButton(R.string.no, null);
		dlg.create().show();
	}

	// 御守ボタンの処理
	View.OnClickListener omamoriButtonListener = new View.OnClickListener() {
		// Offers two choices. Position 0 opens HowToUseOmamoriFragment and position 1 opens
		// HowToUseMyojiOmamoriFragment. Cancelling opens nothing.
		public void onClick(View v) {
			// ボタンを設定
			CharSequence[] items = {"パワースポット御守", "名前御守"};
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
	        dialog.setTitle("安産御守を選択");
	        
	        dialog.setItems(items, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						//  パワースポット安産御守に移動
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.fragment, new HowToUseOmamoriFragment(), "HowToUseOmamoriFragment");
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
					else if (which == 1) {
						//  名前安産御守に移動
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						HowToUseMyojiOmamoriFragment howToUseMyojiOmamoriFragment = new HowToUseMyojiOmamoriFragment();
						Bundle bundle = new Bundle();
						// Only namae is passed to the second fragment; myoji and sex are not
						// included.
						bundle.putString("namae", namae);
						howToUseMyojiOmamoriFragment.setArguments(bundle);
						fragmentTransaction.replace(R.id.fragment, howToUseMyojiOmamoriFragment, "HowToUseMyojiOmamoriFragment");
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
	        }).setCancelable(true);
	        // ダイアログの生成
	        final AlertDialog alertDialog = dialog.create();

	        // ダイアログを表示
	        alertDialog.show();
		}
	};

	// プレミアムボタン
	View.OnClickListener premiumButtonListener = new View.OnClickListener() {
		// Replaces this fragment with JoinPremiumFragment and adds the change to the back stack.
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment, new JoinPremiumFragment(), "JoinPremiumFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	};

	
	// 総画ボタンの処理
	View.OnClickListener soukakuButtonListener = new View.OnClickListener() {
		// Colours every myoji row, with ids 0 up to myoji.length() - 1, and every namae row, with
		// ids from 1000, red.
		public void onClick(View v) {
			if(myoji != null && myoji.length() != 0){
				// Only views that exist are recoloured. If the response had fewer rows than the
				// string has characters, the extra ids are skipped.
				for(int k = 0; k < myoji.length(); k++){
					TextView textView = (TextView) getView().findViewById(k);
					if(textView != null){
						textView.setTextColor(Color.RED);
					}
				}
			}
			for(int k = 0; k < namae.length(); k++){
				TextView textView = (TextView) getView().findViewById(k + 1000);
				if(textView != null){
					textView.setTextColor(Color.RED);
				}
			}

		}
	};
	
	// 天格ボタンの処理
	View.OnClickListener tenkakuButtonListener = new View.OnClickListener() {
		// Myoji rows red and namae rows black. For a myoji of 2 characters and a namae of 2
		// characters, ids 0 and 1 turn red and ids 1000 and 1001 turn black.
		public void onClick(View v) {
			if(myoji != null && myoji.length() != 0){
				for(int k = 0; k < myoji.length(); k++){
					TextView textView = (TextView) getView().findViewById(k);
					if(textView != null){
						textView.setTextColor(Color.RED);
					}
				}
			}
			for(int k = 0; k < namae.length(); k++){
				TextView textView = (TextView) getView().findViewById(k + 1000);
				if(textView != null){
					textView.setTextColor(Color.BLACK);
				}
			}
			
		}
	};
	
	// 人格ボタンの処理
	View.OnClickListener jinkakuButtonListener = new View.OnClickListener() {
		// Exactly two rows turn red: the last myoji row and the first namae row. Every other row
		// turns black.
		public void onClick(View v) {
			if(myoji != null && myoji.length() != 0){
				for(int k = 0; k < myoji.length(); k++){
					TextView textView = (TextView) getView().findViewById(k);
					// With a myoji of 3 characters, only id 2 is red and ids 0 and 1 are black.
					if(k == myoji.length() - 1){
						if(textView != null){
							textView.setTextColor(Color.RED);
						}
					}
					else{
						if(textView != null){
							textView.setTextColor(Color.BLACK);
						}
					}
				}
			}
			for(int k = 0; k < namae.length(); k++){
				TextView textView = (TextView) getView().findViewById(k + 1000);
				// Only id 1000 turns red; later namae rows turn black.
				if(k == 0){
					if(textView != null){
						textView.setTextColor(Color.RED);
					}
				}
				else{
					if(textView != null){
						textView.setTextColor(Color.BLACK);
					}
				}
			}
			
		}
	};
	
	// 地格ボタンの処理
	View.OnClickListener chikakuButtonListener = new View.OnClickListener() {
		// The inverse of the tenkaku colouring: myoji rows black and namae rows red.
		public void onClick(View v) {
			if(myoji != null && myoji.length() != 0){
				for(int k = 0; k < myoji.length(); k++){
					TextView textView = (TextView) getView().findViewById(k);
					if(textView != null){
						textView.setTextColor(Color.BLACK);
					}
				}
			}
			for(int k = 0; k < namae.length(); k++){
				TextView textView = (TextView) getView().findViewById(k + 1000);
				if(textView != null){
					textView.setTextColor(Color.RED);
				}
			}
			
		}
	};
	
	// 画数の意味ボタンの処理
	View.OnClickListener meanButtonListener = new View.OnClickListener() {
		// Replaces this fragment with HowToUseKakuFragment and adds the change to the back stack.
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment, new HowToUseKakuFragment(), "HowToUseKakuFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	};
	
	// 名前の由来を書き込むボタンの処理
	View.OnClickListener postYuraiButtonListener = new View.OnClickListener() {
		// Posting needs the same stored email and hashedPassword as memo saving. Without them, the
		// same login or registration dialog is shown.
		public void onClick(View v) {
						
			SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			String email = pref.getString(getText(R.string.email).toString(), "");
			String hashedPassword = pref.getString(getText(R.string.hashedPassword).toString(), "");
			
			if(email.length() != 0 && hashedPassword.length() != 0){
				//  書き込むページに移動する
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				PostYuraiFragment postYuraiFragment = new PostYuraiFragment();
			    Bundle bundle = new Bundle();
			    bundle.putString("namae", namae);
			    if(myoji != null && myoji.length() != 0){
			    	bundle.putString("myoji", myoji);
			    }
			    if(sex != null && sex.length() != 0){
			    	bundle.putString("sex",sex);
			    }
			    // yomi is passed only after parseJSON has filled namaeYomi, so a tap before the
			    // response arrives omits it.
			    if(namaeYomi != null && namaeYomi.length() != 0){
			    	bundle.putString("yomi", namaeYomi);
			    }
			    postYuraiFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment, postYuraiFragment, "PostYuraiFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else{
				new AlertDialog.Builder(getActivity())
				.setTitle("由来を書き込む")
				.setMessage("「由来を書き込む」機能を使用するには、赤ちゃん名づけ無料会員登録が必要です。\n登録済みの方は「ログイン画面へ」からログインをお願いします。未登録の方は「新規登録」から登録をお願いします。")
				.setPositiveButton("ログイン画面へ", new NoLoginListener())
				.setNeutralButton("新規登録", new NoLoginListener())
				.setNegativeButton("キャンセル", null)
				.show();
			} 
		}
	};
	
	// メモ保存先の選択ダイアログのリスナー
	public class PageDialogListener implements DialogInterface.OnClickListener {
		/**
		 * Turns the chosen list position into a memo page and saves the current query there on a
		 * pool task, showing a new progress dialog meanwhile.
		 */
		public void onClick(DialogInterface dialog, int which)
		{
			// Positions are zero-based and pages are one-based: the third item, which = 2, saves
			// to page 3.
			final int page = which + 1;
			new AsyncTask<Void, Void, Void>(){
				String result = "";
				@Override
				protected void onPreExecute() {
					// Assigning a new dialog here replaces the field's previous dialog; later
					// dismiss calls reach only this new one.
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setTitle("通信中");
					progressDialog.setMessage("データ取得中・・・");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				}
				@Override
				protected Void doInBackground(Void... params) {
					// doAdd returns null on any failure; null and any body other than "success"
					// take the failure branch.
					result = doAdd(page);
					return null;
				}
				@Override
				protected void onPostExecute(Void dummy) {
					try{
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}catch(Exception e){}
					// Only the exact body "success" counts as saved.
					if("success".equals(result)){
			            new AlertDialog.Builder(getActivity())
			            .setTitle("メモ保存完了")
			            .setMessage("メモを保存しました")
			            .setNeutralButton("OK", null)
			            .show();
					}
					else{
			            new AlertDialog.Builder(getActivity())
			            .setTitle("お知らせ")
			            .setMessage("メモを保存できませんでした。\nトップの「名前診断」から診断すると、保存できるようになります。")
			            .setNeutralButton("OK", null)
			            .show();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	// 「占い解析」ボタンの処理
	View.OnClickListener knowledgeButtonListener = new View.OnClickListener() {
		// Replaces this fragment with KnowledgeFragment and adds the change to the back stack.
		public void onClick(View v) {
			//  占い解析ページに移動する
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment, new KnowledgeFragment(), "KnowledgeFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			
		}
	};
	
	/**
	 * One listener serves both buttons of the login-required dialogs; the button pressed is told
	 * apart by the which value.
	 */
	public class NoLoginListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which)
		{
			FragmentTransaction fragmentTransaction;
			// Positive opens PreferenceFragment, neutral opens UserRegistSelectFragment, and
			// negative does nothing.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				//  ログイン画面へ
				fragmentTransaction = getFragmentManager().beginTransaction();
		    	fragmentTransaction.replace(R.id.fragment, new PreferenceFragment(), "PreferenceFragment");
		    	fragmentTransaction.addToBackStack(null);
		    	fragmentTransaction.commit();       
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				//  新規登録へ
				fragmentTransaction = getFragmentManager().beginTransaction();
		    	fragmentTransaction.replace(R.id.fragment, new UserRegistSelectFragment(), "UserRegistSelectFragment");
		    	fragmentTransaction.addToBackStack(null);
		    	fragmentTransaction.commit();       
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}	

	/**
	 * The type of mListener, which onDetach sets to null.
	 */
	public interface OnFragmentInteractionListener {
	    void onFragmentInteraction(Uri uri);
	}
	
	
	/**
	 * 保存の処理
	 */
	public String doAdd(int page)  {

		// Saves the current myoji, namae and sex to the given page through a GET request that
		// carries the stored email and hashedPassword, even when they are empty. It returns the
		// UTF-8 body on HTTP 200 and null otherwise.
		String url = "https://" + getText(R.string.serverUrl) +"/mapp/addNamaeMemo.htm?";
		// GETリクエスト送信
		String query = "";
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The myoji parameter is named myojiKanji here, unlike the myoji parameter used in
			// doGet.
			params.add(new BasicNameValuePair("myojiKanji",myoji));
			params.add(new BasicNameValuePair("namae",namae));
			params.add(new BasicNameValuePair("sex",sex));
			params.add(new BasicNameValuePair("page",Integer.toString(page)));
			
			SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			params.add(new BasicNameValuePair("email",pref.getString(getText(R.string.email).toString(), "")));
			params.add(new BasicNameValuePair("hashedPassword",pref.getString(getText(R.string.hashedPassword).toString(), "")));

			//クエリーパラメータをURLエンコードする
			query = URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpget = new HttpGet(url+query);
			httpget.setHeader("ClientName", "myojiAndroid");

			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				HttpResponse response = httpClient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} else { 
					throw new Exception("");
				}
			}
			
		} catch (Exception e) {
			return null;
		}
	}
	
	//リンクボタン
	void getButtonLink() { 
		// Fetches one page and fills up to eight slots from it. Slots 1, 2 and 4 to 8 are text
		// buttons that appear when their message is non-empty, and slot 3 is an image banner that
		// appears when its image is non-empty.
		new AsyncTask<Void, Void, Void>() {
			// The per-slot strings are fields of the task because doInBackground writes them and
			// onPostExecute reads them.
			String result;
			String outerLink1message;
			String outerLink1image;
			String outerLink1analytics;
			String outerLink1url;
			String outerLink2message;
			String outerLink2image;
			String outerLink2analytics;
			String outerLink2url;
			String outerLink3message;
			String outerLink3image;
			String outerLink3analytics;
			String outerLink3url;
			String outerLink4message;
			String outerLink4image;
			String outerLink4analytics;
			String outerLink4url;
			String outerLink5message;
			String outerLink5image;
			String outerLink5analytics;
			String outerLink5url;
			String outerLink6message;
			String outerLink6image;
			String outerLink6analytics;
			String outerLink6url;
			String outerLink7message;
			String outerLink7image;
			String outerLink7analytics;
			String outerLink7url;
			String outerLink8message;
			String outerLink8image;
			String outerLink8analytics;
			String outerLink8url;
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Any failure, including a non-200 status, leaves every slot field null, so
				// onPostExecute shows no slot at all.
				try {
					// GETリクエスト送信
					HttpGet httpget = new HttpGet("https://www.app-publisher.example/android/namaeAndroid/buttonLink.html");
					HttpClient hc = HttpClients.createDefault();
					HttpResponse response = hc.execute(httpget);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new Exception("");
					}

					result = EntityUtils.toString(response.getEntity(), "UTF-8");
					Document doc = Jsoup.parse(result);
					// Only div elements whose id matches one of the 32 names are kept, and a
					// repeated id overwrites the earlier value.
					Elements elements = doc.select("div");

					if(elements.size() != 0){
						for(Element ele: elements){
							if(ele.id().equals("outerLink1message")){
								outerLink1message = ele.text();
							}
							else if(ele.id().equals("outerLink1image")){
								outerLink1image = ele.text();
							}
							else if(ele.id().equals("outerLink1analytics")){
								outerLink1analytics = ele.text();
							}
							else if(ele.id().equals("outerLink1url")){
								outerLink1url = ele.text();
							}
							else if(ele.id().equals("outerLink2message")){
								outerLink2message = ele.text();
							}
							else if(ele.id().equals("outerLink2image")){
								outerLink2image = ele.text();
							}
							else if(ele.id().equals("outerLink2analytics")){
								outerLink2analytics = ele.text();
							}
							else if(ele.id().equals("outerLink2url")){
								outerLink2url = ele.text();
							}
							else if(ele.id().equals("outerLink3message")){
								outerLink3message = ele.text();
							}
							else if(ele.id().equals("outerLink3image")){
								outerLink3image = ele.text();
							}
							else if(ele.id().equals("outerLink3analytics")){
								outerLink3analytics = ele.text();
							}
							else if(ele.id().equals("outerLink3url")){
								outerLink3url = ele.text();
							}
							else if(ele.id().equals("outerLink4message")){
								outerLink4message = ele.text();
							}
							else if(ele.id().equals("outerLink4image")){
								outerLink4image = ele.text();
							}
							else if(ele.id().equals("outerLink4analytics")){
								outerLink4analytics = ele.text();
							}
							else if(ele.id().equals("outerLink4url")){
								outerLink4url = ele.text();
							}
							else if(ele.id().equals("outerLink5message")){
								outerLink5message = ele.text();
							}
							else if(ele.id().equals("outerLink5image")){
								outerLink5image = ele.text();
							}
							else if(ele.id().equals("outerLink5analytics")){
								outerLink5analytics = ele.text();
							}
							else if(ele.id().equals("outerLink5url")){
								outerLink5url = ele.text();
							}
							else if(ele.id().equals("outerLink6message")){
								outerLink6message = ele.text();
							}
							else if(ele.id().equals("outerLink6image")){
								outerLink6image = ele.text();
							}
							else if(ele.id().equals("outerLink6analytics")){
								outerLink6analytics = ele.text();
							}
							else if(ele.id().equals("outerLink6url")){
								outerLink6url = ele.text();
							}
							else if(ele.id().equals("outerLink7message")){
								outerLink7message = ele.text();
							}
							else if(ele.id().equals("outerLink7image")){
								outerLink7image = ele.text();
							}
							else if(ele.id().equals("outerLink7analytics")){
								outerLink7analytics = ele.text();
							}
							else if(ele.id().equals("outerLink7url")){
								outerLink7url = ele.text();
							}
							else if(ele.id().equals("outerLink8message")){
								outerLink8message = ele.text();
							}
							else if(ele.id().equals("outerLink8image")){
								outerLink8image = ele.text();
							}
							else if(ele.id().equals("outerLink8analytics")){
								outerLink8analytics = ele.text();
							}
							else if(ele.id().equals("outerLink8url")){
								outerLink8url = ele.text();
							}
						}
					}

				} catch (Exception e) {
				}
				return  null;
			}

			@Override
			protected void onPostExecute(Void dummy) {
				try{
					// The task may finish after the fragment has detached. With no activity, no
					// view is touched.
					if(getActivity() == null || getActivity().getApplication() == null){
						return;
					}
					// Each text slot follows the same steps: show the button, set its text, add a
					// left image or the default right drawable, and attach a tap handler only when
					// a URL is present.
					if(outerLink1message != null && outerLink1message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink1Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink1message);
						
						// When an image URL exists, getImageAsync later sets it as the left
						// drawable and also sets new_image on the right; without one, only
						// new_image is shown on the right.
						if(outerLink1image != null && outerLink1image.length() != 0){
							getImageAsync(outerLink1image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}
						
						// Without a URL the button is visible but has no click handler.
						if(outerLink1url != null && outerLink1url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// A non-empty analytics name is reported both to the server
									// through buttonLinkClick and to Firebase under the ButtonLink
									// category; then the URL is opened whether or not it was
									// reported.
									if(outerLink1analytics != null && outerLink1analytics.length() != 0){
										buttonLinkClick(outerLink1analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink1analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink1url));
									startActivity(intent);
								}
							});
						}
						
					}
					
					// Slot 2 follows the same steps as slot 1, using the outerLink2Button view.
					if(outerLink2message != null && outerLink2message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink2Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink2message);
						
						if(outerLink2image != null && outerLink2image.length() != 0){
							getImageAsync(outerLink2image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}

						if(outerLink2url != null && outerLink2url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink2analytics != null && outerLink2analytics.length() != 0){
										buttonLinkClick(outerLink2analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink2analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink2url));
									startActivity(intent);
								}
							});
						}
					}

					// The banner needs only an image. Its visibility does not depend on
					// outerLink3message.
					if(outerLink3image != null && outerLink3image.length() != 0){
						ImageButton button = (ImageButton) getView().findViewById(R.id.banner1Button);
						button.setVisibility(View.VISIBLE);
						// A name ending in ".gif" is loaded with Glide and the others are decoded
						// by getImageAsync. The check is case-sensitive, so ".GIF" goes to
						// getImageAsync.
						if(outerLink3image.endsWith(".gif"))
							Glide.with(getActivity()).load(outerLink3image).into(button);
						else
							getImageAsync(outerLink3image, button);
						
						if(outerLink3url != null && outerLink3url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink3analytics != null && outerLink3analytics.length() != 0){
										buttonLinkClick(outerLink3analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink3analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink3url));
									startActivity(intent);
								}
							});
						}
					}

					// Slots 4 to 8 follow the same steps as slot 1, each using its own
					// outerLinkNButton view.
					if(outerLink4message != null && outerLink4message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink4Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink4message);
						
						if(outerLink4image != null && outerLink4image.length() != 0){
							getImageAsync(outerLink4image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}
						
						if(outerLink4url != null && outerLink4url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink4analytics != null && outerLink4analytics.length() != 0){

										buttonLinkClick(outerLink4analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink4analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink4url));
									startActivity(intent);
								}
							});
						}
						
					}


					// Same steps as slot 1, using outerLink5Button.
					if(outerLink5message != null && outerLink5message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink5Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink5message);
						
						if(outerLink5image != null && outerLink5image.length() != 0){
							getImageAsync(outerLink5image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}
						
						if(outerLink5url != null && outerLink5url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink5analytics != null && outerLink5analytics.length() != 0){
										buttonLinkClick(outerLink5analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink5analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink5url));
									startActivity(intent);
								}
							});
						}
						
					}

					// Same steps as slot 1, using outerLink6Button.
					if(outerLink6message != null && outerLink6message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink6Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink6message);
						
						if(outerLink6image != null && outerLink6image.length() != 0){
							getImageAsync(outerLink6image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}
						
						if(outerLink6url != null && outerLink6url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink6analytics != null && outerLink6analytics.length() != 0){
										buttonLinkClick(outerLink6analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink6analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink6url));
									startActivity(intent);
								}
							});
						}
						
					}

					// Same steps as slot 1, using outerLink7Button.
					if(outerLink7message != null && outerLink7message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink7Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink7message);
						
						if(outerLink7image != null && outerLink7image.length() != 0){
							getImageAsync(outerLink7image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}
						
						if(outerLink7url != null && outerLink7url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink7analytics != null && outerLink7analytics.length() != 0){

										buttonLinkClick(outerLink7analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink7analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink7url));
									startActivity(intent);
								}
							});
						}
						
					}


					// Same steps as slot 1, using outerLink8Button.
					if(outerLink8message != null && outerLink8message.length() != 0){
						FontFitTextViewWithImage button = (FontFitTextViewWithImage) getView().findViewById(R.id.outerLink8Button);
						button.setVisibility(View.VISIBLE);
						button.setText(outerLink8message);
						
						if(outerLink8image != null && outerLink8image.length() != 0){
							getImageAsync(outerLink8image, button);
						}
						else{
							button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_image), null);
						}
						
						if(outerLink8url != null && outerLink8url.length() != 0){
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(outerLink8analytics != null && outerLink8analytics.length() != 0){
										buttonLinkClick(outerLink8analytics);

										FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle params = new Bundle();
										params.putString(FirebaseAnalytics.Param.ITEM_ID, outerLink8analytics);
										params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ButtonLink");
										analytics.logEvent("select_content", params);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outerLink8url));
									startActivity(intent);
								}
							});
						}
						
					}
				}catch(Exception e){e.printStackTrace();}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	/**
	 * Downloads and decodes the image on a pool thread, then sets it as the left drawable of the
	 * button, with new_image kept on the right.
	 */
	public void getImageAsync (final String url, final FontFitTextViewWithImage btn) {
	    new AsyncTask<String, Integer, Bitmap>() {
	      @Override
	      protected void onPreExecute() {
	      }
	      @Override
	      protected Bitmap doInBackground(String... ary){

	          try {
	            // ネットワーク通信
	            try (InputStream is = new URL(url).openStream()) {
		            // decodeStream returns null for data it cannot decode; setDensity then throws,
		            // and the catch returns null.
		            Bitmap bmp = BitmapFactory.decodeStream(is);
		            DisplayMetrics metrics = new DisplayMetrics();
		    	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    	    // The bitmap density is the screen's horizontal dpi truncated to an int.
		    	    // BitmapDrawable scales by the screen density divided by the bitmap density,
		    	    // so a 200-pixel image with xdpi 400 on a 480-dpi screen is drawn 240 pixels
		    	    // wide.
		    	    bmp.setDensity((int)metrics.xdpi);
		            return bmp; 
	            }
	          }
	          catch (Exception e) {
		          return null;
	          }
	      }

	      @Override
	      protected void onPostExecute(Bitmap bmp) {
	    	  try{
		    	  // Runs on the UI thread; an exception here, for example after detaching, is only
		    	  // printed.
		    	  btn.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bmp), null, getResources().getDrawable(R.drawable.new_image), null);
	    	
	    	  }catch(Exception e){
	    		  e.printStackTrace();
	    	  }
	      }

	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	/**
	 * The same download as above for the banner. It sets the decoded bitmap and makes the button
	 * visible, without changing the bitmap's density.
	 */
	public void getImageAsync (final String url, final ImageButton btn) {
	    new AsyncTask<String, Integer, Bitmap>() {
	      @Override
	      protected void onPreExecute() {
	      }
	      @Override
	      protected Bitmap doInBackground(String... ary){

	          try {
	        	  // ネットワーク通信
	              try (InputStream is = new URL(url).openStream()) {
		              // The stream is closed by try-with-resources whether decoding succeeds or
		              // not.
		              return BitmapFactory.decodeStream(is);
	              }
	          }
	          catch (Exception e) {
		          return null;
	          }
	      }

	      @Override
	      protected void onPostExecute(Bitmap bmp) {
	    	  try{
		          // A null bitmap from a failed download is passed to setImageBitmap unchanged.
		          btn.setImageBitmap(bmp);
		          btn.setVisibility(View.VISIBLE);
	    	  }catch(Exception e){
	    		  e.printStackTrace();
	    	  }
	      }

	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	
   	/**
   	 * Reports a tap on the named link to the server on a pool thread and returns false at once,
   	 * without waiting for the request.
   	 */
   	public boolean buttonLinkClick(final String buttonName){
		new AsyncTask<Void, Void, Void>(){
			String result = "";
			// The Calendar is created with the task, so the reported date is the day of the tap,
			// not the day the request finally runs.
			Calendar cal = Calendar.getInstance();
			@Override
	    	protected void onPreExecute() {
	            
	    	}
			@Override
			protected Void doInBackground(Void... params) {
				
				//通信エラー、通信不可を想定
				ConnectivityManager cm = (ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if ( ni == null || !ni.isConnected() ) {
					return null;
				} else {
					// Calendar.MONTH is zero-based, hence the + 1. Month index 2 and day 5 produce
					// "3-5" after the year and a hyphen, with no zero padding.
					result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) );
				}
				return null;
			}
			@Override
			//解析結果処理
			protected void onPostExecute(Void dummy) {
				if(result != null){
					result.equals("success");
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

		// The return value is fixed; it reflects neither the connectivity check nor the server
		// reply.
		return false;
   	}
   	
   	/**
   	 * アクセスログの作成処理
   	 */
   	public String buttonLinkAccessUpdate(String buttonName, String accessDate)  {

   		// Sends appName, buttonName and accessDate as a GET query with the same ClientName header
   		// as the other requests. It returns the UTF-8 body on HTTP 200 and null on any other
   		// status or exception.
   		String url = "https://" + getText(R.string.serverUrl) +"/mapp/buttonLinkAccessUpdate.htm?";
   		// GETリクエスト送信
   		String query = "";

   		try {
   			List<NameValuePair> params = new ArrayList<NameValuePair>();

				// appName is fixed, so every click reported from this screen carries the same app
				// value.
				params.add(new BasicNameValuePair("appName","namaeAndroid"));
				params.add(new BasicNameValuePair("buttonName",buttonName));
				params.add(new BasicNameValuePair("accessDate",accessDate));


   			//クエリーパラメータをURLエンコードする
   			query = URLEncodedUtils.format(params, "UTF-8");
   			HttpGet httpget = new HttpGet(url+query);
   			httpget.setHeader("ClientName", "myojiAndroid");

   			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
   				HttpResponse response = httpClient.execute(httpget);
	   			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	   				return EntityUtils.toString(response.getEntity(), "UTF-8");
	   			} else { 
	   				throw new Exception("");
	   			}
   			}

   		} catch (Exception e) {
   			return null;
   		}
   	}

	/**
	 * Binds the ad's headline, body and call-to-action text into the inflated native_ad_list view
	 * and registers each view as its asset. setNativeAd is called only after every asset view has
	 * been assigned.
	 */
	private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
		// Locate the view that will hold the media and set its MediaContent.
		MediaView mediaView = adView.findViewById(R.id.mediaView);
		adView.setMediaView(mediaView);

		// Set other ad assets.
		TextView headlineTextView = adView.findViewById(R.id.headlineTextView);
		headlineTextView.setText(nativeAd.getHeadline());
		adView.setHeadlineView(headlineTextView);

		TextView bodyTextView = adView.findViewById(R.id.bodyTextView);
		bodyTextView.setText(nativeAd.getBody());
		adView.setBodyView(bodyTextView);

		Button button = adView.findViewById(R.id.button);
		button.setText(nativeAd.getCallToAction());
		// The call-to-action button takes the ad's action text, and registering it lets the ad
		// view handle taps on it.
		adView.setCallToActionView(button);

		// Register the native ad with its view.
		adView.setNativeAd(nativeAd);
	}

	/**
	 * WebViewClient that keeps navigation inside the same WebView.
	 */
	private class CustomBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true means the WebView handles the navigation
			// itself instead of handing the link to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
