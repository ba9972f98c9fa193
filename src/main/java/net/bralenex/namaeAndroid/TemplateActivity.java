/*
 * Hosts the app's tabbed main screen. It builds five bottom tabs from icon and label views,
 * recolors them on selection, and swaps option-menu choices into the current tab's child fragment
 * manager. Back presses go through a fixed chain of checks (confirmation dialogs, web view
 * history, fragment back stacks) before it offers to exit. A BillingManager created in onCreate
 * reports purchases to UpdateListener, which marks the application premium for two product IDs and
 * posts each purchase to the server on a background task. Button-link taps are logged by a
 * separate background GET, and a short timer after each tab change refreshes the options menu on
 * the main thread.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdSize;
import com.zero.star.tabnyan.TabNyanActivity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.myoji_yurai.util.billing.BillingManager;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Activity built on TabNyanActivity, whose addTab, getCurrentTab and getCurrentFragment supply the
 * tab host that createTabs fills and that the menu, touch and back handlers act on.
 */
@SuppressWarnings("deprecation")
public class TemplateActivity extends TabNyanActivity {

    /**
     * Created in onCreate with mUpdateListener as its callback and released in onDestroy, so it
     * lives exactly as long as this activity; exposed to other code through getBillingManager.
     */
    private BillingManager mBillingManager;
    private UpdateListener mUpdateListener;

    /**
     * Task of the most recent timer() call; each call replaces it along with mTimer.
     */
    MyTimerTask timerTask = null;
    /**
     * Shared between timer(), which cancels any previous instance before replacing it, and
     * MyTimerTask, which cancels whatever instance the field holds when its posted runnable runs.
     */
    Timer mTimer = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the timer thread run on the UI thread, where menu invalidation must happen.
     */
    Handler mHandler = new Handler();

    /**
     * Becomes true once the billing client reports setup finished; nothing in this class sets it
     * back to false.
     */
    boolean isBillingManagerActive = false;

    /**
     * Product IDs compared with the first SKU of each purchased item in UpdateListener; either one
     * sets the application's premium flag.
     */
    static final String SKU_PREMIUM_MONTH = "07206";
    static final String SKU_PREMIUM_YEAR = "07207";

    /**
     * Restarts the menu-refresh timer: cancel the old one so two never run at once, then schedule
     * a fresh task on a daemon Timer that cannot keep the process alive. Although scheduled at a
     * fixed 300 ms period, the task cancels the timer on its first run, so the net effect is one
     * invalidateOptionsMenu about 300 ms after the latest call.
     */
    void timer(){
        if (mTimer != null){
            mTimer.cancel();
        }
        timerTask = new MyTimerTask();
        mTimer = new Timer(true);
        mTimer.schedule(timerTask, 300, 300);
    }

    /**
     * When registered as a tab-change listener, each tab change restarts the timer, so the options
     * menu is rebuilt shortly after the new tab's content is in place.
     */
    public final TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            timer();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // アクションバーのアイコンはクリック可能とし、戻るボタンを有効にする
        ActionBar actionBar = getActionBar();
        // Making the home icon clickable is what delivers android.R.id.home to
        // onOptionsItemSelected, which then opens TopActivity.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_launcher);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // create updatelistener and billing manager
        mUpdateListener = new UpdateListener();
        // The listener must exist before the manager is built because it is passed in for setup
        // and purchase callbacks.
        mBillingManager = new BillingManager(this, mUpdateListener);
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    /**
     * Every screen chosen here replaces R.id.fragment inside the current tab's child fragment
     * manager, not the activity's, so each tab keeps its own navigation stack and a back press
     * unwinds within that tab. The transaction is begun before the switch and committed at most
     * once per path; the home case and a cancelled amulet dialog leave it uncommitted.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // 現在のタブのフラグメント内で画面を切り替える
        FragmentManager fragmentManager = getCurrentFragment().getChildFragmentManager();
        // getCurrentFragment() must return a fragment here; the transaction is opened up front so
        // the dialog callback below can commit the same object later.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home starts TopActivity as a new activity rather than popping back, leaving this
                // activity on the task below it.
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_howtouse:// 使い方メニュー
                fragmentTransaction.replace(R.id.fragment, new HowToUseFragment(), "HowToUseFragment");
                // Adding to the back stack lets onBackPressed, through the tab fragment's
                // popBackStack, return to the previous screen in the same tab.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.menu_mypage:// プロフィールメニュー
                fragmentTransaction.replace(R.id.fragment, new UserMyPageFragment(), "UserMyPageFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.menu_regist:// ユーザ登録メニュー
                fragmentTransaction.replace(R.id.fragment, new UserRegistSelectFragment(), "UserRegistSelectFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.menu_preferences:// 設定画面メニュー
                fragmentTransaction.replace(R.id.fragment, new PreferenceFragment(), "PreferenceFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.menu_info://アプリ情報メニュー
                fragmentTransaction.replace(R.id.fragment, new AboutFragment(), "AboutFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.menu_omamori://安産御守メニュー
                // Index 0 of this array opens HowToUseOmamoriFragment and index 1 opens
                // HowToUseMyojiOmamoriFragment; the "which" value in onClick follows this order,
                // so reordering the array means swapping the branches too.
                final CharSequence[] items = {"パワースポット御守", "名前御守"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The commit is deferred until the user picks an item, so the transaction captured
                // from the enclosing method is committed inside this callback; dismissing the
                // dialog commits nothing.
                builder.setTitle("安産御守を選択").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            HowToUseOmamoriFragment fragment = new HowToUseOmamoriFragment();
                            fragmentTransaction.replace(R.id.fragment, fragment, "HowToUseOmamoriFragment");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        else if (which == 1) {
                            HowToUseMyojiOmamoriFragment fragment = new HowToUseMyojiOmamoriFragment();
                            fragmentTransaction.replace(R.id.fragment, fragment, "HowToUseMyojiOmamoriFragment");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }).setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }

        // WebViewがVisible = falseのときは、表示
        WebView myWebView = (WebView) findViewById(R.id.appsWebView);
        // Runs after every menu item, including home and the dialog case, so the apps web view is
        // made visible again whatever was chosen.
        if (myWebView != null) {
            myWebView.setVisibility(View.VISIBLE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Always call the superclass method first
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Always call the superclass method first
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that runs before onCreate finished assigning the
        // manager.
        if (null != mBillingManager) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    // 下部TABを作成する
    public void createTabs() {
        // DPを取得
        DisplayMetrics metrics = new DisplayMetrics();
        // The display width in pixels drives the padding scale below.
        Display disp = getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);

        // Treats the screen as 320 dp wide to get a pixels-per-dp factor from width alone; for
        // example, 1080 px gives 3.375, so the 3 dp padding below becomes (int) 10.125 = 10 px.
        // Only the first tab applies this padding.
        float pixelPerDp = metrics.widthPixels / 320.0f;

        // Tab layouts in display order; index 0 to 4 here is the index the touch listeners and
        // changeSelectTab use, so tabs must be added in the same order they are colored.
        final ArrayList<LinearLayout> layoutList = new ArrayList<>();

        // Tag values set on every tab's icon (1) and label (2); changeSelectTab finds them again
        // with findViewWithTag(1) and findViewWithTag(2), which match by equals, so these values
        // and those lookups must stay in step.
        Integer tagValue = 1;
        Integer labelValue = 2;

        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout.setWeightSum(1.0f);
        ImageView tabIcon = new ImageView(this);
        tabIcon.setPadding(0, (int) (3 * pixelPerDp), 0, 0);
        tabIcon.setImageResource(R.drawable.tab_home);
        tabIcon.setTag(tagValue);
        TextView tabLabel = new TextView(this);
        tabLabel.setPadding(0, 0, 0, (int) (3 * pixelPerDp));
        tabLabel.setText("Home");
        tabLabel.setTextColor(Color.parseColor("#999999"));
        tabLabel.setGravity(Gravity.CENTER);
        tabLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabLabel.setFocusable(true);
        tabLabel.setTag(labelValue);
        tabLayout.addView(tabIcon);
        tabLayout.addView(tabLabel);
        layoutList.add(tabLayout);
        // Registers the layout as the tab indicator with tag "tab1" and TopFragment as its
        // content; the other four tabs follow the same pattern.
        addTab("tab1", tabLayout, TopFragment.class);

        LinearLayout tabLayout2 = new LinearLayout(this);
        tabLayout2.setOrientation(LinearLayout.VERTICAL);
        tabLayout2.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout2.setWeightSum(1.0f);
        ImageView tabIcon2 = new ImageView(this);
        tabIcon2.setImageResource(R.drawable.list_numbered);
        tabIcon2.setTag(tagValue);
        TextView tabLabel2 = new TextView(this);
        tabLabel2.setText("日別ランキング");
        tabLabel2.setTextColor(Color.parseColor("#999999"));
        tabLabel2.setGravity(Gravity.CENTER);
        tabLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabLabel2.setFocusable(true);
        tabLabel2.setTag(labelValue);
        tabLayout2.addView(tabIcon2);
        tabLayout2.addView(tabLabel2);
        layoutList.add(tabLayout2);
        addTab("tab2", tabLayout2, AccessDailyFragment.class);

        LinearLayout tabLayout3 = new LinearLayout(this);
        tabLayout3.setOrientation(LinearLayout.VERTICAL);
        tabLayout3.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout3.setWeightSum(1.0f);
        ImageView tabIcon3 = new ImageView(this);
        tabIcon3.setImageResource(R.drawable.tab_history);
        tabIcon3.setTag(tagValue);
        TextView tabLabel3 = new TextView(this);
        tabLabel3.setText("名づけ候補");
        tabLabel3.setTextColor(Color.parseColor("#999999"));
        tabLabel3.setGravity(Gravity.CENTER);
        tabLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabLabel3.setFocusable(true);
        tabLabel3.setTag(labelValue);
        tabLayout3.addView(tabIcon3);
        tabLayout3.addView(tabLabel3);
        layoutList.add(tabLayout3);
        addTab("tab3", tabLayout3, HistoryFragment.class);

        LinearLayout tabLayout4 = new LinearLayout(this);
        tabLayout4.setOrientation(LinearLayout.VERTICAL);
        tabLayout4.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout4.setWeightSum(1.0f);
        ImageView tabIcon4 = new ImageView(this);
        tabIcon4.setImageResource(R.drawable.brush);
        tabIcon4.setTag(tagValue);
        TextView tabLabel4 = new TextView(this);
        tabLabel4.setText("みんなの名づけ");
        tabLabel4.setTextColor(Color.parseColor("#999999"));
        tabLabel4.setGravity(Gravity.CENTER);
        tabLabel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabLabel4.setFocusable(true);
        tabLabel4.setTag(labelValue);
        tabLayout4.addView(tabIcon4);
        tabLayout4.addView(tabLabel4);
        layoutList.add(tabLayout4);
        addTab("tab4", tabLayout4, YuraiListFragment.class);

        LinearLayout tabLayout5 = new LinearLayout(this);
        tabLayout5.setOrientation(LinearLayout.VERTICAL);
        tabLayout5.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout5.setWeightSum(1.0f);
        ImageView tabIcon5 = new ImageView(this);
        tabIcon5.setImageResource(R.drawable.tab_other);
        tabIcon5.setTag(tagValue);
        TextView tabLabel5 = new TextView(this);
        tabLabel5.setText("その他");
        tabLabel5.setTextColor(Color.parseColor("#999999"));
        tabLabel5.setGravity(Gravity.CENTER);
        tabLabel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabLabel5.setFocusable(true);
        tabLabel5.setTag(labelValue);
        tabLayout5.addView(tabIcon5);
        tabLayout5.addView(tabLabel5);
        layoutList.add(tabLayout5);
        addTab("tab5", tabLayout5, OtherFragment.class);

        // タブのイベント処理
        // Tab1 ……　ホーム TopFragmentに移動
        tabLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
            // On finger-up, recolors the tabs for index 0 first. If another tab was current,
            // returning false leaves the event to the view's normal handling. If this tab was
            // already current, it clears the tab's child back stack to its root screen and
            // consumes the event.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // WebViewを表示する
                    WebView myWebView = (WebView) findViewById(R.id.appsWebView);
                    myWebView.setVisibility(View.VISIBLE);

                    int currentTab = getCurrentTab();
                    // Runs before the current-tab check, so the highlight moves to this tab on
                    // every tap, not only on a re-tap.
                    changeSelectTab(layoutList, 0);

                    if (currentTab == 0) {
                    } else {
                        return false;
                    }

                    if (getCurrentFragment() != null) {
                        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, leaving only
                        // the tab's base content.
                        getCurrentFragment().getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    return true;
                }
                // Touch events other than finger-up are not consumed, so down and move still reach
                // the view.
                return false;
            }
        });
        // Tab2 …… 日別ランキング AccessDailyFragmentに移動
        tabLayout2.setOnTouchListener(new LinearLayout.OnTouchListener() {
            // Same behavior as the first tab's listener with index 1; the last three listeners
            // repeat it with indexes 2, 3 and 4.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // WebViewを表示する
                    WebView myWebView = (WebView) findViewById(R.id.appsWebView);
                    myWebView.setVisibility(View.VISIBLE);

                    int currentTab = getCurrentTab();
                    changeSelectTab(layoutList, 1);

                    if (currentTab == 1) {
                    } else {
                        return false;
                    }

                    if (getCurrentFragment() != null) {
                        getCurrentFragment().getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    return true;
                }
                return false;
            }
        });
        // Tab3 ……　名づけ候補 HistoryFragmentに移動
        tabLayout3.setOnTouchListener(new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // WebViewを表示する
                    WebView myWebView = (WebView) findViewById(R.id.appsWebView);
                    myWebView.setVisibility(View.VISIBLE);

                    int currentTab = getCurrentTab();
                    changeSelectTab(layoutList, 2);

                    if (currentTab == 2) {
                    } else {
                        return false;
                    }

                    if (getCurrentFragment() != null) {
                        getCurrentFragment().getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    return true;
                }
                return false;
            }
        });
        // Tab4 ……　みんなの名づけ YuraiListFragmentに移動
        tabLayout4.setOnTouchListener(new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // WebViewを表示する
                    WebView myWebView = (WebView) findViewById(R.id.appsWebView);
                    myWebView.setVisibility(View.VISIBLE);

                    int currentTab = getCurrentTab();
                    changeSelectTab(layoutList, 3);

                    if (currentTab == 3) {
                    } else {
                        return false;
                    }

                    if (getCurrentFragment() != null) {
                        getCurrentFragment().getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    return true;
                }
                return false;
            }
        });
        // Tab5 ……　その他 OtherFragmentに移動
        tabLayout5.setOnTouchListener(new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // WebViewを表示する
                    WebView myWebView = (WebView) findViewById(R.id.appsWebView);
                    myWebView.setVisibility(View.VISIBLE);

                    int currentTab = getCurrentTab();
                    changeSelectTab(layoutList, 4);

                    if (currentTab == 4) {
                    } else {
                        return false;
                    }

                    if (getCurrentFragment() != null) {
                        getCurrentFragment().getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    return true;
                }
                return false;
            }
        });

        // Starts with the first tab highlighted and the others grayed out.
        changeSelectTab(layoutList, 0);
    }

    /**
     * Logs a button tap to the server without blocking the caller: the request runs on the shared
     * thread-pool executor and the method returns false at once, before the request finishes.
     */
    public boolean buttonLinkClick(String buttonName) {
        new AsyncTask<Void, Void, Void>() {
            String result = "";
            Calendar cal;

            @Override
            protected void onPreExecute() {
                // Captured on the UI thread before the background work, so the logged date is the
                // tap's date even if the task starts later.
                cal = Calendar.getInstance();
            }
            @Override
            protected Void doInBackground(Void... unused) {

                /* 通信チェック */
                ConnectivityManager manager
                        = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Skips the request when no active network is connected; result then stays "".
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {

                    // ボタンのアクセスをサーバーに記録する
                    result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-"
                            + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DATE)));

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // result is null after any failure in buttonLinkAccessUpdate, hence the null check
                // before equals.
                if (result != null) {
                    if (result.equals("success")) {
                    } else {
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;
    }

    /**
     * Performs a blocking HTTP GET, so it runs from the background task above and never on the
     * main thread. It returns the response body decoded as UTF-8 on status 200, and null for any
     * other status or any exception.
     */
    public String buttonLinkAccessUpdate(String buttonName, String accessDate) {

        String result = "";
        // The query string is appended directly after the trailing "?".
        String url = "https://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";

        // GETメソッド
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appName", "namaeAndroid"));
            params.add(new BasicNameValuePair("buttonName", buttonName));
            params.add(new BasicNameValuePair("accessDate", accessDate));
            // URL-encodes each name and value as UTF-8 and joins them with "&", so button names
            // with spaces or non-ASCII text travel intact.
            String paramStr = URLEncodedUtils.format(params, "UTF-8");

            HttpGet httpGet = new HttpGet(url + paramStr);
            httpGet.setHeader("ClientName", "myojiAndroid");

            HttpClient client = HttpClients.createDefault();
            HttpResponse response = client.execute(httpGet);
            // A non-200 status is turned into an exception so it reaches the same catch as network
            // errors and produces null.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception("");
            }

            HttpEntity entity = response.getEntity();
            // エンコード指定
            result = EntityUtils.toString(entity, "UTF-8");
        }
        catch (Exception ex) {
            result = null;
        }
        // 成功時のreturnはここ
        return result;
    }

    /**
     * Handles back in a fixed order, and the first step that acts ends the method: the
     * time-capsule confirmation, the name-reading checker confirmation, SNS web history,
     * how-to-use web history, the current tab's back stack, the activity's back stack, and finally
     * an exit dialog. Reordering these changes which screen consumes the press.
     */
    @Override
    public void onBackPressed() {
        // Any exception raised in the checks below is printed and the back press is otherwise
        // dropped.
        try {
            // 時間カプセル入力中は、戻る前に確認ダイアログを出す
            if (findViewById(R.id.timeCapsuleWebView) != null && findViewById(R.id.timeCapsuleWebView).isShown() && ((WebView) findViewById(R.id.timeCapsuleWebView)).getUrl().contains("timeCapsule.htm")){
                // The confirmation applies only while a non-empty order ID is stored in
                // preferences; with an empty ID, back falls through to the later checks.
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String tempOrderId = prefs.getString(getText(R.string.orderId).toString(), "");
                if (tempOrderId.length() > 0) {
                    //ダイアログ出す
                    new AlertDialog.Builder(this)
                            .setTitle("確認")
                            .setMessage("前の画面に戻ります。入力中の情報は保存されませんがよろしいですか？")
                            .setNegativeButton("キャンセル", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK click
                                    TemplateActivity.super.onBackPressed();
                                }
                            })
                            .show();
                    // Returning here keeps the press from reaching the later steps; only the
                    // dialog's OK button performs the actual back navigation.
                    return;
                }
            }

            // ナマエヨミチェッカー表示中は、戻る前に確認ダイアログを出す
            if (findViewById(R.id.namaeYomiTextView) != null && findViewById(R.id.namaeYomiTextView).isShown()){
                //ダイアログ出す
                new AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("前の画面に戻ります。入力中の情報は保存されませんがよろしいですか？")
                        .setNegativeButton("キャンセル", null)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK click
                                TemplateActivity.super.onBackPressed();
                            }
                        })
                        .show();
                return;
            }

            // SNS画面
            if (findViewById(R.id.snsWebView) != null){
                // While the SNS web view has history, back navigates within it; once history runs
                // out, the press moves on to the following checks.
                WebView myWebView = (WebView) findViewById(R.id.snsWebView);
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                    return;
                }
            }

            // 使い方画面
            if (findViewById(R.id.howToUseWebView) != null){
                WebView myWebView = (WebView) findViewById(R.id.howToUseWebView);
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                    return;
                }
            }

            // Pops the current tab's own navigation first, so screens opened from the menu close
            // before the activity-level back stack is touched.
            if (getCurrentFragment() != null && getCurrentFragment().popBackStack()) {
                return;
            }

            // popBackStackImmediate pops synchronously and reports whether anything was popped,
            // which decides whether to go on to the exit dialog.
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("アプリ終了");
            builder.setMessage("終了してもよろしいですか？");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // はい　が押されたときの動作
                    TemplateActivity.super.onBackPressed();
                    // Runs after super.onBackPressed(), and also sends the task to the background.
                    moveTaskToBack(true);
                }
            });
            builder.setNegativeButton(R.string.no, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards the result to the first fragment found by tag in the activity's support fragment
     * manager that is currently visible, checking tags in the fixed order below; at most one
     * fragment receives it, and nothing happens if none matches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = null;

        FragmentManager fm = getSupportFragmentManager();

        // Each tag here must match the tag used when that fragment was added, or the lookup
        // returns null and that fragment is skipped.
        fragment = fm.findFragmentByTag("PhotoListFragment");
        if(fragment != null && fragment.isVisible()) {
            ((PhotoListFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment = fm.findFragmentByTag("UserMyPageFragment");
        if(fragment != null && fragment.isVisible()) {
            ((UserMyPageFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment = fm.findFragmentByTag("PreferenceFragment");
        if(fragment != null && fragment.isVisible()) {
            ((PreferenceFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment = fm.findFragmentByTag("TimeCapsuleFragment");
        if(fragment != null && fragment.isVisible()) {
            ((TimeCapsuleFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment = fm.findFragmentByTag("NamaeMemoFragment");
        if(fragment != null && fragment.isVisible()) {
            ((NamaeMemoFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment = fm.findFragmentByTag("MyojiOmamoriPreviewFragment");
        if(fragment != null && fragment.isVisible()) {
            ((MyojiOmamoriPreviewFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment = fm.findFragmentByTag("PostYuraiFragment");
        if(fragment != null && fragment.isVisible()) {
            ((PostYuraiFragment)fragment).onActivityResult(requestCode, resultCode, data);
            return;
        }

    }
    /**
     * Runs on the Timer's background thread; it only posts work to mHandler so that the timer
     * cancel and menu invalidation happen on the UI thread.
     */
    class MyTimerTask extends TimerTask{
        @Override
        public void run(){
            mHandler.post(new Runnable() {
                public void run(){
                    // Cancelling the timer on first execution turns the fixed-rate schedule into a
                    // single run.
                    mTimer.cancel();
                    invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Billing callbacks from BillingManager, the only link between purchase events and this
     * activity's premium flag and server reporting.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            isBillingManagerActive = true;
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(final List<Purchase> purchases) {
            // Only purchases in the PURCHASED state whose first SKU equals one of the two premium
            // IDs set the flag; other states or SKUs leave it unchanged.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    switch (purchase.getSkus().get(0)) {
                        case SKU_PREMIUM_MONTH:
                            ((NamaeAndroidApplication) getApplication()).isPremium = "1";
                            break;
                        case SKU_PREMIUM_YEAR:
                            ((NamaeAndroidApplication) getApplication()).isPremium = "1";
                            break;
                    }
                }

                // Reporting to the server is outside the state check, so every purchase in the
                // list, whatever its state, is sent, each by its own background task.
                final String orderId = purchase.getOrderId();
                final String productId = purchase.getSkus().get(0);
                final long purchaseTime = purchase.getPurchaseTime();
                final String signedData = purchase.getOriginalJson();
                final String signature = purchase.getSignature();

                // Runs on the shared thread pool; failures are swallowed, leaving result as "" or
                // unchanged, and no retry happens.
                new AsyncTask<Void, Void, Void>() {

                    String result = "";

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected Void doInBackground(Void... unused) {
                        try {
                            String url = getText(R.string.https).toString()
                                    + getText(R.string.serverUrl)
                                    + "/mapp/purchaseGooglePlay.htm";

                            // POST通信にするため、通信準備
                            MultipartBody.Builder builder = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("orderId", orderId)
                                    .addFormDataPart("productId", productId)
                                    .addFormDataPart("purchaseTime", Long.toString(purchaseTime))
                                    .addFormDataPart("signedData", signedData)
                                    .addFormDataPart("signature", signature);

                            // pref取得
                            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                            // Stored credentials default to "" when absent, so the form always
                            // carries email and hashedPassword fields, possibly empty.
                            String email = prefs.getString(getText(R.string.email).toString(), "");
                            String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
                            builder.addFormDataPart("email", email);
                            builder.addFormDataPart("hashedPassword", hashedPassword);

                            //送信用情報のセット
                            RequestBody requestBody = builder.build();

                            // リクエストへセット
                            Request.Builder reqbuilder = new Request.Builder()
                                    .header("ClientName", "myojiAndroid")
                                    .url(url)
                                    .post(requestBody);
                            Request request = reqbuilder.build();

                            // Post
                            OkHttpClient client = new OkHttpClient();
                            Call call = client.newCall(request);

                            // レスポンスのセット
                            Response response = call.execute();

                            // Non-2xx responses are turned into an exception so they skip reading
                            // the body.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            // response.body().string() reads the whole body into memory as a
                            // string.
                            result = response.body().string();
                        } catch (Exception ex) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        if (result != null && result.length() != 0) {
                            result.equals("{\"result\":\"fail\"}");
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Recolors every tab layout in list order: the one at selectTabIndex gets a pink background
     * with white icon and label, all others a transparent background with gray icon and label. The
     * index-to-drawable mapping (0 home, 1 ranking, 2 history, 3 brush, 4 other) must match the
     * order used in createTabs.
     */
    private void changeSelectTab(ArrayList<LinearLayout> layoutList, int selectTabIndex) {
        int index = 0;
        // index counts positions in layoutList, so it is compared with selectTabIndex and with the
        // drawable cases below.
        for(LinearLayout commonLayout: layoutList) {
            if (index == selectTabIndex) {
                commonLayout.setBackgroundColor(Color.parseColor("#FAADC9"));
                // Relies on createTabs having tagged each icon with 1 and each label with 2.
                ImageView tabIcon = (ImageView) commonLayout.findViewWithTag(1);
                if (selectTabIndex == 0) {
                    // The drawable is fetched fresh and wrapped before tinting, so changing this
                    // tint does not recolor other users of the same resource.
                    Drawable tab1_icon = ContextCompat.getDrawable(this, R.drawable.tab_home);
                    tab1_icon = DrawableCompat.wrap(tab1_icon);
                    DrawableCompat.setTint(tab1_icon, Color.WHITE);
                    // SRC_IN keeps the icon's shape and replaces its colors with the tint color.
                    DrawableCompat.setTintMode(tab1_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab1_icon);
                } else if (selectTabIndex == 1){
                    Drawable tab2_icon = ContextCompat.getDrawable(this, R.drawable.list_numbered);
                    tab2_icon = DrawableCompat.wrap(tab2_icon);
                    DrawableCompat.setTint(tab2_icon, Color.WHITE);
                    DrawableCompat.setTintMode(tab2_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab2_icon);
                } else if (selectTabIndex == 2){
                    Drawable tab3_icon = ContextCompat.getDrawable(this, R.drawable.tab_history);
                    tab3_icon = DrawableCompat.wrap(tab3_icon);
                    DrawableCompat.setTint(tab3_icon, Color.WHITE);
                    DrawableCompat.setTintMode(tab3_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab3_icon);
                } else if (selectTabIndex == 3){
                    Drawable tab4_icon = ContextCompat.getDrawable(this, R.drawable.brush);
                    tab4_icon = DrawableCompat.wrap(tab4_icon);
                    DrawableCompat.setTint(tab4_icon, Color.WHITE);
                    DrawableCompat.setTintMode(tab4_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab4_icon);
                } else if (selectTabIndex == 4){
                    Drawable tab5_icon = ContextCompat.getDrawable(this, R.drawable.tab_other);
                    tab5_icon = DrawableCompat.wrap(tab5_icon);
                    DrawableCompat.setTint(tab5_icon, Color.WHITE);
                    DrawableCompat.setTintMode(tab5_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab5_icon);
                }
                TextView tabLabel = (TextView) commonLayout.findViewWithTag(2);
                tabLabel.setTextColor(Color.WHITE);
            } else {
                // Unselected tabs are reset in the same pass, so one call always leaves exactly
                // one tab highlighted when selectTabIndex is 0 to 4.
                commonLayout.setBackgroundColor(Color.TRANSPARENT);
                ImageView tabIcon = (ImageView) commonLayout.findViewWithTag(1);
                if (index == 0) {
                    Drawable tab1_icon = ContextCompat.getDrawable(this, R.drawable.tab_home);
                    tab1_icon = DrawableCompat.wrap(tab1_icon);
                    DrawableCompat.setTint(tab1_icon, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(tab1_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab1_icon);
                } else if (index == 1){
                    Drawable tab2_icon = ContextCompat.getDrawable(this, R.drawable.list_numbered);
                    tab2_icon = DrawableCompat.wrap(tab2_icon);
                    DrawableCompat.setTint(tab2_icon, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(tab2_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab2_icon);
                } else if (index == 2){
                    Drawable tab3_icon = ContextCompat.getDrawable(this, R.drawable.tab_history);
                    tab3_icon = DrawableCompat.wrap(tab3_icon);
                    DrawableCompat.setTint(tab3_icon, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(tab3_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab3_icon);
                } else if (index == 3){
                    Drawable tab4_icon = ContextCompat.getDrawable(this, R.drawable.brush);
                    tab4_icon = DrawableCompat.wrap(tab4_icon);
                    DrawableCompat.setTint(tab4_icon, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(tab4_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab4_icon);
                } else if (index == 4){
                    Drawable tab5_icon = ContextCompat.getDrawable(this, R.drawable.tab_other);
                    tab5_icon = DrawableCompat.wrap(tab5_icon);
                    DrawableCompat.setTint(tab5_icon, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(tab5_icon, PorterDuff.Mode.SRC_IN);
                    tabIcon.setImageDrawable(tab5_icon);
                }
                TextView tabLabel = (TextView) commonLayout.findViewWithTag(2);
                tabLabel.setTextColor(Color.parseColor("#888888"));
            }
            index++;
        }
    }

    /**
     * Converts the display width to dp and asks the ads library for the anchored adaptive banner
     * size at that width in the current orientation.
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp; for example, 1080 px at density 2.625 gives 411.43,
        // truncated to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
