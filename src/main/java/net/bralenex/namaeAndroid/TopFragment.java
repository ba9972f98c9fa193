/*
 * Builds the app's home screen: it inflates the top layout, refills two search forms from saved
 * preferences, and wires a grid of image buttons that either swap another fragment into the
 * R.id.fragment container with a back-stack entry or launch a separate installed app, offering a
 * store prompt when that app is missing. onStart fires background tasks on the thread pool that
 * download small HTML pages, copy div elements into fields by id, and then, back on the main
 * thread and after an isAdded check, show scrolling notices, per-button badges, a one-time popup
 * and, for non-premium users, randomly chosen image banners. onResume and onPause replace the
 * activity's banner ad view with a freshly built one unless the user is premium. Sex choices,
 * detail filters and downloaded values live in instance fields shared between these handlers.
 */
package net.bralenex.namaeAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.myoji_yurai.util.string.StringUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The hosting activity must be a TemplateActivity whose application object is a
 * NamaeAndroidApplication, because onResume, onPause and onStart cast to both without checking.
 */
public class TopFragment extends TemplateFragment {
	private OnFragmentInteractionListener mListener;

	public TopFragment() {
	}

	/**
	 * Text and link for the first scrolling notice, filled from the div ids "message" and "url" by
	 * the onStart task; an empty message hides the notice and an empty url makes taps on it do
	 * nothing.
	 */
	String message = "";
	String url = "";
	/**
	 * Text and link for the second notice, from the div ids "message2" and "url2"; unlike the
	 * first, it has no surrounding frame layout to show or hide.
	 */
	String message2 = "";
	String url2 = "";
	/**
	 * Badge codes for the home buttons, read from the div ids sign01 to sign21; the onStart post
	 * step maps "1", "2" and "3" to the new, update and recommend drawables on signImageView01 to
	 * signImageView21, and leaves the image view as it was for other values, including the initial
	 * empty string.
	 */
	String sign01 = "";
	String sign02 = "";
	String sign03 = "";
	String sign04 = "";
	String sign05 = "";
	String sign06 = "";
	String sign07 = "";
	String sign08 = "";
	String sign09 = "";
	String sign10 = "";
	String sign11 = "";
	String sign12 = "";
	String sign13 = "";
	String sign14 = "";
	String sign15 = "";
	String sign16 = "";
	String sign17 = "";
	String sign18 = "";
	String sign19 = "";
	String sign20 = "";
	String sign21 = "";
	
	/**
	 * Labels for the genre spinner in the detail dialog; genre stores the selected position and is
	 * sent on as an int, so the meaning of a position depends on this order. Position 0 is skipped
	 * when the summary text is built.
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
			"信頼感･正義感･リーダー･世界で活躍",
			"希望・未来・自由",
			"豊さ・幸福・運が強い",
			"勇気・努力・スポーツ",
			"和風",
			"春",
			"夏",
			"秋",
			"冬",
			"自然",
			"植物",
			"芸術(色・香り・音・音楽)",
			"海・川",
			"山・大地",
			"空・宇宙",
			"宝石・鉱物"	
			};
	/**
	 * Labels for the name-length spinner; wordCount stores the position, so position 1 stands for
	 * "1", and position 0 is skipped in the summary text.
	 */
	private String[] wordCountStrings = {
			"指定なし",
			"1",
			"2",
			"3"
			};
	/**
	 * Detail filters chosen in the dialog opened by detailListener; they are held only by this
	 * instance and passed to the suitable-name search, starting as position 0, position 0 and two
	 * empty strings.
	 */
	int genre = 0;
	int wordCount = 0;
	String character = "";
	String yomi = "";
	/**
	 * Selected sex for the first and second search form, "0" from the boy buttons and "1" from the
	 * girl buttons; both are seeded from the saved "sex" preference in onCreateView and saved
	 * again by the search that uses them.
	 */
	String sex1 = "0";
	String sex2 = "0";
	
	/**
	 * Popup id, image address and link address from the popup page; the id is compared with the
	 * saved "lastPopupId" to decide whether the popup appears.
	 */
	String popupId = "";
	String popupImageUrl = "";
	String popupLinkUrl = "";
	/**
	 * Indexes picked at random into the two banner lists by getButtonLink; they are fields because
	 * the banners' click listeners read them at tap time.
	 */
	int rand = 0;
	int rand2 = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout, restores saved input and attaches listeners; network work is left to
	 * onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching it here as well would give the view a parent before the
		// framework tries to add it.
		View v = inflater.inflate(R.layout.top, container, false);

		// Both surname boxes read the same "myoji" key, so a surname saved by either search
		// appears in both forms next time; the given-name box reads "namae", which only
		// search2Listener writes.
		SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
		((EditText)v.findViewById(R.id.myojiText)).setText(prefs.getString("myoji", ""));
		((EditText)v.findViewById(R.id.myoji2Text)).setText(prefs.getString("myoji", ""));
		((EditText)v.findViewById(R.id.namae2Text)).setText(prefs.getString("namae", ""));
		// An empty saved sex keeps the initial "0" in both fields; a non-empty value is copied
		// into both, and only "1" switches both button pairs to the girl-selected drawables, so
		// other values leave the layout's initial backgrounds.
		if (prefs.getString("sex", "").length() != 0) {
			this.sex1 = prefs.getString("sex", "");
			this.sex2 = prefs.getString("sex", "");
			if (prefs.getString("sex", "").equals("1")) {
				((Button)v.findViewById(R.id.boyButton)).setBackgroundResource(R.drawable.boy_unselected);
				((Button)v.findViewById(R.id.girlButton)).setBackgroundResource(R.drawable.girl_selected);

				((Button)v.findViewById(R.id.boy2Button)).setBackgroundResource(R.drawable.boy_unselected);
				((Button)v.findViewById(R.id.girl2Button)).setBackgroundResource(R.drawable.girl_selected);
			}
		}

		((Button)v.findViewById(R.id.detailButton)).setOnClickListener(detailListener);
		((Button)v.findViewById(R.id.searchButton)).setOnClickListener(searchListener);
		((Button)v.findViewById(R.id.search2Button)).setOnClickListener(search2Listener);
		((Button)v.findViewById(R.id.boyButton)).setOnClickListener(new OnClickListener() {
			// Selecting a sex updates the field and the button pair's drawables; it reaches
			// preferences only when the matching search button is pressed. The buttons are looked
			// up through getView() rather than the captured v.
			public void onClick(View view) {
				sex1 = "0";
				((Button)getView().findViewById(R.id.boyButton)).setBackgroundResource(R.drawable.boy_selected);
				((Button)getView().findViewById(R.id.girlButton)).setBackgroundResource(R.drawable.girl_unselected);
			}
		});
		((Button)v.findViewById(R.id.girlButton)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				sex1 = "1";
				((Button)getView().findViewById(R.id.boyButton)).setBackgroundResource(R.drawable.boy_unselected);
				((Button)getView().findViewById(R.id.girlButton)).setBackgroundResource(R.drawable.girl_selected);
			}
		});
		((Button)v.findViewById(R.id.boy2Button)).setOnClickListener(new OnClickListener() {
			// This pair drives sex2 alone, so the two forms can hold different sex choices at the
			// same time.
			public void onClick(View view) {
				sex2 = "0";
				((Button)getView().findViewById(R.id.boy2Button)).setBackgroundResource(R.drawable.boy_selected);
				((Button)getView().findViewById(R.id.girl2Button)).setBackgroundResource(R.drawable.girl_unselected);
			}
		});
		((Button)v.findViewById(R.id.girl2Button)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				sex2 = "1";
				((Button)getView().findViewById(R.id.boy2Button)).setBackgroundResource(R.drawable.boy_unselected);
				((Button)getView().findViewById(R.id.girl2Button)).setBackgroundResource(R.drawable.girl_selected);
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton01)).setOnClickListener(new OnClickListener() {
			// The soft keyboard is hidden first, using the tapped view's window token, so it does
			// not cover the dialog or the next screen.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// The position in this array is the which value given to the item listener: 0
				// opens the daily ranking and 1 the monthly ranking.
				final CharSequence[] items = {"日別ランキング", "月間ランキング"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("ランキング").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// replace swaps this fragment out of the R.id.fragment container and
						// addToBackStack(null) lets the back key return here; commit schedules the
						// change instead of running it immediately.
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						if (which == 0) {
							fragmentTransaction.replace(R.id.fragment, new AccessDailyFragment(), "AccessDailyFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						} else if (which == 1) {
							fragmentTransaction.replace(R.id.fragment, new AccessMonthlyFragment(), "AccessMonthlyFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						}
					}
				}).setCancelable(true);
				builder.show();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton02)).setOnClickListener(new OnClickListener() {
			// Opens the saved-name memo screen with the same transaction pattern as the other grid
			// buttons.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new NamaeMemoFragment(), "NamaeMemoFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton03)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				final CharSequence[] items = {"パワースポット御守", "名前御守"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// which values 0 and 1 follow the order of items; dismissing the cancelable dialog
				// opens nothing.
				builder.setTitle("安産御守を選択").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.fragment, new HowToUseOmamoriFragment(), "HowToUseOmamoriFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						} else if (which == 1) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.fragment, new HowToUseMyojiOmamoriFragment(), "HowToUseMyojiOmamoriFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						}
					}
				}).setCancelable(true);
				builder.create().show();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton04)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				// imageButton09 opens KnowledgeFragment with no arguments; this button opens the
				// same class and differs only by passing "name" set to "knowledge1".
				bundle.putString("name", "knowledge1");
				KnowledgeFragment knowledgeFragment = new KnowledgeFragment();
				knowledgeFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment, knowledgeFragment, "KnowledgeFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton05)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Three items, so which values 0, 1 and 2 select the half-year, boys-and-girls and
				// Heisei ranking fragments in that order.
				final CharSequence[] items = {"半期・年間トレンド", "男女別トレンド", "平成名前ランキング"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("名づけトレンド").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.fragment, new HalfYearAccessRankingFragment(), "HalfYearAccessRankingFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						} else if (which == 1) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.fragment, new TrendRankingBoysGirlsFragment(), "TrendRankingBoysGirlsFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						} else if (which == 2) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.fragment, new HeiseiNamaeRankingFragment(), "HeiseiNamaeRankingFragment");
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						}
					}
				}).setCancelable(true);
				builder.create().show();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton06)).setOnClickListener(new OnClickListener() {
			// Opens the recent-names screen; like the other navigation buttons it keeps this
			// fragment on the back stack.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new NamaeRecentFragment(), "NamaeRecentFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton07)).setOnClickListener(new OnClickListener() {
			// Opens the ranking top screen through the same replace-and-back-stack steps.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new RankingTopFragment(), "RankingTopFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton08)).setOnClickListener(new OnClickListener() {
			// Opens the premium membership screen.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new JoinPremiumFragment(), "JoinPremiumFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton09)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Opens KnowledgeFragment without a "name" argument, unlike imageButton04.
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new KnowledgeFragment(), "KnowledgeFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton10)).setOnClickListener(new OnClickListener() {
			// Opens the baby counter information screen.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new InfoBabyCounterFragment(), "InfoBabyCounterFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton11)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// getApplicationInfo serves as an install check: it throws NameNotFoundException
				// when the package is absent, which sends control to the store prompt instead of
				// startActivity. This button does not hide the keyboard before leaving.
				PackageManager pm = getActivity().getPackageManager();
				try {
					pm.getApplicationInfo("net.mnk_news.mnkNews", 0);

					Intent intent = new Intent();
					// NEW_TASK with MULTIPLE_TASK starts the other app in a task of its own;
					// setClassName targets a named activity inside that package and the int extra
					// "tab" is set to 5.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.setClassName("net.mnk_news.mnkNews", "net.mnk_news.mnkNews.SearchResultActivity");
					intent.putExtra("tab", 5);
					startActivity(intent);
				} catch (NameNotFoundException e) {
					confirmMarketMnkNews();
				}
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton12)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Opens the list screen that this app shows in-process, with a back-stack entry.
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new YuraiListFragment(), "YuraiListFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton13)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Same install check as imageButton11, but this one starts the package's default
				// launch intent instead of a named activity.
				PackageManager pm = getActivity().getPackageManager();
				try {
					pm.getApplicationInfo("net.myoji_yurai.myojiSengoku3", 0);

					Intent mIntent = pm.getLaunchIntentForPackage("net.myoji_yurai.myojiSengoku3");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(mIntent);

				} catch (NameNotFoundException e) {
					confirmMarketMyojiSengoku();
				}
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton14)).setOnClickListener(new OnClickListener() {
			// Opens the history screen.
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, new HistoryFragment(), "HistoryFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton15)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				PackageManager pm = getActivity().getPackageManager();
				try {
					// Install check for another external package; a missing package leads to
					// confirmMarketMyojiWorld.
					pm.getApplicationInfo("net.myoji_yurai.myojiWorld", 0);

					Intent mIntent = pm.getLaunchIntentForPackage("net.myoji_yurai.myojiWorld");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(mIntent);

				} catch (NameNotFoundException e) {
					confirmMarketMyojiWorld();
				}
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton16)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				PackageManager pm = getActivity().getPackageManager();
				try {
					// Install check for another external package; a missing package leads to
					// confirmMarketNamaePrenatalTraining.
					pm.getApplicationInfo("net.bralenex.namaePrenatalTraining", 0);

					Intent mIntent = pm.getLaunchIntentForPackage("net.bralenex.namaePrenatalTraining");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(mIntent);

				} catch (NameNotFoundException e) {
					confirmMarketNamaePrenatalTraining();
				}
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton17)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Opens the time capsule screen through the usual replace-and-back-stack
				// transaction.
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				TimeCapsuleFragment fragmentForTimeCapsule = new TimeCapsuleFragment();
				fragmentTransaction.replace(R.id.fragment, fragmentForTimeCapsule, "TimeCapsuleFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton18)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				PackageManager pm = getActivity().getPackageManager();
				try {
					// Install check for another external package; a missing package leads to
					// confirmMarketNamaeLabor.
					pm.getApplicationInfo("net.bralenex.namaeLabor", 0);

					Intent mIntent = pm.getLaunchIntentForPackage("net.bralenex.namaeLabor");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(mIntent);

				} catch (NameNotFoundException e) {
					confirmMarketNamaeLabor();
				}
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton19)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// Opens the app list screen.
				AppsFragment fragmentForApps = new AppsFragment();
				fragmentTransaction.replace(R.id.fragment, fragmentForApps, "AppsFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton20)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				PackageManager pm = getActivity().getPackageManager();
				try {
					// Install check for another external package; a missing package leads to
					// confirmMarketMyojiFamilyTreeNippon, which points to a web page rather than a
					// store listing.
					pm.getApplicationInfo("net.myoji_yurai.myojiFamilyTreeNippon", 0);

					Intent mIntent = pm.getLaunchIntentForPackage("net.myoji_yurai.myojiFamilyTreeNippon");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(mIntent);

				} catch (NameNotFoundException e) {
					confirmMarketMyojiFamilyTreeNippon();
				}
			}
		});

		((ImageButton)v.findViewById(R.id.imageButton21)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// Opens the settings screen, the last of the grid navigation buttons.
				PreferenceFragment preferenceFragment = new PreferenceFragment();
				fragmentTransaction.replace(R.id.fragment, preferenceFragment, "PreferenceFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((Button)v.findViewById(R.id.imageBoyButton)).setOnClickListener(new OnClickListener() {
			// Hides the keyboard using the view inflated in onCreateView rather than the tapped
			// view, then opens the image-based name results with "sex" set to "0"; the girl button
			// below differs only by passing "1".
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				Fragment imageNamaeResultFragment = new ImageNamaeResultFragment();
				Bundle bundle = new Bundle();
				bundle.putString("sex", "0");
				imageNamaeResultFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment, imageNamaeResultFragment, "ImageNamaeResultFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		((Button)v.findViewById(R.id.imageGirlButton)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				Fragment imageNamaeResultFragment = new ImageNamaeResultFragment();
				Bundle bundle = new Bundle();
				bundle.putString("sex", "1");
				imageNamaeResultFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment, imageNamaeResultFragment, "ImageNamaeResultFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		return v;
	}

	@Override
	public void onDetach() {
		// Drops the listener reference once the fragment is detached from its activity.
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The ad is rebuilt every time the fragment resumes, unless the user is premium.
		super.onResume();

		AdView adView = (AdView)getActivity().findViewById(R.id.adView);
		// isPremium equal to "1" hides the existing ad view; otherwise the branch below builds a
		// replacement, and nothing happens when the activity has no adView.
		if (((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("1") && adView != null) {
			adView.setVisibility(View.GONE);
		} else if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();

			// The old view is removed and the new one added at the end of the same parent under
			// the same id, so later findViewById(R.id.adView) calls, including the one in onPause,
			// find the replacement.
			ViewGroup parent = (ViewGroup)adView.getParent();
			parent.removeView(adView);

			AdView newAdView = new AdView(getActivity());
			newAdView.setId(R.id.adView);
			newAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			// The size comes from the hosting TemplateActivity, so the new view matches the size
			// the activity chose.
			newAdView.setAdSize(((TemplateActivity)getActivity()).getAdSize());
			parent.addView(newAdView);
			newAdView.loadAd(adRequest);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		AdView adView = (AdView)getActivity().findViewById(R.id.adView);
		if (((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("1") && adView != null) {
			adView.setVisibility(View.GONE);
		} else if (adView != null) {
			// Today's date as a yyyyMMdd string, compared with the saved "firstBootDate" string.
			DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			String nowDateString = sdf.format(date);
			SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
			Bundle extras = new Bundle();
			// The collapsible extra is requested only when the application flag allows it, today
			// differs from the first boot date, and the counter is below maxCollapsibleBanner. A
			// missing firstBootDate defaults to today's string, so it behaves like the first day
			// and gets no collapsible banner.
			if (((NamaeAndroidApplication)getActivity().getApplication()).showCollapsibleBanner &&
					!prefs.getString("firstBootDate", nowDateString).equals(nowDateString) &&
					((NamaeAndroidApplication)getActivity().getApplication()).collapsibleBannerCount < ((NamaeAndroidApplication)getActivity().getApplication()).maxCollapsibleBanner) {
				extras.putString("collapsible", "bottom");
			}
			((NamaeAndroidApplication)getActivity().getApplication()).collapsibleBannerCount++;
			// The extras bundle is attached for the AdMob adapter even when empty, in which case
			// the request is an ordinary banner.
			AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

			ViewGroup parent = (ViewGroup)adView.getParent();
			parent.removeView(adView);

			AdView newAdView = new AdView(getActivity());
			newAdView.setId(R.id.adView);
			newAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			newAdView.setAdSize(((TemplateActivity)getActivity()).getAdSize());
			parent.addView(newAdView);
			newAdView.loadAd(adRequest);
		}
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning from another screen downloads notices, badges, popup
		// and banners again.
		super.onStart();

		try {
			// Run on THREAD_POOL_EXECUTOR so this fetch proceeds alongside the popup and banner
			// tasks started below instead of queuing behind them on the default serial executor.
			new AsyncTask<Void,Void,Void>(){
				String result;
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// A POST with no body; the response body is read as UTF-8 text, and
						// try-with-resources closes the response and the client before parsing
						// starts.
						HttpPost httppost = new HttpPost("https://www.vendor.example/android/namaeAndroid.html");

						try (CloseableHttpClient client = HttpClients.createDefault();
								CloseableHttpResponse response = client.execute(httppost)) {
							result = EntityUtils.toString(response.getEntity(), "UTF-8");
						}

						// Every div is checked by id and copied into the matching field; a page
						// that repeats an id leaves the last one's text, and divs with other ids
						// are ignored.
						Document document = Jsoup.parse(result);
						Elements elements = document.select("div");
						if (elements.size() != 0) {
							for (Element element : elements) {
								if (element.id().equals("message")) {
									// Windows line breaks in the notice texts become \n.
									message = element.text().replace("\r\n", "\n");
								} else if (element.id().equals("url")) {
									url = element.text();
								} else if (element.id().equals("message2")) {
									message2 = element.text().replace("\r\n", "\n");
								} else if (element.id().equals("url2")) {
									url2 = element.text();
								} else if (element.id().equals("sign01")) {
									sign01 = element.text();
								} else if (element.id().equals("sign02")) {
									sign02 = element.text();
								} else if (element.id().equals("sign03")) {
									sign03 = element.text();
								} else if (element.id().equals("sign04")) {
									sign04 = element.text();
								} else if (element.id().equals("sign05")) {
									sign05 = element.text();
								} else if (element.id().equals("sign06")) {
									sign06 = element.text();
								} else if (element.id().equals("sign07")) {
									sign07 = element.text();
								} else if (element.id().equals("sign08")) {
									sign08 = element.text();
								} else if (element.id().equals("sign09")) {
									sign09 = element.text();
								} else if (element.id().equals("sign10")) {
									sign10 = element.text();
								} else if (element.id().equals("sign11")) {
									sign11 = element.text();
								} else if (element.id().equals("sign12")) {
									sign12 = element.text();
								} else if (element.id().equals("sign13")) {
									sign13 = element.text();
								} else if (element.id().equals("sign14")) {
									sign14 = element.text();
								} else if (element.id().equals("sign15")) {
									sign15 = element.text();
								} else if (element.id().equals("sign16")) {
									sign16 = element.text();
								} else if (element.id().equals("sign17")) {
									sign17 = element.text();
								} else if (element.id().equals("sign18")) {
									sign18 = element.text();
								} else if (element.id().equals("sign19")) {
									sign19 = element.text();
								} else if (element.id().equals("sign20")) {
									sign20 = element.text();
								} else if (element.id().equals("sign21")) {
									sign21 = element.text();
								}
							}
						}
					} catch (Exception e) {
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					try {
						// The task can finish after the fragment has left its activity; without
						// this check getView() would be null and the lookups below would fail.
						if (!isAdded()) return;

						FrameLayout messageFrameLayout = (FrameLayout)getView().findViewById(R.id.messageFrameLayout);
						TextViewMarquee infoTextView = (TextViewMarquee)getView().findViewById(R.id.infoTextView);
						// A non-empty message is shown as a single-line marquee that scrolls
						// instead of wrapping. The background argb(170, 255, 255, 255) is white at
						// about 67% opacity, since 170 / 255 ≈ 0.67.
						if (message != null && message.length() != 0) {
							messageFrameLayout.setVisibility(View.VISIBLE);
							infoTextView.setFocusableInTouchMode(true);
							infoTextView.setSingleLine();
							infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							infoTextView.setVisibility(View.VISIBLE);
							infoTextView.setText(message);
							infoTextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
							infoTextView.setClickable(true);
							infoTextView.setOnClickListener(messageTextViewListener);
						} else {
							messageFrameLayout.setVisibility(View.GONE);
							infoTextView.setVisibility(View.GONE);
						}

						// The same local is reused for the second notice, which sits outside
						// messageFrameLayout, so only its own visibility changes.
						infoTextView = (TextViewMarquee)getView().findViewById(R.id.info2TextView);
						if (message2 != null && message2.length() != 0) {
							infoTextView.setFocusableInTouchMode(true);
							infoTextView.setSingleLine();
							infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							infoTextView.setVisibility(View.VISIBLE);
							infoTextView.setText(message2);
							infoTextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
							infoTextView.setClickable(true);
							infoTextView.setOnClickListener(message2TextViewListener);
						} else {
							infoTextView.setVisibility(View.GONE);
						}

						// Badge mapping, repeated below for buttons 02 to 21: "1" new, "2" update,
						// "3" recommend, each also made visible. Other values leave the image view
						// as it was.
						if (sign01 != null && sign01.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView01)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView01)).setVisibility(View.VISIBLE);
						} else if (sign01 != null && sign01.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView01)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView01)).setVisibility(View.VISIBLE);
						} else if (sign01 != null && sign01.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView01)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView01)).setVisibility(View.VISIBLE);
						}
						if (sign02 != null && sign02.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView02)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView02)).setVisibility(View.VISIBLE);
						} else if (sign02 != null && sign02.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView02)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView02)).setVisibility(View.VISIBLE);
						} else if (sign02 != null && sign02.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView02)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView02)).setVisibility(View.VISIBLE);
						}
						if (sign03 != null && sign03.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView03)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView03)).setVisibility(View.VISIBLE);
						} else if (sign03 != null && sign03.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView03)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView03)).setVisibility(View.VISIBLE);
						} else if (sign03 != null && sign03.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView03)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView03)).setVisibility(View.VISIBLE);
						}
						if (sign04 != null && sign04.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView04)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView04)).setVisibility(View.VISIBLE);
						} else if (sign04 != null && sign04.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView04)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView04)).setVisibility(View.VISIBLE);
						} else if (sign04 != null && sign04.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView04)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView04)).setVisibility(View.VISIBLE);
						}
						if (sign05 != null && sign05.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView05)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView05)).setVisibility(View.VISIBLE);
						} else if (sign05 != null && sign05.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView05)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView05)).setVisibility(View.VISIBLE);
						} else if (sign05 != null && sign05.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView05)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView05)).setVisibility(View.VISIBLE);
						}
						if (sign06 != null && sign06.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView06)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView06)).setVisibility(View.VISIBLE);
						} else if (sign06 != null && sign06.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView06)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView06)).setVisibility(View.VISIBLE);
						} else if (sign06 != null && sign06.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView06)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView06)).setVisibility(View.VISIBLE);
						}
						if (sign07 != null && sign07.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView07)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView07)).setVisibility(View.VISIBLE);
						} else if (sign07 != null && sign07.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView07)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView07)).setVisibility(View.VISIBLE);
						} else if (sign07 != null && sign07.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView07)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView07)).setVisibility(View.VISIBLE);
						}
						if (sign08 != null && sign08.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView08)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView08)).setVisibility(View.VISIBLE);
						} else if (sign08 != null && sign08.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView08)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView08)).setVisibility(View.VISIBLE);
						} else if (sign08 != null && sign08.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView08)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView08)).setVisibility(View.VISIBLE);
						}
						if (sign09 != null && sign09.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView09)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView09)).setVisibility(View.VISIBLE);
						} else if (sign09 != null && sign09.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView09)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView09)).setVisibility(View.VISIBLE);
						} else if (sign09 != null && sign09.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView09)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView09)).setVisibility(View.VISIBLE);
						}
						if (sign10 != null && sign10.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView10)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView10)).setVisibility(View.VISIBLE);
						} else if (sign10 != null && sign10.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView10)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView10)).setVisibility(View.VISIBLE);
						} else if (sign10 != null && sign10.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView10)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView10)).setVisibility(View.VISIBLE);
						}
						if (sign11 != null && sign11.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView11)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView11)).setVisibility(View.VISIBLE);
						} else if (sign11 != null && sign11.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView11)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView11)).setVisibility(View.VISIBLE);
						} else if (sign11 != null && sign11.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView11)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView11)).setVisibility(View.VISIBLE);
						}
						if (sign12 != null && sign12.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView12)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView12)).setVisibility(View.VISIBLE);
						} else if (sign12 != null && sign12.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView12)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView12)).setVisibility(View.VISIBLE);
						} else if (sign12 != null && sign12.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView12)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView12)).setVisibility(View.VISIBLE);
						}
						if (sign13 != null && sign13.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView13)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView13)).setVisibility(View.VISIBLE);
						} else if (sign13 != null && sign13.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView13)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView13)).setVisibility(View.VISIBLE);
						} else if (sign13 != null && sign13.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView13)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView13)).setVisibility(View.VISIBLE);
						}
						if (sign14 != null && sign14.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView14)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView14)).setVisibility(View.VISIBLE);
						} else if (sign14 != null && sign14.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView14)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView14)).setVisibility(View.VISIBLE);
						} else if (sign14 != null && sign14.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView14)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView14)).setVisibility(View.VISIBLE);
						}
						if (sign15 != null && sign15.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView15)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView15)).setVisibility(View.VISIBLE);
						} else if (sign15 != null && sign15.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView15)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView15)).setVisibility(View.VISIBLE);
						} else if (sign15 != null && sign15.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView15)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView15)).setVisibility(View.VISIBLE);
						}
						if (sign16 != null && sign16.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView16)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView16)).setVisibility(View.VISIBLE);
						} else if (sign16 != null && sign16.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView16)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView16)).setVisibility(View.VISIBLE);
						} else if (sign16 != null && sign16.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView16)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView16)).setVisibility(View.VISIBLE);
						}
						if (sign17 != null && sign17.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView17)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView17)).setVisibility(View.VISIBLE);
						} else if (sign17 != null && sign17.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView17)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView17)).setVisibility(View.VISIBLE);
						} else if (sign17 != null && sign17.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView17)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView17)).setVisibility(View.VISIBLE);
						}
						if (sign18 != null && sign18.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView18)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView18)).setVisibility(View.VISIBLE);
						} else if (sign18 != null && sign18.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView18)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView18)).setVisibility(View.VISIBLE);
						} else if (sign18 != null && sign18.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView18)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView18)).setVisibility(View.VISIBLE);
						}
						if (sign19 != null && sign19.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView19)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView19)).setVisibility(View.VISIBLE);
						} else if (sign19 != null && sign19.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView19)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView19)).setVisibility(View.VISIBLE);
						} else if (sign19 != null && sign19.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView19)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView19)).setVisibility(View.VISIBLE);
						}
						if (sign20 != null && sign20.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView20)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView20)).setVisibility(View.VISIBLE);
						} else if (sign20 != null && sign20.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView20)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView20)).setVisibility(View.VISIBLE);
						} else if (sign20 != null && sign20.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView20)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView20)).setVisibility(View.VISIBLE);
						}
						// Last of the 21 badge blocks; a new badge position needs a field, a parse
						// branch in doInBackground and a block like this one.
						if (sign21 != null && sign21.equals("1")) {
							((ImageView)getView().findViewById(R.id.signImageView21)).setImageResource(R.drawable.new_sign);
							((ImageView)getView().findViewById(R.id.signImageView21)).setVisibility(View.VISIBLE);
						} else if (sign21 != null && sign21.equals("2")) {
							((ImageView)getView().findViewById(R.id.signImageView21)).setImageResource(R.drawable.update_sign);
							((ImageView)getView().findViewById(R.id.signImageView21)).setVisibility(View.VISIBLE);
						} else if (sign21 != null && sign21.equals("3")) {
							((ImageView)getView().findViewById(R.id.signImageView21)).setImageResource(R.drawable.recommend_sign);
							((ImageView)getView().findViewById(R.id.signImageView21)).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Started right after the notice task without waiting for it; the two run in parallel
			// and touch different views.
			getPopup();

			// Banners are fetched only when isPremium is exactly "0".
			if (((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("0")) {
				getButtonLink();
			}

			// Logs this screen to analytics, using the class's simple name as both screen name and
			// class override.
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		} catch (Exception e) {
			// A failure while starting these steps, such as a null activity, is printed and the
			// remaining steps are skipped.
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// getActionBar() returns null when the activity has no framework action bar; the catch
			// keeps that from ending the fragment's setup.
			getActivity().getActionBar().setTitle("Home");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the first form: validates the surname, saves it with sex1, and opens the
	 * suitable-name results with the current detail filters.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The surname goes through StringUtil.trimUni before both checks, so the checks, the
			// saved value and the passed argument use the same string.
			String myoji = StringUtil.trimUni(((EditText)getView().findViewById(R.id.myojiText)).getText().toString());
			// The half-width test runs before the empty test; a failure of either shows a long
			// toast and nothing is saved or opened.
			if (StringUtil.containsHalfWidth(myoji)) {
				Toast.makeText(getActivity(), "全角文字で入力してください", Toast.LENGTH_LONG).show();
			} else if (myoji.length() == 0) {
				Toast.makeText(getActivity(), "名字を入力してください", Toast.LENGTH_LONG).show();
			} else {
				SharedPreferences.Editor editor = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE).edit();
				editor.putString("myoji", myoji);
				editor.putString("sex", sex1);
				// commit writes synchronously, so the saved surname and sex are stored before the
				// results fragment is created.
				editor.commit();

		        // Arguments travel in a Bundle set before the transaction, so the results fragment
		        // can read them again if it is recreated.
		        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		        Fragment suitableNamaeResultFragment = new SuitableNamaeResultFragment();
		        Bundle bundle = new Bundle();
		        bundle.putString("myoji", myoji);
		        // genre and wordCount are spinner positions, not labels; character and yomi are
		        // the raw dialog texts and may be empty.
		        bundle.putString("sex", sex1);
		        bundle.putInt("genre", genre);
		        bundle.putInt("wordCount", wordCount);
		        bundle.putString("character", character);
		        bundle.putString("yomi", yomi);
		        suitableNamaeResultFragment.setArguments(bundle);
		        fragmentTransaction.replace(R.id.fragment, suitableNamaeResultFragment, "SuitableNamaeResultFragment");
		        fragmentTransaction.addToBackStack(null);
		        fragmentTransaction.commit();
			}
		}
	};

	/**
	 * Opens a dialog for the optional filters; spinners and text boxes start from the current
	 * fields, OK copies the choices back and updates the summary, and Cancel discards the edits.
	 */
	View.OnClickListener detailListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Dialog suitableDetailDialog = new Dialog(getActivity());
			suitableDetailDialog.setContentView(R.layout.suitable_detail_dialog);
			suitableDetailDialog.setTitle("詳細条件を指定して検索");
			final Spinner genreSpinner = (Spinner)suitableDetailDialog.findViewById(R.id.genreSpinner);
			// One adapter variable is reused for both spinners, but each spinner receives its own
			// adapter instance.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, genreStrings);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			genreSpinner.setAdapter(adapter);
			// Restores the previous choice, which works because genre holds a position into
			// genreStrings.
			genreSpinner.setSelection(genre);
			final Spinner wordCountSpinner = (Spinner)suitableDetailDialog.findViewById(R.id.wordCountSpinner);
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, wordCountStrings);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			wordCountSpinner.setAdapter(adapter);
			wordCountSpinner.setSelection(wordCount);
			final EditText characterEditText = (EditText)suitableDetailDialog.findViewById(R.id.characterEditText);
			// Empty fields leave the boxes with their layout defaults instead of setting empty
			// text.
			if (character.length() != 0) {
				characterEditText.setText(character);
			}
			final EditText yomiEditText = (EditText)suitableDetailDialog.findViewById(R.id.yomiEditText);
			if (yomi.length() != 0) {
				yomiEditText.setText(yomi);
			}
			suitableDetailDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					genre = genreSpinner.getSelectedItemPosition();
					wordCount = wordCountSpinner.getSelectedItemPosition();
					character = characterEditText.getText().toString();
					yomi = yomiEditText.getText().toString();
					TextView detailTextView = (TextView)getView().findViewById(R.id.detailTextView);
					String detailMessage = "";
					// Summary: all four empty gives the first genre label; otherwise one labelled
					// part per set filter. For example genre 2, wordCount 3 and empty texts give
					// the image label with genreStrings[2] and a space, then the length label with
					// "3" and a space.
					if (genre == 0 && wordCount == 0 && character.length() == 0 && yomi.length() == 0) {
						detailMessage = "指定なし";
					} else {
						if (genre != 0) {
							detailMessage = detailMessage + "名前のイメージ:" + genreStrings[genre] + " ";
						}
						if (wordCount != 0) {
							detailMessage = detailMessage + "名前の字数:" + wordCountStrings[wordCount] + " ";
						}
						if (character.length() != 0) {
							detailMessage = detailMessage + "入れたい文字:" + character + " ";
						}
						if (yomi.length() != 0) {
							detailMessage = detailMessage + "よみ:" + yomi;
						}
					}
					detailTextView.setText(detailMessage);
					// The dialog closes after the fields are updated, so a later search uses the
					// new filters.
					suitableDetailDialog.dismiss();
				}
			});
			suitableDetailDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					suitableDetailDialog.dismiss();
				}
			});
			suitableDetailDialog.show();
		}
	};

	/**
	 * Handles the second form, which needs both a surname and a given name and saves both with
	 * sex2 before opening the search results.
	 */
	View.OnClickListener search2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String myoji = StringUtil.trimUni(((EditText)getView().findViewById(R.id.myoji2Text)).getText().toString());
			// 名字チェック
			if (StringUtil.containsHalfWidth(myoji)) {
				Toast.makeText(getActivity(), "全角文字で入力してください", Toast.LENGTH_LONG).show();
				return;
		    } else if (myoji.length() == 0) {
		        Toast.makeText(getActivity(), "名字を入力してください", Toast.LENGTH_LONG).show();
		        return;
		    }
		    // 名前チェック
			String namae = StringUtil.trimUni(((EditText)getView().findViewById(R.id.namae2Text)).getText().toString());
			// The given name is checked by the same rules with its own empty message; a failure
			// returns before anything is saved.
			if (StringUtil.containsHalfWidth(namae)) {
				Toast.makeText(getActivity(), "全角文字で入力してください", Toast.LENGTH_LONG).show();
				return;
		    } else if (namae.length() == 0) {
		        Toast.makeText(getActivity(), "下の名前を入力してください", Toast.LENGTH_LONG).show();
		        return;
		    }

			// Saving "myoji" here also replaces the surname that the first form shows the next
			// time onCreateView runs.
			SharedPreferences.Editor editor = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE).edit();
			editor.putString("myoji", myoji);
			editor.putString("namae", namae);
			editor.putString("sex", sex2);
			editor.commit();

	        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	        Fragment searchResultFragment = new SearchResultFragment();
	        Bundle bundle = new Bundle();
	        bundle.putString("myoji", myoji);
	        bundle.putString("sex", sex2);
	        bundle.putString("namae", namae);
	        searchResultFragment.setArguments(bundle);
	        fragmentTransaction.replace(R.id.fragment, searchResultFragment, "SearchResultFragment");
	        fragmentTransaction.addToBackStack(null);
	        fragmentTransaction.commit();
		}
	};

	/**
	 * Taps on the first notice do nothing unless the downloaded url is non-empty; otherwise a
	 * SELECT_CONTENT event with item id "Message" is logged and the url is opened.
	 */
	View.OnClickListener messageTextViewListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (url != null && url.length() != 0) {
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
				Bundle b = new Bundle();
				b.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
				b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
				b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

				// Uri.parse does no validation, and an address no installed app can handle makes
				// startActivity throw ActivityNotFoundException.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			}
		}
	};

	/**
	 * Same as messageTextViewListener for the second notice, logging item id "Message2" and
	 * opening url2.
	 */
	View.OnClickListener message2TextViewListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (url2 != null && url2.length() != 0) {
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
				Bundle b = new Bundle();
				b.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
				b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
				b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			}
		}
	};

	/**
	 * Store prompt used when imageButton11's target package is not installed; yes opens its
	 * listing through a market: URI, and no has a null listener, so it only closes the dialog.
	 */
	private void confirmMarketMnkNews() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle(R.string.mnk_news_not_installed);
		alertDlg.setMessage(R.string.mnk_news_confirm_goto_market);
		alertDlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.mnk_news.mnkNews");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(R.string.no, null);
		alertDlg.create().show();
	}

	/**
	 * Downloads the popup page and, if its popupId differs from the last one saved, overlays a
	 * fading popup on topFrameLayout whose image opens popupLinkUrl.
	 */
	void getPopup() {
		new AsyncTask<Void,Void,Void>(){
			String result;
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpGet httpget = new HttpGet("https://www.vendor.example/popup/namaeAndroid.html");
					try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
						// A status other than 200 throws, so result stays null; the empty catch
						// also absorbs network errors.
						HttpResponse httpResponse = httpClient.execute(httpget);
						int status = httpResponse.getStatusLine().getStatusCode();
						if (status != HttpURLConnection.HTTP_OK) {
							throw new Exception("");
						}
						result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void resStr) {
				// Declared outside the try, so a failure while reading later divs does not undo a
				// true value set for a new popupId.
				boolean displayed = false;
			    try {
			    	if (!isAdded()) return;

					// No response or an empty page means no popup and no change to saved state.
					if (result == null || result.length() == 0) return;

					SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

					Document document = Jsoup.parse(result);
					Elements elements = document.select("div");
					if (elements.size() != 0) {
						for (Element element : elements) {
							if (element.id().equals("popupId")) {
								popupId = element.text();
								// The new id is saved as soon as it is seen, before the popup
								// appears, so it is not shown again on later starts even if the
								// display step fails or the user never taps it.
								if (!prefs.getString("lastPopupId", "").equals(popupId)) {
									displayed = true;
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("lastPopupId", popupId);
									editor.commit();
								}
							} else if (element.id().equals("popupImageUrl")) {
								// Image and link can appear in any order in the page, since both
								// are used only after the loop.
								popupImageUrl = element.text();
							} else if (element.id().equals("popupLinkUrl")) {
								popupLinkUrl = element.text();
							}
						}
					}
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
				if (displayed) {
					try {
						// The popup is added to the activity's topFrameLayout rather than this
						// fragment's view, so replacing the fragment does not remove it; the close
						// button does.
						final FrameLayout topFrameLayout = (FrameLayout)getActivity().findViewById(R.id.topFrameLayout);
						LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final FrameLayout newview = (FrameLayout)inflater.inflate(R.layout.popup, null);

						topFrameLayout.addView(newview);

						final ImageButton popupImageButton = (ImageButton)newview.findViewById(R.id.popupImageButton);
						// The image button keeps its layout state until getImageAsync sets the
						// bitmap and makes it visible.
						getImageAsync(popupImageUrl, popupImageButton);

						// Fades the popup from fully transparent to opaque over 300 ms.
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						newview.startAnimation(animation);
						topFrameLayout.invalidate();

						ImageButton popupCloseImageButton = (ImageButton)newview.findViewById(R.id.popupCloseImageButton);
						popupCloseImageButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// Closing removes the inflated view; the saved id keeps the same
								// popup from returning.
								topFrameLayout.removeView(newview);
							}
						});

						popupImageButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// Taps on the image do nothing when the page gave no link.
								if (popupLinkUrl != null && popupLinkUrl.length() != 0) {
									Uri uri = Uri.parse(popupLinkUrl);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads a bitmap from imageUrl off the main thread and puts it on imageButton; a failed
	 * download or decode yields null, which clears the image while still making the button
	 * visible.
	 */
	public void getImageAsync(final String imageUrl, final ImageButton imageButton) {
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					return BitmapFactory.decodeStream(new URL(imageUrl).openStream());
				} catch (Exception e) {
				}
				return null;
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				try {
					// Skips the update when the fragment is no longer attached.
					if (!isAdded()) return;
					imageButton.setImageBitmap(bitmap);
					imageButton.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same prompt pattern as confirmMarketMnkNews for imageButton13's package, but yes opens the
	 * store's web page over https instead of a market: URI.
	 */
	private void confirmMarketMyojiSengoku() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle(R.string.myoji_sengoku_not_installed);
		alertDlg.setMessage(R.string.myoji_sengoku_confirm_goto_market);
		alertDlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.myoji_yurai.myojiSengoku3");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(R.string.no, null);
		alertDlg.create().show();
	}

	/**
	 * Prompt for imageButton15's package, opening its listing through a market: URI.
	 */
	private void confirmMarketMyojiWorld() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle(R.string.myoji_world_not_installed);
		alertDlg.setMessage(R.string.myoji_world_confirm_goto_market);
		alertDlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.myoji_yurai.myojiWorld");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(R.string.no, null);
		alertDlg.create().show();
	}

	/**
	 * Prompt for imageButton16's package, using a market: URI.
	 */
	private void confirmMarketNamaePrenatalTraining() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle(R.string.namae_prenatal_training_not_installed);
		alertDlg.setMessage(R.string.namae_prenatal_training_confirm_goto_market);
		alertDlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.bralenex.namaePrenatalTraining");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(R.string.no, null);
		alertDlg.create().show();
	}

	/**
	 * Prompt for imageButton18's package, using a market: URI.
	 */
	private void confirmMarketNamaeLabor() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle(R.string.namae_labor_not_installed);
		alertDlg.setMessage(R.string.namae_labor_confirm_goto_market);
		alertDlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.bralenex.namaeLabor");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(R.string.no, null);
		alertDlg.create().show();
	}

	/**
	 * Prompt for imageButton20's package; the positive button has its own label and opens a web
	 * landing page instead of a store listing.
	 */
	private void confirmMarketMyojiFamilyTreeNippon() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle(R.string.myoji_familytree_nippon_not_installed);
		alertDlg.setMessage(R.string.myoji_familytree_nippon_confirm_goto_market);
		alertDlg.setPositiveButton("詳細を見る", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("https://www.vendor.example/landingpage/FamilyTreeNippon/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(R.string.no, null);
		alertDlg.create().show();
	}

	/**
	 * Downloads the banner page and, for each of two slots, picks one of up to three configured
	 * banners at random, loads its image and links it to a url with an optional analytics id;
	 * onStart calls this only for non-premium users.
	 */
	void getButtonLink() {
		new AsyncTask<Void,Void,Void>(){
			String result;
			// Parsed values live in the task object, so each run starts from nulls and sees only
			// the page it downloaded.
			String bannerTop1_1image;
			String bannerTop1_1analytics;
			String bannerTop1_1url;
			String bannerTop1_2image;
			String bannerTop1_2analytics;
			String bannerTop1_2url;
			String bannerTop1_3image;
			String bannerTop1_3analytics;
			String bannerTop1_3url;
			String bannerTop2_1image;
			String bannerTop2_1analytics;
			String bannerTop2_1url;
			String bannerTop2_2image;
			String bannerTop2_2analytics;
			String bannerTop2_2url;
			String bannerTop2_3image;
			String bannerTop2_3analytics;
			String bannerTop2_3url;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL url = new URL("https://www.vendor.example/android/namaeAndroid/buttonLink.html");
					HttpURLConnection httpcon = (HttpURLConnection)url.openConnection();
					// Sends a custom ClientName header with the request.
					httpcon.setRequestProperty("ClientName", "myojiAndroid");

					try (InputStream inputStream = httpcon.getInputStream()) {
						// No charset is given, so the platform default applies, which on Android
						// is UTF-8.
						InputStreamReader reader = new InputStreamReader(inputStream);
						char[] buffer = new char[1024];
						int read;
						StringBuilder strBuilder = new StringBuilder();
						// read returns -1 at the end of the stream, ending the loop; each chunk of
						// up to 1024 chars is appended as it arrives.
						while ((read = reader.read(buffer)) >= 0) {
							strBuilder.append(buffer, 0, read);
						}
						result = strBuilder.toString();
					}

					// Same div-id scan as in onStart; banners whose image div is missing or empty
					// are dropped when the lists are built.
					Document document = Jsoup.parse(result);
					Elements elements = document.select("div");
					if (elements.size() != 0) {
						for (Element element : elements) {
							if (element.id().equals("bannerTop1_1image")) {
								bannerTop1_1image = element.text();
							} else if (element.id().equals("bannerTop1_1analytics")) {
								bannerTop1_1analytics = element.text();
							} else if (element.id().equals("bannerTop1_1url")) {
								bannerTop1_1url = element.text();
							} else if (element.id().equals("bannerTop1_2image")) {
								bannerTop1_2image = element.text();
							} else if (element.id().equals("bannerTop1_2analytics")) {
								bannerTop1_2analytics = element.text();
							} else if (element.id().equals("bannerTop1_2url")) {
								bannerTop1_2url = element.text();
							} else if (element.id().equals("bannerTop1_3image")) {
								bannerTop1_3image = element.text();
							} else if (element.id().equals("bannerTop1_3analytics")) {
								bannerTop1_3analytics = element.text();
							} else if (element.id().equals("bannerTop1_3url")) {
								bannerTop1_3url = element.text();
							} else if (element.id().equals("bannerTop2_1image")) {
								bannerTop2_1image = element.text();
							} else if (element.id().equals("bannerTop2_1analytics")) {
								bannerTop2_1analytics = element.text();
							} else if (element.id().equals("bannerTop2_1url")) {
								bannerTop2_1url = element.text();
							} else if (element.id().equals("bannerTop2_2image")) {
								bannerTop2_2image = element.text();
							} else if (element.id().equals("bannerTop2_2analytics")) {
								bannerTop2_2analytics = element.text();
							} else if (element.id().equals("bannerTop2_2url")) {
								bannerTop2_2url = element.text();
							} else if (element.id().equals("bannerTop2_3image")) {
								bannerTop2_3image = element.text();
							} else if (element.id().equals("bannerTop2_3analytics")) {
								bannerTop2_3analytics = element.text();
							} else if (element.id().equals("bannerTop2_3url")) {
								bannerTop2_3url = element.text();
							}
						}
					}
				} catch (Exception e) {
				}
				return null;
			}
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(Void result) {
				try {
					// Final so the click listener can still read it after this method returns.
					final List<Map<String, String>> banner1List = new ArrayList<>();
					// A candidate needs a non-empty image; its url and analytics may be null and
					// are checked when used.
					if (bannerTop1_1image != null && bannerTop1_1image.length() != 0) {
						Map<String, String> map = new HashMap<>();
						map.put("image", bannerTop1_1image);
						map.put("url", bannerTop1_1url);
						map.put("analytics", bannerTop1_1analytics);
						banner1List.add(map);
					}
					if (bannerTop1_2image != null && bannerTop1_2image.length() != 0) {
						Map<String, String> map = new HashMap<>();
						map.put("image", bannerTop1_2image);
						map.put("url", bannerTop1_2url);
						map.put("analytics", bannerTop1_2analytics);
						banner1List.add(map);
					}
					if (bannerTop1_3image != null && bannerTop1_3image.length() != 0) {
						Map<String, String> map = new HashMap<>();
						map.put("image", bannerTop1_3image);
						map.put("url", bannerTop1_3url);
						map.put("analytics", bannerTop1_3analytics);
						banner1List.add(map);
					}
					if (!banner1List.isEmpty()) {
						// Math.random() is in [0, 1), so the index runs from 0 to size − 1: with
						// three candidates and 0.7, 0.7 × 3 = 2.1 truncates to 2.
						rand = (int)(Math.random() * banner1List.size());
						// The button becomes visible before its image has loaded.
						ImageButton bannerImageButton = (ImageButton)getView().findViewById(R.id.bannerButton);
						bannerImageButton.setVisibility(View.VISIBLE);
						if (banner1List.get(rand).get("image") != null && banner1List.get(rand).get("image").length() != 0) {
							// Addresses ending in .gif go through Glide, which can play the
							// animation; other images are decoded once by getImageAsyncBanner.
							if (banner1List.get(rand).get("image").endsWith(".gif")) {
								Glide.with(getActivity()).load(banner1List.get(rand).get("image")).into(bannerImageButton);
							} else {
								getImageAsyncBanner(banner1List.get(rand).get("image"), bannerImageButton);
							}
						}
						// Without a url no click listener is set, so the banner shows but taps do
						// nothing.
						if (banner1List.get(rand).get("url") != null && banner1List.get(rand).get("url").length() != 0) {
							bannerImageButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The analytics event, under category "bannerTop", is logged
									// only when the candidate has an analytics id; the link opens
									// either way.
									if (banner1List.get(rand).get("analytics") != null && banner1List.get(rand).get("analytics").length() != 0) {
										FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle b = new Bundle();
										b.putString(FirebaseAnalytics.Param.ITEM_ID, banner1List.get(rand).get("analytics"));
										b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerTop");
										mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner1List.get(rand).get("url")));
									startActivity(intent);
								}
							});
						}
					}
					// Second slot, built the same way from the bannerTop2 values and shown on
					// banner2Button with rand2.
					final List<Map<String, String>> banner2List = new ArrayList<>();
					if (bannerTop2_1image != null && bannerTop2_1image.length() != 0) {
						Map<String, String> map = new HashMap<>();
						map.put("image", bannerTop2_1image);
						map.put("url", bannerTop2_1url);
						map.put("analytics", bannerTop2_1analytics);
						banner2List.add(map);
					}
					if (bannerTop2_2image != null && bannerTop2_2image.length() != 0) {
						Map<String, String> map = new HashMap<>();
						map.put("image", bannerTop2_2image);
						map.put("url", bannerTop2_2url);
						map.put("analytics", bannerTop2_2analytics);
						banner2List.add(map);
					}
					if (bannerTop2_3image != null && bannerTop2_3image.length() != 0) {
						Map<String, String> map = new HashMap<>();
						map.put("image", bannerTop2_3image);
						map.put("url", bannerTop2_3url);
						map.put("analytics", bannerTop2_3analytics);
						banner2List.add(map);
					}
					if (!banner2List.isEmpty()) {
						// A separate index, so the two slots choose independently of each other.
						rand2 = (int)(Math.random() * banner2List.size());
						ImageButton banner2ImageButton = (ImageButton)getView().findViewById(R.id.banner2Button);
						banner2ImageButton.setVisibility(View.VISIBLE);
						if (banner2List.get(rand2).get("image") != null && banner2List.get(rand2).get("image").length() != 0) {
							if (banner2List.get(rand2).get("image").endsWith(".gif")) {
								Glide.with(getActivity()).load(banner2List.get(rand2).get("image")).into(banner2ImageButton);
							} else {
								getImageAsyncBanner(banner2List.get(rand2).get("image"), banner2ImageButton);
							}
						}
						if (banner2List.get(rand2).get("url") != null && banner2List.get(rand2).get("url").length() != 0) {
							banner2ImageButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (banner2List.get(rand2).get("analytics") != null && banner2List.get(rand2).get("analytics").length() != 0) {
										FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
										Bundle b = new Bundle();
										b.putString(FirebaseAnalytics.Param.ITEM_ID, banner2List.get(rand2).get("analytics"));
										b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
										b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerTop");
										mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner2List.get(rand2).get("url")));
									startActivity(intent);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Like getImageAsync, but the stream is closed by try-with-resources after decoding; a failure
	 * puts a null bitmap on the button and still makes it visible.
	 */
	public void getImageAsyncBanner(final String imageUrl, final ImageButton imageButton) {
		new AsyncTask<String,Integer,Bitmap>(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					try (InputStream in = new URL(imageUrl).openStream()) {
						return BitmapFactory.decodeStream(in);
					}
				} catch (Exception e) {
				}
				return null;
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				try {
					imageButton.setImageBitmap(bitmap);
					imageButton.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Callback type of the mListener field, taking a Uri.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
