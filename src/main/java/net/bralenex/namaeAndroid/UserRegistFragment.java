/*
 * Registers a new member from a form: the user enters a nickname and picks an age band, sex, job
 * and baby age, and a background thread posts these with a generated e-mail address and password
 * to the server. The register button's listener fills the shared string fields, shows a progress
 * dialog and starts the fragment itself as a Runnable. run calls doRegist off the main thread and
 * passes its reply to the handler through registResult. The handler reports failure, or on success
 * stores the e-mail and hashed password in shared preferences and offers the my page or the top
 * screen. Two other buttons download the privacy policy and terms text in AsyncTasks and show each
 * in a dialog, reusing the same progressDialog field.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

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

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.myoji_yurai.util.string.StringUtil;

/**
 * Acts as its own Runnable, so the registration thread can read and write the form fields
 * directly.
 */
public class UserRegistFragment extends TemplateFragment implements Runnable {

    /**
     * Key for the premium flag in both the fragment arguments and the saved state.
     */
    private static final String ARG_IS_PREMIUM = "isPremium";

    private OnFragmentInteractionListener mListener;

    /**
     * Set from the fragment arguments in onCreate when present; otherwise stays false.
     */
    boolean isPremium = false;
    /**
     * These fields are written on the main thread by registListener and then read by doRegist on
     * the worker thread. The handler also reads email and hashedPassword back to persist a
     * successful registration.
     */
    String email = "";
    String nickname = "";
    String age = "";
    String sex = "";
    String job = "";
    String babyAge = "";
    String hashedPassword = "";

    /**
     * Body returned by doRegist, or null when the request failed. run sets it just before
     * signalling the handler.
     */
    String registResult;

    /**
     * Shared by the registration flow and both text-loading tasks; each new flow replaces the
     * reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Age bands for age_spinner; the selected index times ten becomes the age value sent to the
     * server.
     */
    private String[] ageStrings = {
            "~9歳", "10代", "20代", "30代", "40代", "50代", "60代",
            "70代", "80代",  "90代~"
    };

    /**
     * Job labels for job_spinner. There are sixteen entries, so index 15 ("その他") is the last one
     * and maps to code 99 in registListener.
     */
    private String[] jobStrings = {
            "会社役員・団体役員", "会社員・団体職員", "自営業", "専門職", "教職員", "派遣社員", "アルバイト・パート",
            "大学・大学院生", "小・中・高校生", "主婦・主夫", "無職", "医師", "弁護士・会計士等",
            "地方公務員", "国家公務員", "その他"
    };

    /**
     * Baby-age labels for baby_age_spinner. The selected index itself is sent, so inserting or
     * reordering entries changes the codes the server receives.
     */
    private String[] babyAgeStrings = {
            "妊娠していない", "妊娠1ヶ月", "妊娠2ヶ月", "妊娠3ヶ月", "妊娠4ヶ月", "妊娠5ヶ月", "妊娠6ヶ月", "妊娠7ヶ月",
            "妊娠8ヶ月", "妊娠9ヶ月", "妊娠10ヶ月", "0ヶ月", "1ヶ月", "2ヶ月", "3ヶ月", "4ヶ月", "5ヶ月", "6ヶ月",
            "7ヶ月〜11ヶ月", "1歳", "2歳", "3歳〜"
    };

    /**
     * Created without a Looper argument, so it delivers on the looper of the thread that builds
     * the fragment. The worker thread's sendEmptyMessage in run lands here, which lets the dialogs
     * below touch the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismissed before the visibility check, so the spinner goes away even when the
                // fragment has been hidden in the meantime.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // If the fragment is no longer on screen, nothing is shown and the credentials are
                // not saved.
                if (isVisible() == false) {
                    return;
                }

                // doRegist returns null on any exception or non-200 status, so null and empty
                // replies are treated like an explicit "fail".
                if (registResult == null || registResult.length() == 0 || registResult.equals("fail")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("お知らせ")
                            .setMessage("会員登録できませんでした。再度お試しください。")
                            .setNeutralButton("OK", null)
                            .show();
                } else if (registResult.equals("mailaddress-error")) {
                    // The server's e-mail error gets the same message text as a generic failure.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("おしらせ")
                            .setMessage("会員登録できませんでした。再度お試しください。")
                            .setNeutralButton("OK", null)
                            .show();
                } else {
                    // Any other reply counts as success. The generated e-mail and hashed password
                    // are the only sign-in data the device keeps, and onCreateView checks these
                    // same keys to detect an existing registration.
                    SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE).edit();
                    prefsEditor.putString(getText(R.string.email).toString(), email);
                    prefsEditor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);
                    // commit writes synchronously, so the keys are stored before the completion
                    // dialog appears.
                    prefsEditor.commit();

                    // One listener serves both buttons and tells them apart by the which argument.
                    CompletedListener listener = new CompletedListener();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("会員登録完了")
                            .setMessage("会員登録が完了いたしました。\n" +
                                    "現在ユーザーIDは自動で割り振られております。マイページでユーザーID(メールアドレス)とパスワードをご自身が覚えやすいものに変更することを推奨いたします。変更したユーザーIDとパスワードで他端末へのデータ移行や赤ちゃん名づけのWeb版・母子手帳＋パパなどを共通のIDとパスワードでご利用頂けるようになります。\n" +
                                    "今すぐマイページで変更しますか？")
                            .setPositiveButton("マイページで変更", listener)
                            .setNeutralButton("今は変更しない", listener)
                            .show();
                }
            } catch (Exception e) {
                // Any exception while saving or building dialogs is logged and dropped.
                e.printStackTrace();
            }
        }
    };

    /**
     * Validates and collects the form, then starts registration on a background thread.
     */
    View.OnClickListener registListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard so it does not cover the progress and result dialogs.
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String uuid =  UUID.randomUUID().toString();
            // The address is generated, not typed: the first twelve characters of a random UUID,
            // then a fixed domain. For example, a UUID starting "1b4e28ba-2fa1-..." gives
            // "1b4e28ba-2fa".
            email = uuid.substring(0,12) + "@example-app.example";

            EditText editText = (EditText)getView().findViewById(R.id.nicknameText);
            nickname = editText.getText().toString();
            // An empty nickname stops here, before any other field is read or the thread is
            // started. A nickname of only whitespace passes.
            if (nickname.length() == 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("お知らせ")
                        .setMessage("ニックネームを入力してください")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }

            int agePosition = ((Spinner)getView().findViewById(R.id.age_spinner)).getSelectedItemPosition();
            // Index times ten: "~9歳" at 0 gives "0", "30代" at 3 gives "30", and "90代~" at 9 gives
            // "90".
            age = Integer.toString(agePosition * 10);

            int sexId = ((RadioGroup)getView().findViewById(R.id.sexRadioGroup)).getCheckedRadioButtonId();
            // Only radio0 yields "0". Any other button, or no selection (getCheckedRadioButtonId
            // returns -1), yields "1".
            if (sexId == R.id.radio0) {
                sex = "0";
            } else {
                sex = "1";
            }

            int jobPosition = ((Spinner)getView().findViewById(R.id.job_spinner)).getSelectedItemPosition();
            // Spinner indices start at zero but job codes start at one, and the last entry, index
            // 15, becomes 16 here and is then replaced by 99. With zero padding, index 2 ("自営業")
            // is sent as "03" and index 15 as "99".
            jobPosition += 1;
            if (jobPosition == 16) {
                jobPosition = 99;
            }
            //jobはゼロ埋めが必要なデータ
            job = String.format("%1$02d", jobPosition);

            int babyAgePosition = ((Spinner)getView().findViewById(R.id.baby_age_spinner)).getSelectedItemPosition();
            // The raw index is sent: 0 for "妊娠していない", 11 for "0ヶ月", 21 for "3歳〜".
            babyAge = Integer.toString(babyAgePosition);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("登録中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling only closes the dialog; the worker thread keeps running and the handler
            // still reports its result.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The fragment is the Runnable, so run executes on this new thread with the fields
            // just set.
            Thread thread = new Thread(UserRegistFragment.this);
            thread.start();

        }
    };

    /**
     * Handles the two buttons of the success dialog by replacing the content of R.id.fragment;
     * neither replacement is added to the back stack.
     */
    public class CompletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // Any other button value falls through without committing the transaction.
            switch(which) {
                case AlertDialog.BUTTON_POSITIVE:
                    UserMyPageFragment userMyPageFragment = new UserMyPageFragment();
                    // Only this destination is registered under a tag.
                    fragmentTransaction.replace(R.id.fragment, userMyPageFragment, "UserMyPageFragment");
                    fragmentTransaction.commit();
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    TopFragment topFragment = new TopFragment();
                    fragmentTransaction.replace(R.id.fragment, topFragment);
                    fragmentTransaction.commit();
                    break;
            }
        }
    }

    View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPrivacyDialog();
        }
    };

    View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTermsDialog();
        }
    };

    /**
     * Public no-argument constructor, so the framework can re-create the fragment.
     */
    public UserRegistFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, isPremium keeps its false default.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_IS_PREMIUM)) {
                isPremium = getArguments().getBoolean(ARG_IS_PREMIUM);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same key that onCreate reads from the arguments.
        savedInstanceState.putBoolean(ARG_IS_PREMIUM, isPremium);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.user_regist, container, false);

        Spinner spinner = (Spinner)view.findViewById(R.id.age_spinner);
        // Each adapter wraps one of the label arrays, so the positions read in registListener
        // index those same arrays.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ageStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Spinner spinnerJob = (Spinner)view.findViewById(R.id.job_spinner);
        ArrayAdapter<String> jobAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, jobStrings);
        jobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJob.setAdapter(jobAdapter);

        Spinner spinnerBabyAge = (Spinner)view.findViewById(R.id.baby_age_spinner);
        ArrayAdapter<String> babyAgeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, babyAgeStrings);
        babyAgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBabyAge.setAdapter(babyAgeAdapter);

        Button registButton = (Button)view.findViewById(R.id.registButton);
        registButton.setOnClickListener(registListener);

        Button privacyButton = (Button)view.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(privacyListener);

        Button termsButton = (Button)view.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(termsListener);

        // If an earlier registration stored both an e-mail and a hashed password, the device is
        // already registered. The form is still built, but the dialog sends the user back.
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        String oldEmail = prefs.getString(getText(R.string.email).toString(), "");
        String oldPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
        if (oldEmail.length() != 0 && oldPassword.length() != 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("会員登録")
                    .setMessage("すでに会員登録されています。そのままご利用ください。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pops the back stack to leave the form.
                            getFragmentManager().popBackStack();
                        }
                    })
                    .show();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reports this screen to Analytics under the class's simple name; failures are only
            // logged.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A missing action bar makes getActionBar return null; the resulting exception is
            // caught and only logged.
            getActivity().getActionBar().setTitle("会員登録");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The result is stored in the shared field before the message is sent, so the handler sees
        // this run's value.
        registResult = doRegist();
        handler.sendEmptyMessage(0);
    }

    public String doRegist() {
        // Built from two string resources plus a fixed path.
        String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userRegist.htm";
        try {
            // Each member gets a random password of its own; it can be changed on the my page.
            hashedPassword = StringUtil.encryptionPassword(UUID.randomUUID().toString());
            // Fields are sent as a UTF-8 URL-encoded form; age, sex, job and babyAge are the codes
            // computed in registListener.
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("email", email));
            list.add(new BasicNameValuePair("hashedPassword", hashedPassword));
            list.add(new BasicNameValuePair("nickname", nickname));
            list.add(new BasicNameValuePair("age", age));
            list.add(new BasicNameValuePair("sex", sex));
            list.add(new BasicNameValuePair("job", job));
            list.add(new BasicNameValuePair("babyAge", babyAge));
            list.add(new BasicNameValuePair("isIosPremium", "true"));
            HttpPost method = new HttpPost(url);
            method.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            // Custom header that identifies the client to the server.
            method.setHeader("ClientName", "myojiAndroid");
            // try-with-resources closes the client after the body is read, on success or failure.
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpResponse response = client.execute(method);
                // Any status other than 200 becomes an exception, so it ends in the same null
                // result as a network error.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                    throw new Exception("");
                }

                // The raw body becomes registResult, which the handler compares with "fail" and
                // "mailaddress-error".
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        }catch(Exception e){
            // Null tells the handler to show the failure dialog.
            return null;
        }
    }

    /**
     * Downloads the privacy policy text and shows it in a dialog. The task runs on the thread
     * pool, so it does not queue behind other AsyncTasks on the serial executor.
     */
    private void showPrivacyDialog() {

        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                try {
                    // Replaces any progressDialog reference left by another flow.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("読み込み中。");
                    progressDialog.setMessage("しばらくお待ち下さい…");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {

                String retValue = null;

                try {
                    String articleUrl = "https://www.company.example/privacy.txt";
                    HttpURLConnection connection = (HttpURLConnection)new URL(articleUrl).openConnection();
                    // Any status other than HTTP 200 leaves retValue null, which onPostExecute
                    // reports as a load failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        try (InputStream inputStream = connection.getInputStream()) {
                            // Decodes with the platform's default charset.
                            InputStreamReader reader = new InputStreamReader(inputStream);

                            StringBuilder textBuilder = new StringBuilder();
                            int c = 0;
                            char[] buff = new char[1024];
                            // Reads in 1024-character chunks until read returns -1 at end of
                            // stream, appending only the c characters actually read each time.
                            while((c = reader.read(buff)) >= 0) {
                                textBuilder.append(buff, 0, c);
                            }
                            retValue = textBuilder.toString();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                return retValue;
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    // Checks only for null, because onPreExecute may have failed before assigning
                    // the field.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("個人情報保護に関する方針")
                                .setMessage(response)
                                .setNeutralButton("OK", null)
                                .show();
                        // The dialog closes only through its button or the back key, not by a tap
                        // outside.
                        alertDialog.setCanceledOnTouchOutside(false);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("お知らせ")
                                .setMessage("読み込みできませんでした。再度お試しください。")
                                .setNeutralButton("OK", null)
                                .show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same flow as showPrivacyDialog, but for the terms text, with one placeholder substitution.
     */
    private void showTermsDialog() {

        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                try {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("読み込み中。");
                    progressDialog.setMessage("しばらくお待ち下さい…");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {

                String retValue = null;

                try {
                    String articleUrl = "https://www.company.example/android/namaeAndroid/terms.txt";
                    HttpURLConnection connection = (HttpURLConnection)new URL(articleUrl).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        try (InputStream inputStream = connection.getInputStream()) {
                            InputStreamReader reader = new InputStreamReader(inputStream);

                            StringBuilder textBuilder = new StringBuilder();
                            int c = 0;
                            char[] buff = new char[1024];
                            while((c = reader.read(buff)) >= 0) {
                                textBuilder.append(buff, 0, c);
                            }
                            retValue = textBuilder.toString();
                            String appName = "赤ちゃん名づけ";
                            // Every occurrence of the placeholder "&appName" in the downloaded
                            // terms is replaced with the app's display name before showing.
                            retValue = retValue.replace("&appName", appName);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                return retValue;
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("利用規約")
                                .setMessage(response)
                                .setNeutralButton("OK", null)
                                .show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("お知らせ")
                                .setMessage("読み込みできませんでした。再度お試しください。")
                                .setNeutralButton("OK", null)
                                .show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
