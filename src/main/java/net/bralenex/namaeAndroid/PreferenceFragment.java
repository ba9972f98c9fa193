/*
 * Builds the app's settings screen: a list of account actions whose taps either open dialogs or
 * swap other fragments into R.id.fragment. Logging in reads an email and password from a dialog
 * and passes the password through StringUtil.encryptionPassword on the UI thread. It then posts
 * both values to the server's userLogin.htm endpoint on a background thread. A response body of
 * exactly "success" stores both values in the private SharedPreferences file named by
 * R.string.prefs_name and leads back to TopFragment. Logging out blanks those two stored values,
 * and the login and logout rows read them to decide whether a user counts as logged in.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.myoji_yurai.util.string.StringUtil;

public class PreferenceFragment extends TemplateFragment implements AdapterView.OnItemClickListener {
    private OnFragmentInteractionListener mListener;

    /**
     * Shared by both login tasks: each onPreExecute replaces it with a new spinner, and each
     * onPostExecute dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * When true, change() opens the login dialog as soon as the view is built. It is read from the
     * fragment arguments in onCreate.
     */
    boolean showLogin;

    /**
     * Prefills the email field of each login dialog. It starts empty, takes the email of a
     * successful login and is blanked again on logout.
     */
    String prefsEmail = "";
    String oldregId = "";

    ListView listView;
    private static final String ARG_SHOW_LOGIN = "showLogin";
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    String appName = "namaeAndroid";

    String email;
    String hashedPassword;

    String str;

    public PreferenceFragment() {
        // Required empty public constructor
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("hoge");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle can be null, and it may lack the key; in either case showLogin
        // keeps its default of false.
        if (getArguments() != null && getArguments().containsKey(ARG_SHOW_LOGIN)) {
            showLogin = getArguments().getBoolean(ARG_SHOW_LOGIN);
        }
        // Replaces the calling thread's StrictMode policy with one that permits everything, so
        // disk or network work on this thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key string as ARG_SHOW_LOGIN.
        outState.putBoolean("showLogin", showLogin);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.preference, container, false);

        listView = (ListView) v.findViewById(R.id.preferenceListView);
        // change() needs listView to be assigned first, because it sets the adapter and the click
        // listener on it.
        change();
        return v;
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
    public void onStart() {
        super.onStart();

        try {
            // The class's simple name is sent as both the screen name and the screen class. Any
            // failure is only logged, so starting the screen does not depend on analytics.
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getActionBar returns null when the activity has no framework action bar. The catch
            // then absorbs the resulting exception and leaves the title unchanged.
            getActivity().getActionBar().setTitle("アプリ設定");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //リストビュー表示処理
    private static final String[] FROM = {"title", "caption"};
    /**
     * Paired by index with FROM: the "title" key fills preferenceTitle and the "caption" key fills
     * preferenceCaption in each row.
     */
    private static final int[] TO = {R.id.preferenceTitle, R.id.preferenceCaption};

    /**
     * Row order defines the positions that onItemClick switches on: 0 register, 1 login, 2 logout,
     * 3 my page, 4 unregister. Reordering or inserting rows here means updating those cases too.
     */
    private void change() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", "会員登録");
            item.put("caption", "赤ちゃん名づけの会員登録をします");
            data.add(item);
        }
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", "ログイン");
            item.put("caption", "赤ちゃん名づけアプリへのログイン情報を設定します");
            data.add(item);
        }
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", "ログアウト");
            item.put("caption", "ログアウトします(会員登録は削除されません)");
            data.add(item);
        }
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", "マイページ");
            item.put("caption", "登録情報を変更します");
            data.add(item);
        }
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", "退会");
            item.put("caption", "赤ちゃん名づけアプリの退会手続きをします");
            data.add(item);
        }

        // SimpleAdapter inflates preference_list for each map in data and copies the FROM keys
        // into the TO views.
        SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(),
                data,
                R.layout.preference_list,
                FROM,
                TO);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // Opens the login dialog right away. Unlike the list's login row, this path skips the
        // stored-credential check and runs the same hash-post-store sequence.
        if (this.showLogin) {
            final Dialog loginDialog = new Dialog(getActivity());
            loginDialog.setContentView(R.layout.login_dialog);
            loginDialog.setTitle("ログイン");
            TextView emailText = (TextView) loginDialog.findViewById(R.id.emailText);
            emailText.setText(this.prefsEmail);
            View loginButton = loginDialog.findViewById(R.id.loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are read at click time, so whatever the user typed after the
                    // dialog opened is used.
                    final String email =
                            ((TextView) loginDialog.findViewById(R.id.emailText)).getText().toString();
                    final String password =
                            ((TextView) loginDialog.findViewById(R.id.passwordText)).getText().toString();

                    // result starts as "" and is only replaced by doLogin's return value. Any
                    // outcome other than the exact string "success" therefore takes the failure
                    // branch.
                    new AsyncTask<Void, Void, Void>() {
                        String result = "";
                        String hashedPassword = "";

                        @Override
                        protected void onPreExecute() {
                            // onPreExecute runs on the UI thread, so the spinner is shown before
                            // any network work begins.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("ログインしています。しばらくお待ちください。");
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();

                            try {
                                // If the algorithm is unavailable, hashedPassword stays "" and the
                                // post still goes out with an empty value.
                                hashedPassword = StringUtil.encryptionPassword(password);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        protected Void doInBackground(Void... unused) {
                            try {
                                // doLogin blocks on the network, which is why it runs here rather
                                // than on the UI thread. If it throws, result keeps "".
                                result = doLogin(email, hashedPassword);
                            } catch (Exception e) {
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            try {
                                // Credentials are written before any dialog appears, so they are
                                // already stored by the time the user presses OK and is sent to
                                // TopFragment.
                                if (result != null && result.equals("success")) {
                                    SharedPreferences prefs = getActivity().getSharedPreferences(
                                            getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE
                                    );
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(getText(R.string.email).toString(), email);
                                    editor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);
                                    // commit writes synchronously; the login and logout checks in
                                    // onItemClick read these same two keys.
                                    editor.commit();
                                    prefsEmail = email;
                                }

                                // The spinner is closed before the outcome dialog so the two do
                                // not overlap.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                if (result != null && result.equals("success")) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("ログイン完了")
                                            .setMessage("次回起動時より、メールアドレスとパスワードの入力は必要ありません")
                                            .setPositiveButton("OK",
                                                    new LoginOkListener())
                                            .show();
                                    // The login dialog is closed only on success; after a failure
                                    // it stays open so the user can correct the input and retry.
                                    loginDialog.dismiss();
                                } else {
                                    // Every non-success result, including null from a failed
                                    // request and the initial "", shows the wrong-credentials
                                    // message here.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("ログインできませんでした")
                                            .setMessage("メールアドレスまたはパスワードが違います")
                                            .setPositiveButton("OK",
                                                    null)
                                            .show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            View cancelButton = loginDialog.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            });
            loginDialog.show();

        }

        // versionName stays "" if the package lookup fails, so the caption is then empty.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appended to data as a sixth entry, after the five action rows and after the adapter was
        // set.
        Map<String, String> item = new HashMap<String, String>();
        item.put("title", "バージョン");
        item.put("caption", versionName);
        data.add(item);

    }

    /**
     * pos follows the row order built in change(). The prefs are opened once here and shared by
     * the login and logout cases.
     */
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE
        );

        switch (pos) {
            case 0:
                //会員登録
                FragmentManager fragMan0 = getFragmentManager();
                FragmentTransaction fragTrans0 = fragMan0.beginTransaction();
                // Puts the registration screen into R.id.fragment under the tag
                // "UserRegistSelectFragment". addToBackStack lets Back return to this list.
                fragTrans0.replace(R.id.fragment, new UserRegistSelectFragment(),
                        "UserRegistSelectFragment");
                fragTrans0.addToBackStack(null);
                fragTrans0.commit();
                break;
            case 1:
                // A user counts as logged in only when both the stored email and the stored hash
                // are non-empty. For example, email "a@b" with hash "" fails this test and the
                // login dialog opens.
                if (prefs.getString(getText(R.string.email).toString(), "").length() != 0 &&
                        prefs.getString(getText(R.string.hashedPassword).toString(), "").length() != 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("ログイン")
                            .setMessage("すでにログインされています。別のユーザーIDをお使いになる際は、まずログアウトしてください。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    // Leaves the switch so no login dialog is built while credentials are stored.
                    break;
                }
                // Same login flow as the showLogin path in change(), but with its own title and a
                // failure message that tells a network failure apart from bad credentials.
                final Dialog loginDialog = new Dialog(getActivity());
                loginDialog.setContentView(R.layout.login_dialog);
                loginDialog.setTitle("赤ちゃん名づけアプリへのログイン");
                TextView emailText = (TextView) loginDialog.findViewById(R.id.emailText);
                emailText.setText(this.prefsEmail);
                // Declared final because the click listener below captures it.
                final View loginButton = loginDialog.findViewById(R.id.loginButton);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String email =
                                ((TextView) loginDialog.findViewById(R.id.emailText)).getText().toString();
                        final String password =
                                ((TextView) loginDialog.findViewById(R.id.passwordText)).getText().toString();

                        new AsyncTask<Void, Void, Void>() {
                            String result = "";
                            String hashedPassword = "";

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("ログインしています。しばらくお待ちください。");
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.show();

                                try {
                                    hashedPassword = StringUtil.encryptionPassword(password);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected Void doInBackground(Void... unused) {
                                try {
                                    // Runs on a pool thread through THREAD_POOL_EXECUTOR, so
                                    // several taps can start several concurrent logins.
                                    result = doLogin(email, hashedPassword);
                                } catch (Exception e) {
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void unused) {
                                try {
                                    if (result != null && result.equals("success")) {
                                        SharedPreferences prefs = getActivity().getSharedPreferences(
                                                getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE
                                        );
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString(getText(R.string.email).toString(), email);
                                        editor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);
                                        editor.commit();
                                        // Keeps the prefill in step with the stored email, so a
                                        // later dialog in this fragment shows the account that
                                        // just logged in.
                                        prefsEmail = email;
                                    }

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (result != null && result.equals("success")) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("ログイン完了")
                                                .setMessage("次回起動時より、メールアドレスとパスワードの入力は必要ありません")
                                                .setPositiveButton("OK",
                                                        new LoginOkListener())
                                                .show();
                                        // Closed only on success; the other branch leaves the
                                        // dialog up for another attempt.
                                        loginDialog.dismiss();

                                    } else {
                                        // A null result means doLogin's request failed (an
                                        // exception or a non-200 status), so the network message
                                        // is shown. Any other string, such as "" or a body that is
                                        // not "success", gets the wrong-credentials message.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("ログインできませんでした")
                                                .setMessage(result == null ? "通信できませんでした。電波状況をご確認の上、再度お試しください。" : "メールアドレスまたはパスワードが違います")
                                                .setPositiveButton("OK",
                                                        null)
                                                .show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                View cancelButton = loginDialog.findViewById(R.id.cancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();
                break;
            case 2:
                //ログアウト
                if (prefs.getString(getText(R.string.email).toString(), "").length() == 0 &&
                        prefs.getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("お知らせ")
                            .setMessage("ログインされていません")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    // The OK button runs PrefDelListener, which clears the stored credentials.
                    // Cancel has no listener and just closes the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("ログアウト")
                            .setMessage("ログアウトします。よろしいですか?(会員登録は削除されません)\n" +
                                    "※次回ログインの際、ユーザーIDとパスワードが必要になります。" +
                                    "設定されていない方はマイページで設定してからログアウトしてください。")
                            .setPositiveButton("OK",
                                    new PrefDelListener())
                            .setNegativeButton("キャンセル",
                                    null)
                            .show();
                }

                break;
            case 3:
                FragmentManager fragMan3 = getFragmentManager();
                FragmentTransaction fragTrans3 = fragMan3.beginTransaction();
                // Opens the my-page screen under its tag, keeping this list on the back stack.
                fragTrans3.replace(R.id.fragment, new UserMyPageFragment(), "UserMyPageFragment");
                fragTrans3.addToBackStack(null);
                fragTrans3.commit();
                break;
            case 4:
                FragmentManager fragMan4 = getFragmentManager();
                FragmentTransaction fragTrans4 = fragMan4.beginTransaction();
                // Opens the unregister screen the same way.
                fragTrans4.replace(R.id.fragment, new UserUnregistFragment(), "UserUnregistFragment");
                fragTrans4.addToBackStack(null);
                fragTrans4.commit();
                break;
        }
    }

    /**
     * Blocks the calling thread until the server responds, so callers invoke it from
     * doInBackground. It returns the UTF-8 response body on HTTP 200 and null on any exception or
     * other status.
     */
    public String doLogin(String email, String hashedPassword) {
        String result = null;
        // The URL is the concatenation of the R.string.https and R.string.serverUrl resources plus
        // the fixed path "/mapp/userLogin.htm". This line sits outside the try, so a failure here
        // propagates to the caller.
        String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userLogin.htm";

        // try-with-resources closes the client whether the request succeeds or throws.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("email", email));
            pairs.add(new BasicNameValuePair("hashedPassword", hashedPassword));

            HttpPost httpPost = new HttpPost(url);
            // Sends the two fields as an application/x-www-form-urlencoded body in UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            // Adds a ClientName header with the value "myojiAndroid" to the request.
            httpPost.setHeader("ClientName", "myojiAndroid");
            HttpResponse response = httpClient.execute(httpPost);

            // Only 200 returns the body; every other status throws so that the catch below maps it
            // to null.
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    // The body is returned as-is with no trimming, and callers compare it to
                    // "success" exactly, so a value such as "success\n" counts as a failure.
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    break;
                default:
                    throw new Exception("");
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * The positive-button handler of the logout confirmation. It checks for BUTTON_POSITIVE before
     * clearing anything.
     */
    public class PrefDelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //OKボタンのみ処理
            if (which == DialogInterface.BUTTON_POSITIVE) {
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE
                );


                SharedPreferences.Editor editor = prefs.edit();
                // Writes empty strings instead of removing the keys. The getString(..., "") checks
                // in onItemClick then read them as logged out.
                editor.putString(getText(R.string.email).toString(), "");
                editor.putString(getText(R.string.hashedPassword).toString(), "");
                editor.commit();

                // Clears the prefill for later login dialogs; the next statement also sets the
                // application object's showLoginFailDialog flag to false.
                prefsEmail = "";
                ((NamaeAndroidApplication) getActivity().getApplication()).showLoginFailDialog = false;

                // Confirms the logout. Its OK button uses PrefDelOkListener to leave this screen
                // for TopFragment.
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setMessage("ログアウトしました")
                        .setPositiveButton("OK", new PrefDelOkListener())
                        .show();
            }
        }
    }

    /**
     * After logout, pressing OK replaces R.id.fragment with a new TopFragment. It is added without
     * a tag and placed on the back stack.
     */
    public class PrefDelOkListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                FragmentManager fragMan = getFragmentManager();
                FragmentTransaction fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragment, new TopFragment());
                fragTrans.addToBackStack(null);
                fragTrans.commit();
            }
        }
    }

    /**
     * After a successful login, pressing OK sends the user to a new untagged TopFragment, with
     * this screen kept on the back stack.
     */
    public class LoginOkListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                FragmentManager fragMan = getFragmentManager();
                FragmentTransaction fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragment, new TopFragment());
                fragTrans.addToBackStack(null);
                fragTrans.commit();
            }
        }
    }

}
