/*
 * Loads the signed-in user's profile from the server, shows it in an editable form, and posts the
 * edited values back. The flow starts in onStart: if the stored email and hashed password in
 * SharedPreferences are both empty, it shows a dialog and pops the back stack; otherwise it shows
 * a progress dialog and starts a Thread on this Runnable. run calls doGet, keeps the body in
 * jsonText, and messages the handler, which parses it with parseJSON and fills the widgets. The
 * update button copies the widgets into the instance string fields and validates them, then an
 * AsyncTask calls doRegist off the main thread. On success, onPostExecute writes the new
 * credentials to preferences and offers a return to TopFragment. The load and the save share the
 * progressDialog field and the profile string fields.
 */
package net.bralenex.namaeAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sharakova.android.urlimageview.UrlImageView;

import net.myoji_yurai.util.string.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My page fragment that loads and updates the logged-in user's profile.
 */
public class UserMyPageFragment extends TemplateFragment implements Runnable{

    /**
     * Shared by the load started in onStart and the save started by updateListener. Each one
     * assigns a new dialog here, and the handler or onPostExecute dismisses whichever dialog was
     * assigned last.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by the worker thread in run and read by the handler after its message arrives. It
     * holds null when doGet failed.
     */
    String jsonText;
    /**
     * These profile strings are filled from the form by updateListener on the main thread and read
     * by doRegist on the background thread. The handler also sets userId and emailValidFlg from
     * the server response. Each starts as an empty string.
     */
    String email = "";
    String nickname = "";
    String password = "";
    String age = "";
    String sex = "";
    String job = "";
    String babyAge = "";
    String userId = "";
    String emailValidFlg = "";

    /**
     * Holds the image picked in onActivityResult after it has been scaled and rotated.
     */
    Bitmap bitmap = null;

    /**
     * Spinner index i stands for the age value i*10 sent to the server, and the handler sets the
     * index from age/10. The ten entries give indices 0 to 9.
     */
    private String[] ageStrings = {"~9歳", "10代", "20代", "30代", "40代", "50代", "60代", "70代", "80代", "90代~"};
    /**
     * Sixteen entries. Position p is sent as job code p+1, except the last position, 15, which is
     * sent as 99; the handler applies the inverse mapping.
     */
    private String[] jobStrings = {"会社役員・団体役員", "会社員・団体職員", "自営業", "専門職", "教職員", "派遣社員", "アルバイト・パート", "大学・大学院生", "小・中・高校生", "主婦・主夫", "無職", "医師", "弁護士・会計士等", "地方公務員", "国家公務員", "その他"};
    /**
     * Both directions use the position directly as the babyAge value, so the order of these 22
     * entries must match the server's codes.
     */
    private String[] babyAgeStrings = {"妊娠していない", "妊娠1ヶ月", "妊娠2ヶ月", "妊娠3ヶ月", "妊娠4ヶ月", "妊娠5ヶ月", "妊娠6ヶ月", "妊娠7ヶ月", "妊娠8ヶ月", "妊娠9ヶ月", "妊娠10ヶ月", "0ヶ月", "1ヶ月", "2ヶ月", "3ヶ月", "4ヶ月", "5ヶ月", "6ヶ月", "7ヶ月〜11ヶ月", "1歳", "2歳", "3歳〜"};
    public UserMyPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // Each spinner is backed by one of the arrays above, so spinner positions line up with the
        // code mappings in the handler and in updateListener.
        View v = inflater.inflate(R.layout.user_mypage, container, false);
        Spinner ageSpinner = (Spinner)v.findViewById(R.id.age_spinner);
        ArrayAdapter<String> ageAdapter= new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ageStrings);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageAdapter);

        Spinner jobSpinner = (Spinner)v.findViewById(R.id.job_spinner);
        ArrayAdapter<String> jobAdapter= new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, jobStrings);
        jobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobSpinner.setAdapter(jobAdapter);

        Spinner babyAgeSpinner = (Spinner)v.findViewById(R.id.baby_age_spinner);
        ArrayAdapter<String> babyAgeAdapter= new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, babyAgeStrings);
        babyAgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        babyAgeSpinner.setAdapter(babyAgeAdapter);

        Button updateButton = (Button)v.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(this.updateListener);

        Button premiumButton = (Button)v.findViewById(R.id.premiumButton);

        // Calls equals on the application's isPremium field, so that field must be non-null here.
        // Only the value "1" counts as premium.
        if(((NamaeAndroidApplication)getActivity().getApplication()).isPremium.equals("1")){
            premiumButton.setText("プレミアム会員登録済です");
        }else{
            premiumButton.setText("無料会員です。プレミアム登録はこちら！");
        }
        premiumButton.setOnClickListener(this.premiumListener);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears mListener; nothing else in this class assigns it.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        try{
            // Returning early when the fragment is not attached keeps getActivity non-null for the
            // analytics and preferences calls below.
            if( ! this.isAdded()){
                return;
            }

            FirebaseAnalytics.getInstance(this.getActivity()).setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

            // The user is treated as logged out only when both the stored email and the stored
            // hashed password are empty; if either one is present, the load goes ahead. The OK
            // button pops the back stack to leave this page.
            SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            if(
                    prefs.getString(getText(R.string.email).toString(), "").length() == 0 &&
                            prefs.getString(getText(R.string.hashedPassword).toString(), "").length() == 0
                    ){
                new AlertDialog.Builder(getActivity())
                        .setTitle("ログインされていません")
                        .setMessage("マイページはログインするとご利用頂けるようになります")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        })
                        .show();
                return;
            }
            // A new dialog and a new fetch run on every onStart, so coming back to this fragment
            // reloads the profile.
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setTitle("通信中");
            this.progressDialog.setMessage("データ取得中・・・");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if( this.getActivity() != null && ! this.progressDialog.isShowing()){
                this.progressDialog.show();
            }
            // The network call runs on a plain thread with this fragment as the Runnable, because
            // Android forbids network I/O on the main thread; the result comes back through
            // handler.
            new Thread(this).start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            // getActionBar can return null when the activity has no framework action bar; the
            // catch logs that case so the title stays unchanged.
            this.getActivity().getActionBar().setTitle("マイページ");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread. The message's what value, 0, is never checked by handleMessage.
     */
    public void run(){
        this.jsonText = this.doGet();
        this.handler.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that runs this field initializer,
     * that is, the thread that constructs the fragment. That must be the main thread, because
     * handleMessage touches views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                // The dialog is dismissed before the visibility check, so it closes even when the
                // user has already left the page.
                if(UserMyPageFragment.this.progressDialog != null){
                    if(UserMyPageFragment.this.progressDialog.isShowing()){
                        UserMyPageFragment.this.progressDialog.dismiss();
                    }
                }

                // When the fragment is no longer visible, the handler skips the UI updates, since
                // getView may be null or detached.
                if( ! UserMyPageFragment.this.isVisible()){
                    return;
                }

                // A null body, an empty body, or the literal "fail" all count as a failed load.
                // The dialog's OK button pops this page off the back stack.
                if(UserMyPageFragment.this.jsonText == null || UserMyPageFragment.this.jsonText.length()==0 || UserMyPageFragment.this.jsonText.equals("fail")){
                    new AlertDialog.Builder(UserMyPageFragment.this.getActivity())
                            .setTitle("お知らせ")
                            .setMessage("データが取得できませんでした。しばらくお待ちいただき再度お試しください。他端末でパスワード変更された場合は、お手数ですがログインしなおしてください。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getFragmentManager().popBackStack();
                                }
                            })
                            .show();
                    return;
                }

                // parseJSON returns either all eight keys or an empty map. With an empty map, the
                // two text fields receive null and Integer.parseInt(null) throws
                // NumberFormatException; the catch at the end logs it, so the remaining widgets
                // keep their defaults.
                Map<String, String> map = UserMyPageFragment.this.parseJSON(UserMyPageFragment.this.jsonText);

                EditText emailText = (EditText)UserMyPageFragment.this.getView().findViewById(R.id.emailText);
                emailText.setText(map.get("email"));

                EditText nicknameText = (EditText)UserMyPageFragment.this.getView().findViewById(R.id.nicknameText);
                nicknameText.setText(map.get("nickname"));

                Spinner ageSpinner = (Spinner)UserMyPageFragment.this.getView().findViewById(R.id.age_spinner);
                // The age decade becomes the spinner index. For example, an age of 35 gives 35/10
                // = 3, which selects the fourth entry.
                int age = Integer.parseInt(map.get("age")) / 10;
                ageSpinner.setSelection(age);

                // Only "0" selects radio0; any other value selects radio1.
                if(map.get("sex").equals("0")){
                    RadioButton man = (RadioButton)UserMyPageFragment.this.getView().findViewById(R.id.radio0);
                    man.setChecked(true);
                }else{
                    RadioButton woman = (RadioButton)UserMyPageFragment.this.getView().findViewById(R.id.radio1);
                    woman.setChecked(true);
                }

                Spinner jobSpinner = (Spinner)UserMyPageFragment.this.getView().findViewById(R.id.job_spinner);
                // Server job codes start at 1, and 99 is a special code. "03" parses to 3 and
                // selects position 2, while "99" gives 98, which is remapped to 15, the last
                // entry.
                int job = Integer.parseInt(map.get("job")) -1;
                if(job == 98){
                    job = 15;
                }
                jobSpinner.setSelection(job);

                Spinner babyAgeSpinner = (Spinner)UserMyPageFragment.this.getView().findViewById(R.id.baby_age_spinner);
                // The babyAge value is used unchanged as the spinner position.
                int babyAge = Integer.parseInt(map.get("babyAge"));
                babyAgeSpinner.setSelection(babyAge);

                UserMyPageFragment.this.userId = map.get("userId");

                CheckBox mailCheckBox = (CheckBox)UserMyPageFragment.this.getView().findViewById(R.id.mailCheckBox);
                // The value received from the server is stored here, and only "1" checks the box.
                UserMyPageFragment.this.emailValidFlg = map.get("emailValidFlg");
                if(emailValidFlg.equals("1")){
                    mailCheckBox.setChecked(true);
                }else{
                    mailCheckBox.setChecked(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the URL from two string resources plus a fixed path, then posts the stored email and
     * hashed password as a UTF-8 form with a ClientName header. It returns the response body on
     * HTTP 200; any other status or any exception yields null. It runs on the worker thread but
     * calls getActivity and getText, so the fragment must still be attached.
     */
    public String doGet(){

        String url = this.getText(R.string.https).toString() + this.getText(R.string.serverUrl).toString() + "/mapp/userMyPageJSON.htm";

        try{
            List<NameValuePair> params=new ArrayList<>();

            SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            params.add(new BasicNameValuePair("email", prefs.getString(this.getText(R.string.email).toString(), "")));
            params.add(new BasicNameValuePair("hashedPassword", prefs.getString(this.getText(R.string.hashedPassword).toString(), "")));

            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            request.setHeader("ClientName", "myojiAndroid");

            // try-with-resources closes the client after the body has been read inside the block,
            // so the entity is consumed before the connection closes.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(request);

                // A non-200 status throws here and falls into the outer catch, so it returns null
                // just like a network error.
                if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                    throw new Exception("");
                }else{
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            }

        }catch(Exception e){
            return null;
        }
    }


    /**
     * All eight get calls run before any put, and JSONObject.get throws JSONException for a
     * missing key. So one absent key leaves the map empty rather than partly filled. toString
     * turns non-string JSON values into text; for example, a numeric AGE of 35 becomes "35".
     */
    public Map<String, String> parseJSON(String jsonText){
        Map<String, String> result = new HashMap<>();
        try{
            JSONObject myObj = new JSONObject(jsonText);

            String email = myObj.get("EMAIL").toString();
            String nickname = myObj.get("NICKNAME").toString();
            String age = myObj.get("AGE").toString();
            String sex = myObj.get("SEX").toString();
            String job = myObj.get("JOB").toString();
            String babyAge = myObj.get("BABYAGE").toString();
            String userId = myObj.get("USERID").toString();
            String emailValidFlg = myObj.get("EMAILVALIDFLG").toString();

            result.put("email", email);
            result.put("nickname", nickname);
            result.put("age", age);
            result.put("sex", sex);
            result.put("job", job);
            result.put("babyAge", babyAge);
            result.put("userId", userId);
            result.put("emailValidFlg", emailValidFlg);
        }catch(JSONException e){
        }
        return result;
    }


    private OnFragmentInteractionListener mListener;

    /**
     * Callback type for the hosting activity; in this class it is only referenced through
     * mListener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Hides the keyboard, copies every widget into the instance fields, runs two checks, then
     * saves on a background task. The fields are set before the checks, so a rejected attempt
     * still overwrites them.
     */
    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            InputMethodManager imm = (InputMethodManager)UserMyPageFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            EditText emailText = (EditText)UserMyPageFragment.this.getView().findViewById(R.id.emailText);
            UserMyPageFragment.this.email = emailText.getText().toString();

            EditText passwordText = (EditText)UserMyPageFragment.this.getView().findViewById(R.id.passwordText);
            UserMyPageFragment.this.password = passwordText.getText().toString();

            EditText passwordConfirmText = (EditText)UserMyPageFragment.this.getView().findViewById(R.id.passwordConfirmText);
            String passwordConfirm = passwordConfirmText.getText().toString();

            EditText nicknameText = (EditText)UserMyPageFragment.this.getView().findViewById(R.id.nicknameText);
            UserMyPageFragment.this.nickname = nicknameText.getText().toString();

            Spinner ageSpinner = (Spinner)UserMyPageFragment.this.getView().findViewById(R.id.age_spinner);
            // This reverses the handler's mapping: position 3 becomes "30".
            int age = ageSpinner.getSelectedItemPosition() * 10;
            UserMyPageFragment.this.age = Integer.toString(age);

            RadioGroup sexRadioGroup = (RadioGroup)UserMyPageFragment.this.getView().findViewById(R.id.sexRadioGroup);
            // radio0 gives "0", and any other state, including no selection, gives "1".
            if(sexRadioGroup.getCheckedRadioButtonId() == R.id.radio0){
                UserMyPageFragment.this.sex = "0";
            }else{
                UserMyPageFragment.this.sex = "1";
            }

            Spinner jobSpinner = (Spinner)UserMyPageFragment.this.getView().findViewById(R.id.job_spinner);
            // Converts the position back into the server job code. Position 2 becomes 3 and is
            // formatted as "03"; position 15 becomes 16, is remapped to 99, and is sent as "99".
            // The format string pads single digits to two places.
            int job = jobSpinner.getSelectedItemPosition() + 1;
            if(job == 16){
                job = 99;
            }
            UserMyPageFragment.this.job = String.format("%1$02d", job);

            Spinner babyAgeSpinner = (Spinner)UserMyPageFragment.this.getView().findViewById(R.id.baby_age_spinner);
            int babyAge = babyAgeSpinner.getSelectedItemPosition();
            UserMyPageFragment.this.babyAge = Integer.toString(babyAge);

            CheckBox mailCheckBox = (CheckBox)UserMyPageFragment.this.getView().findViewById(R.id.mailCheckBox);
            if(mailCheckBox.isChecked()){
                UserMyPageFragment.this.emailValidFlg = "1";
            }else{
                UserMyPageFragment.this.emailValidFlg = "0";
            }

            // The password check runs before the email check. Two empty password fields pass, and
            // an empty password means no new hash is sent or stored.
            if( ! UserMyPageFragment.this.password.equals(passwordConfirm)){
                new AlertDialog.Builder(UserMyPageFragment.this.getActivity())
                        .setTitle("お知らせ")
                        .setMessage("パスワードとパスワード(再入力)には同じ文字を入力してください")
                        .setNeutralButton("OK", null)
                        .show();
                return;
            }
            // The only email check here is that the text contains an "@" somewhere.
            if(UserMyPageFragment.this.email.indexOf("@") == -1){
                new AlertDialog.Builder(UserMyPageFragment.this.getActivity())
                        .setTitle("お知らせ")
                        .setMessage("メールアドレスが正しくありません。再度ご確認ください。")
                        .setNeutralButton("OK", null)
                        .show();
                return;
            }

            // executeOnExecutor with the thread pool lets this task run in parallel instead of
            // waiting behind other AsyncTasks on the default serial executor.
            new AsyncTask<Void, Void, Void>(){

                String result = "";
                Context context;
                @Override
                protected void onPreExecute() {
                    // The application context is taken while the fragment is attached, so
                    // onPostExecute can still write preferences after the fragment has been
                    // detached.
                    context = UserMyPageFragment.this.getActivity().getApplicationContext();

                    UserMyPageFragment.this.progressDialog = new ProgressDialog(UserMyPageFragment.this.getActivity());
                    UserMyPageFragment.this.progressDialog.setTitle("通信中");
                    UserMyPageFragment.this.progressDialog.setMessage("データ保存中・・・");
                    UserMyPageFragment.this.progressDialog.setIndeterminate(false);
                    UserMyPageFragment.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Back can close the dialog, but touching outside cannot; closing it does not
                    // stop the task, which still runs onPostExecute.
                    UserMyPageFragment.this.progressDialog.setCancelable(true);
                    UserMyPageFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                    UserMyPageFragment.this.progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {

                    try{
                        // Any exception is swallowed, so result stays "", and onPostExecute
                        // reports that as a failure.
                        result = UserMyPageFragment.this.doRegist();
                    }catch(Exception e){

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    // There are three outcomes: null, empty, or "fail" means a generic failure,
                    // "mailaddress-error" means the email is already taken, and anything else is
                    // success.
                    if(result == null || result.length()==0 || result.equals("fail")){
                        if(UserMyPageFragment.this.isAdded()) new AlertDialog.Builder(UserMyPageFragment.this.getActivity())
                                .setTitle("お知らせ")
                                .setMessage("登録できませんでした。再度お試しください。")
                                .setNeutralButton("OK", null)
                                .show();
                    }else{
                        if(result.equals("mailaddress-error")){
                            if(UserMyPageFragment.this.isAdded()) new AlertDialog.Builder(UserMyPageFragment.this.getActivity())
                                    .setTitle("お知らせ")
                                    .setMessage("このメールアドレスはすでに登録されています。別のアドレスを入力してください。")
                                    .setNeutralButton("OK", null)
                                    .show();
                        }else{
                            // On success, the stored email is replaced and the stored hash changes
                            // only when a new password was typed, so the next doGet logs in with
                            // the updated credentials. This runs after doRegist has already read
                            // the old values as its origin fields.
                            SharedPreferences prefs = context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(context.getText(R.string.email).toString(), UserMyPageFragment.this.email);
                            if(UserMyPageFragment.this.password.length() != 0){
                                try{
                                    // The same hashing call as in doRegist, so the stored hash
                                    // equals the one that was sent.
                                    String hashedPassword = StringUtil.encryptionPassword(UserMyPageFragment.this.password);
                                    editor.putString(context.getText(R.string.hashedPassword).toString(), hashedPassword);
                                }catch(NoSuchAlgorithmException e){
                                    e.printStackTrace();
                                }
                            }
                            // commit writes synchronously on the main thread and returns before
                            // the dialog below is shown.
                            editor.commit();

                            // The OK button of the completion dialog navigates to TopFragment
                            // through CompletedListener.
                            CompletedListener listener = new CompletedListener();
                            if(UserMyPageFragment.this.isAdded()) new AlertDialog.Builder(UserMyPageFragment.this.getActivity())
                                    .setTitle("更新完了")
                                    .setMessage("ユーザー情報の更新が完了しました")
                                    .setNeutralButton("OK", listener)
                                    .show();
                        }
                    }
                    // The progress dialog is dismissed after the result dialogs are built; any
                    // exception from the dismiss is ignored.
                    try{
                        if(UserMyPageFragment.this.progressDialog != null){
                            if(UserMyPageFragment.this.progressDialog.isShowing()){
                                UserMyPageFragment.this.progressDialog.dismiss();
                            }
                        }
                    }catch(Exception e){
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    /**
     * Opens an image picker with request code 1; the chosen image arrives in onActivityResult.
     */
    View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            UserMyPageFragment.this.startActivityForResult(intent, 1);
        }
    };
    /**
     * Replaces the R.id.fragment container with JoinPremiumFragment and adds the change to the
     * back stack, so Back returns to this page.
     */
    View.OnClickListener premiumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // フラグメントマネージャーを取得
            FragmentManager fragmentManager = UserMyPageFragment.this.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            JoinPremiumFragment fragment = new JoinPremiumFragment();
            transaction.replace(R.id.fragment, fragment, "JoinPremiumFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /**
     * Only the neutral button acts. It replaces the container with TopFragment without adding to
     * the back stack, so Back does not return here.
     */
    public class CompletedListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
                case DialogInterface.BUTTON_NEUTRAL:
                    // フラグメントマネージャーを取得
                    FragmentManager fragmentManager = UserMyPageFragment.this.getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    TopFragment fragment = new TopFragment();
                    transaction.replace(R.id.fragment, fragment);
                    transaction.commit();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The requestCode is not checked, so any RESULT_OK result is handled as an image. It decodes
     * the picked image, reads its file path from the MediaStore DATA column for EXIF, turns the
     * orientation into degrees, scales the image to 240 px wide, then rotates it and shows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        if(resultCode == Activity.RESULT_OK){
            try {
                // The stream is opened from the returned Uri and closed right after decoding, and
                // a second query below looks up the file path for EXIF.
                InputStream in = UserMyPageFragment.this.getActivity().getContentResolver().openInputStream(intent.getData());
                this.bitmap = BitmapFactory.decodeStream(in);
                in.close();

                ContentResolver cr = UserMyPageFragment.this.getActivity().getContentResolver();
                String[] columns = {MediaStore.Images.Media.DATA};
                Cursor c = cr.query(intent.getData(), columns, null, null, null);
                // The query asks for a single column, so getString(0) below is the DATA path of
                // the first row.
                c.moveToFirst();

                UrlImageView imageView = (UrlImageView) UserMyPageFragment.this.getView().findViewById(R.id.imageView);

                ExifInterface exif = new ExifInterface(c.getString(0));
                // 画像の向きを取得
                int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION , 0);
                // 回転角度を求める
                int rotate = 0;
                // Only the three pure rotation tags set an angle; any other value, including the
                // mirrored orientations and 0, leaves rotate at 0.
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
                // 画像を回転させるためのimageMatrixを生成
                Matrix imageMatrix = new Matrix();
                imageMatrix.postRotate(rotate);

                // The target width in pixels; the height is scaled to keep the aspect ratio.
                int rate = 240;
                // The height is multiplied before it is divided, to keep integer precision. For
                // example, 1200x900 becomes 240 by 900*240/1200 = 180.
                this.bitmap = Bitmap.createScaledBitmap(this.bitmap, rate, this.bitmap.getHeight() * rate / this.bitmap.getWidth(), false);

                // Bitmapからimage回転matrixを使い作成。このBitmapのwidth,height情報にはすでに回転が反映されている。
                this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), imageMatrix, true);
                imageView.setImageBitmap(this.bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the form fields to a fixed path along with the credentials currently in preferences,
     * sent as originEmail and originHashedPassword. It returns the body on HTTP 200, and null on
     * any other status or on any exception. The caller updates preferences only after this method
     * returns, so the origin values are always the ones from before the change.
     */
    public String doRegist(){

        String url = this.getText(R.string.https).toString() + this.getText(R.string.serverUrl).toString() + "/mapp/userMyPage.htm";

        try{
            String hashedPassword = "";
            // An empty password sends an empty hashedPassword rather than a hash of the empty
            // string.
            if(this.password.length() != 0){
                try{
                    hashedPassword = StringUtil.encryptionPassword(this.password);
                }catch(NoSuchAlgorithmException e){
                    e.printStackTrace();
                }
            }

            List<NameValuePair> params=new ArrayList<>();
            params.add(new BasicNameValuePair("email", this.email));
            params.add(new BasicNameValuePair("nickname", this.nickname));
            params.add(new BasicNameValuePair("hashedPassword", hashedPassword));
            params.add(new BasicNameValuePair("age", this.age));
            params.add(new BasicNameValuePair("sex", this.sex));
            params.add(new BasicNameValuePair("job", this.job));
            params.add(new BasicNameValuePair("babyAge", this.babyAge));
            params.add(new BasicNameValuePair("emailValidFlg", this.emailValidFlg));

            SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            params.add(new BasicNameValuePair("originEmail", prefs.getString(this.getText(R.string.email).toString(), "")));
            params.add(new BasicNameValuePair("originHashedPassword", prefs.getString(this.getText(R.string.hashedPassword).toString(), "")));

            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            request.setHeader("ClientName", "myojiAndroid");

            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpResponse response = httpClient.execute(request);

                // A non-200 status returns null, which onPostExecute reports as a generic failure.
                if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                    return null;
                }else{
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            }
        }catch(Exception e){
            return null;
        }
    }
}
