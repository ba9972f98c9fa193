/*
 * Shows a pregnancy countdown for one of up to five due dates stored on the user's server account.
 * onCreateView first checks for saved login values; if they are present, it shows a progress
 * dialog and starts run() on a worker thread. run() fetches the account JSON through doUserPage,
 * parses it into userMap with parseUserJSON, and signals the handler. The handler picks the first
 * filled due-date slot and calls calcBabyCounter, which fills the views from the date difference
 * and a week-keyed database row. The previous and next buttons cycle the shared page index and
 * redraw.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InfoBabyCounterFragment extends TemplateFragment implements Runnable{
    /**
     * Only ever set to null in onDetach; no code here assigns or calls it.
     */
    private net.bralenex.namaeAndroid.InfoBabyCounterFragment.OnFragmentInteractionListener mListener;
    private ProgressDialog progressDialog ;

    /**
     * 1-based index of the selected slot, kept in 1..5 by the handler and the previous/next
     * listeners. It builds the keys "birthday" + page in userMap and "NAMAE" + page in
     * preferences.
     */
    int page = 1;

    /**
     * Starts empty and is replaced by the worker thread in run(). It stays empty if there is no
     * network or the fetch or parse fails at the first field, and the handler reads that as no due
     * date.
     */
    Map userMap = new HashMap();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. This
     * lets the worker thread hand off to it, so the dialogs and calcBabyCounter run there rather
     * than on the worker.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message m){
            // progress close
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // The fetch can finish after the user has left the screen, so dialogs and view updates
            // are skipped once the fragment is not visible. The progress dialog is still dismissed
            // above.
            if (!InfoBabyCounterFragment.this.isVisible()){
                return;
            }
            // Covers no connection, a failed request (doUserPage returns null) and a parse that
            // failed before any key was stored.
            if (userMap == null || userMap.isEmpty()){
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("赤ちゃんの予定日が登録されていません")
                        .setMessage("「赤ちゃんメモ」で予定日を登録してから、再度ご利用ください")
                        .setPositiveButton("登録する", new NamaeMemoListener())
                        .setNegativeButton("キャンセル",
                                new DialogInterface.OnClickListener() {
                                    // ボタンタップ時の処理
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                }
                        )
                        .show();
            } else {
                // 登録されている先頭
                if ((userMap.get("birthday1") == null || userMap.get("birthday1").toString().length()==0 || userMap.get("birthday1").toString().equals("null"))
                        && (userMap.get("birthday2") == null || userMap.get("birthday2").toString().length()==0 || userMap.get("birthday2").toString().equals("null"))
                        && (userMap.get("birthday3") == null || userMap.get("birthday3").toString().length()==0 || userMap.get("birthday3").toString().equals("null"))
                        && (userMap.get("birthday4") == null || userMap.get("birthday4").toString().length()==0 || userMap.get("birthday4").toString().equals("null"))
                        && (userMap.get("birthday5") == null || userMap.get("birthday5").toString().length()==0 || userMap.get("birthday5").toString().equals("null"))
                        ){
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("赤ちゃんの予定日が登録されていません")
                            .setMessage("「赤ちゃんメモ」で予定日を登録してから、再度ご利用ください")
                            .setPositiveButton("登録する", new NamaeMemoListener())
                            .setNegativeButton("キャンセル",
                                    new DialogInterface.OnClickListener() {
                                        // ボタンタップ時の処理
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().onBackPressed();
                                        }
                                    }
                            )
                            .show();
                } else {
                    // Chooses the lowest-numbered filled slot. For example, with slots 1 and 2
                    // empty and slot 3 set, page becomes 3 and that due date is drawn first.
                    if (userMap.get("birthday1") != null && userMap.get("birthday1").toString().length()!=0 && !userMap.get("birthday1").toString().equals("null")){
                        page = 1;
                    } else if (userMap.get("birthday2") != null && userMap.get("birthday2").toString().length()!=0 && !userMap.get("birthday2").toString().equals("null")){
                        page = 2;
                    } else if (userMap.get("birthday3") != null && userMap.get("birthday3").toString().length()!=0 && !userMap.get("birthday3").toString().equals("null")){
                        page = 3;
                    } else if (userMap.get("birthday4") != null && userMap.get("birthday4").toString().length()!=0 && !userMap.get("birthday4").toString().equals("null")){
                        page = 4;
                    } else if (userMap.get("birthday5") != null && userMap.get("birthday5").toString().length()!=0 && !userMap.get("birthday5").toString().equals("null")){
                        page = 5;
                    }

                    calcBabyCounter();
                }
            }
        }
    };

    /**
     * Moves back one slot, wrapping 1 to 5. If the new slot is empty, calcBabyCounter returns
     * before touching any view. The screen and title then keep the previous slot's content while
     * page has still moved.
     */
    View.OnClickListener previousListener = new  View.OnClickListener(){
        public void onClick(View v) {
            if (page == 1){
                page = 5;
            } else {
                page--;
            }

            calcBabyCounter();
        }
    };

    /**
     * Moves forward one slot, wrapping 5 to 1. Empty slots are handled as in the previous button:
     * page advances but nothing is redrawn.
     */
    View.OnClickListener nextListener = new  View.OnClickListener(){
        public void onClick(View v) {
            if (page == 5){
                page = 1;
            } else {
                page++;
            }

            calcBabyCounter();
        }
    };

    /**
     * Opens the comment screen for the current slot. It passes the raw stored due-date value, the
     * millisecond string, as the "birthday" argument, and does nothing if the slot is empty.
     */
    View.OnClickListener babyCounterCommentListener = new  View.OnClickListener(){
        public void onClick(View v) {
            // birthday
            if (userMap.get("birthday"  + page) == null || userMap.get("birthday"  + page).toString().length() == 0 || userMap.get("birthday" + page).toString().equals("null")){
                return;
            }
            String birthday = userMap.get("birthday"  + page).toString();

            // Each navigation here replaces the single R.id.fragment container and adds the change
            // to the back stack, so Back returns to this screen.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // 引数を作成
            Bundle args = new Bundle();
            args.putString("birthday", birthday);
            InfoBabyCounterCommentFragment infoBabyCounterCommentFragment = new InfoBabyCounterCommentFragment();
            infoBabyCounterCommentFragment.setArguments(args);

            transaction.replace(R.id.fragment, infoBabyCounterCommentFragment, "InfoBabyCounterCommentFragment");
            // Fragmentの変更を反映
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /**
     * Opens the how-to screen with the fixed name argument "faq7".
     */
    View.OnClickListener midwifeListener = new  View.OnClickListener(){
        public void onClick(View v) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // 引数を作成
            Bundle args = new Bundle();
            args.putString("name", "faq7");
            HowToUseFragment howToUseFragment = new HowToUseFragment();
            howToUseFragment.setArguments(args);

            transaction.replace(R.id.fragment, howToUseFragment, "HowToUseFragment");
            // Fragmentの変更を反映
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    View.OnClickListener namaeLaborListener = new  View.OnClickListener(){
        public void onClick(View v) {

            // getApplicationInfo throws NameNotFoundException when the package is absent. That
            // exception is used as the installed check, and the code then offers the store page
            // instead of launching.
            PackageManager packageManager = getActivity().getPackageManager();

            // インストールされているかどうかチェック
            try{
                packageManager.getApplicationInfo("net.bralenex.namaeLabor", 0);
                // インストールされていない確認
            }catch (PackageManager.NameNotFoundException e){
                confirmMarketNamaeLabor();
                return;
            }

            // インストールされていたらパッケージマネージャそのまま起動
            Intent intent = packageManager.getLaunchIntentForPackage("net.bralenex.namaeLabor");
            // Starts the other app as a new task rather than inside this app's task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.info_baby_counter, container, false);

        // set listener
        Button previousButton = (Button)v.findViewById(R.id.previousButton);
        previousButton.setOnClickListener(previousListener);
        Button nextButton = (Button)v.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);
        Button babyCounterCommentButton = (Button)v.findViewById(R.id.babyCounterCommentButton);
        babyCounterCommentButton.setOnClickListener(babyCounterCommentListener);
        Button midwifeButton = (Button)v.findViewById(R.id.midwifeButton);
        midwifeButton.setOnClickListener(midwifeListener);
        Button namaeLaborButton = (Button)v.findViewById(R.id.namaeLaborButton);
        namaeLaborButton.setOnClickListener(namaeLaborListener);

        SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);// プリファレンス

        // An empty string, the default, for either value means no saved login. In that case the
        // dialog is shown and the view is returned without starting the fetch.
        String email = pref.getString(getText(R.string.email).toString(), "");// login check
        String hashedPassword = pref.getString(getText(R.string.hashedPassword).toString(), "");// login check

        if (email.length()==0 || hashedPassword.length()==0){
            // Not cancelable by Back or an outside touch, so the user must choose settings,
            // registration or Cancel. Cancel backs out of this screen.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("出産あと何日？")
                    .setMessage("「出産あと何日？」では、お腹の中の赤ちゃんの状態を知ることができます。\n" +
                            "使用するには、赤ちゃん名づけ無料会員登録が必要です。\n" +
                            "登録済みの方は「設定画面」からログインをお願いします。未登録の方は「無料会員登録」から登録をお願いします。")
                    .setPositiveButton("設定画面", new NoLoginListener())
                    .setNeutralButton("無料会員登録", new NoLoginListener())
                    .setNegativeButton("キャンセル",
                            new DialogInterface.OnClickListener() {
                                // ボタンタップ時の処理
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            }
                    )
                    .setCancelable(false)
                    .create();

            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

            return v;
        }

        // progress start
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("通信中");
        progressDialog.setMessage("データ取得中・・・");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (getActivity() == null){
            // 画面遷移中など
        } else {
            // Shown while the data loads; the handler dismisses it.
            if (!progressDialog.isShowing()){
                progressDialog.show();
            }
        }

        // The network request runs on its own thread. The fragment itself is the Runnable, so
        // run() executes there.
        Thread t = new Thread(this);
        t.start();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs on the worker thread. It always ends by messaging the handler, whether or not data was
     * fetched.
     */
    @Override
    public void run() {
        try {
            // ネット接続
            ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Without an active connected network, userMap keeps its previous, initially empty,
            // contents.
            if (activeNetwork == null || !activeNetwork.isConnected()){
                // ネット接続なし
            } else {
                // 会員に紐付く役務（予定日、名前等）を取得
                userMap = parseUserJSON(doUserPage());
            }
        } catch (RuntimeException e) {
            // The user left the screen before the fetch: the fragment has no activity any more.
        }
        // Sent even after an exception, so the handler always dismisses the progress dialog.
        handler.sendEmptyMessage(0);
    }

    /**
     * Draws the screen for the current page. It reads the child's stored name, converts the due
     * date into days left, weeks and month, looks up the matching text for that week, and fills
     * the views. It returns true on every path; an empty slot or a missing database row stops it
     * early.
     */
    private boolean calcBabyCounter(){
        // The name comes from local preferences, not from the server map. The suffix is added only
        // when a name exists.
        String name = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE).getString("NAMAE"  + page, "") ;
        if (name.length() != 0){
            name += "ちゃん";
        }

        if (userMap.get("birthday"  + page) == null || userMap.get("birthday"  + page).toString().length() == 0 || userMap.get("birthday" + page).toString().equals("null")){
            return true;
        }

        getActivity().getActionBar().setTitle("出産あと何日？(" + page + "人目)");

        Calendar calendarBirthday = new GregorianCalendar();
        // The stored due date is read as epoch milliseconds and keeps its time of day, unlike
        // today, which is cut to midnight below.
        calendarBirthday.setTimeInMillis(Long.parseLong(userMap.get("birthday"  + page).toString()));
        String birthday = "予定日" + calendarBirthday.get(Calendar.YEAR) + "/" + (calendarBirthday.get(Calendar.MONTH) + 1) + "/" + calendarBirthday.get(Calendar.DATE);

        // 上に名前・誕生日
        TextView nameTextView = (TextView)getView().findViewById(R.id.nameTextView);
        nameTextView.setText(name + "\n" + birthday);

        // 計算
        int week = 39, day = 0;

        // Truncating today to midnight makes whole-day differences count calendar days.
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND,0);
        calendarToday.set(Calendar.MILLISECOND, 0);

        // 計算
        if(calendarToday.before(calendarBirthday)){
            // 妊娠期間
            day = (int)((calendarBirthday.getTimeInMillis() - calendarToday.getTimeInMillis()) / 86400000);
            week = 39 - (int)(Math.floor(day/7));
        }

        TextView dayTextView = (TextView)getView().findViewById(R.id.dayTextView);
        dayTextView.setText("あと" + day + "日");

        // DB
        Map babyCounterModel = SqliteData.getInstance(getActivity(), getResources().getAssets()).counterMessage(week);

        // A null or empty row stops before the division, baby and mama texts are set. The message
        // tells the user that the due date is too far ahead.
        if (babyCounterModel == null || babyCounterModel.size() == 0){
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("赤ちゃんの予定日")
                    .setMessage("赤ちゃんの予定日が先の日付すぎるため表示されません。妊娠4週目以降で表示されるようになります。「赤ちゃんメモ」で登録されている予定日をご確認ください。")
                    .setPositiveButton("OK", new NamaeMemoListener())
                    .show();
            return true;
        }

        String division = babyCounterModel.get("division").toString();
        String babyState = babyCounterModel.get("babyState").toString();
        String mamaState = babyCounterModel.get("mamaState").toString();

        TextView divisionTextView = (TextView)getView().findViewById(R.id.divisionTextView);
        divisionTextView.setText(division);

        TextView babyTextView = (TextView)getView().findViewById(R.id.babyTextView);
        babyTextView.setText(babyState);

        TextView mamaTextView = (TextView)getView().findViewById(R.id.mamaTextView);
        mamaTextView.setText(mamaState);

        // 日付計算
        if(calendarToday.before(calendarBirthday)){
            String month = babyCounterModel.get("month").toString();
            String monthWeek = babyCounterModel.get("monthWeek").toString();

            // 月
            TextView monthTextView = (TextView)getView().findViewById(R.id.monthTextView);
            monthTextView.setText(month + "ヶ月");

            // 週
            TextView weekDayTextView = (TextView)getView().findViewById(R.id.weekDayTextView);
            weekDayTextView.setText(monthWeek + "週" + (6 - day % 7) + "日目です");

        } else {
            // On or after the due date, the month and week are derived from days since the due
            // date instead of from the database.
            int betweenDay = (int)((calendarToday.getTimeInMillis() - calendarBirthday.getTimeInMillis()) / 86400000);

            // 月 = 生後日数 / 28 + 10（切りあげ）
            TextView monthTextView = (TextView)getView().findViewById(R.id.monthTextView);
            // For example, 30 days after gives ceil(30 / 28) + 10 = 12, and day 0 gives 10.
            monthTextView.setText(Integer.toString(((int) Math.ceil((double) (betweenDay) / 28.0) + 10)) + "ヶ月");

            // 週また日　monthWeek = (生後日数 / 7 % 4) + 1
            TextView weekDayTextView = (TextView)getView().findViewById(R.id.weekDayTextView);
            String monthWeek;
            // Day 0 is forced to week 4; the formula would give 1. From day 1 on, the week cycles
            // 1 to 4 every 28 days. For example, 30 days gives (30 / 7) % 4 + 1 = 1.
            if (betweenDay == 0){
                 monthWeek = "4";
            }else {
                monthWeek = Integer.toString((betweenDay / 7) % 4 + 1);
            }

            // The day in the week is (betweenDay + 6) % 7. For example, 30 days gives 1, and the
            // due date itself gives 6.
            weekDayTextView.setText(monthWeek + "週" + ((betweenDay + 6) % 7) + "日目です");
        }

        return true;
    }


    /**
     * Posts the saved login values to the account endpoint. It returns the response body as UTF-8
     * text on HTTP 200 and null on any other status or exception; the non-200 exception is caught
     * here and becomes null.
     */
    public String doUserPage(){
        String result = null;

        // set parameter
        String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userMyPageJSON.htm";

        try {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);// プリファレンス

            // The stored login values are sent in the form body, form-encoded as UTF-8.
            params.add(new BasicNameValuePair("email", pref.getString(getText(R.string.email).toString(), "")));// login check
            params.add(new BasicNameValuePair("hashedPassword", pref.getString(getText(R.string.hashedPassword).toString(), "")));// login check

            // POST
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            request.setHeader("ClientName", "myojiAndroid");

            // try-with-resources closes the client after the body is read.
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpResponse response = client.execute(request);

                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    // 失敗例
                    throw new Exception("");
                }

                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity,"UTF-8");
            }

        } catch ( Exception e) {
            result = null;// NULL返却
        }

        return result;
    }

    /**
     * Copies the account fields into a map of strings. Keys are stored in the order shown, so a
     * missing or unparsable field stops the copy there. For example, if BIRTHDAY3 is absent,
     * birthday1 and birthday2 are kept and the rest are left out. A null input also ends in the
     * catch and returns an empty map.
     */
    public Map<String, String> parseUserJSON(String json){
        Map<String, String> map = new HashMap<String, String>();
        try{
            // json
            JSONObject jObject = new JSONObject(json);

            map.put("email", jObject.get("EMAIL").toString());
            map.put("nickname", jObject.get("NICKNAME").toString());
            map.put("age", jObject.get("AGE").toString());
            map.put("sex", jObject.get("SEX").toString());
            map.put("job", jObject.get("JOB").toString());
            map.put("userId", jObject.get("USERID").toString());

            map.put("birthday1", jObject.get("BIRTHDAY1").toString());
            map.put("birthday2", jObject.get("BIRTHDAY2").toString());
            map.put("birthday3", jObject.get("BIRTHDAY3").toString());
            map.put("birthday4", jObject.get("BIRTHDAY4").toString());
            map.put("birthday5", jObject.get("BIRTHDAY5").toString());
        }catch(Exception ex){
        }
        return map;
    }

    private void confirmMarketNamaeLabor(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.namae_labor_not_installed);
        builder.setMessage(R.string.namae_labor_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme asks the device's store app to show the other app's page.
                Uri uri = Uri.parse("market://details?id=net.bralenex.namaeLabor");

                Intent intent = new Intent(Intent.ACTION_VIEW,  uri);

                startActivity(intent);
            }
        });

        // With a null listener, No only closes the dialog.
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Sets the title for the initial page. The title is set again in calcBabyCounter once
            // a slot is chosen or changed.
            getActivity().getActionBar().setTitle("出産あと何日？(" + page + "人目)");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try{
            // Reports this screen to analytics under the class's simple name.
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /* --------------------------------------------------------- */
	/* inner class
	/* --------------------------------------------------------- */
    public class NoLoginListener implements DialogInterface.OnClickListener{
        /**
         * The positive button opens the settings screen and the neutral button opens the
         * registration screen. Other buttons do nothing here; Cancel has its own listener.
         */
        public void onClick(DialogInterface dialog, int which) {
            // ここでボタン押下時の処理
            FragmentTransaction transaction = InfoBabyCounterFragment.this.getFragmentManager().beginTransaction();

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    transaction.replace(R.id.fragment, new PreferenceFragment(), "PreferenceFragment");
                    // Fragmentの変更を反映
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    transaction.replace(R.id.fragment, new UserRegistSelectFragment(), "UserRegistSelectFragment");
                    // Fragmentの変更を反映
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                default:
                    // 処理なし
                    break;
            }

        }
    }

    /**
     * Used by the due-date dialogs. Only the positive button opens the memo screen, where due
     * dates are registered.
     */
    public class NamaeMemoListener implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog, int which) {
            // 「OK」押下時
            if (  which == DialogInterface.BUTTON_POSITIVE ) {
                // 命名メモに戻る
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.fragment, new NamaeMemoFragment(), "NamaeMemoFragment");
                // Fragmentの変更を反映
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
