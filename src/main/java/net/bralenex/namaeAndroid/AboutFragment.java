/*
 * Shows an About screen: a bundled HTML page in a WebView plus two buttons that each download a
 * plain-text document over HTTPS and show it in a dialog. onActivityCreated saves the activity's
 * action bar title and replaces it, and onDetach puts the saved title back, so those two calls
 * must run in that order for the old title to return. Each button starts an AsyncTask:
 * onPreExecute shows a spinner, doInBackground downloads the text off the main thread, and
 * onPostExecute closes the spinner and shows either the text or a failure notice. Both tasks write
 * the same progressDialog field.
 */
package net.bralenex.namaeAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutFragment extends TemplateFragment {

    String name = "";
    /**
     * Holds the action bar title that was showing before this screen set its own; it stays empty
     * if the read in onActivityCreated fails, and onDetach then sets that empty string.
     */
    String actionBarTitle = "";
    private OnFragmentInteractionListener mListener;
    /**
     * Shared by both loader tasks: each onPreExecute puts a new dialog here, and each
     * onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so the framework calls onCreateOptionsMenu below for this fragment.
        this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.about, container, false);

        WebView webview = (WebView)view.findViewById(R.id.aboutWebView);
        // The page comes from the app's bundled assets, so it shows without any network access.
        webview.loadUrl("file:///android_asset/html/about.html");

        Button privacyButton = (Button)view.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(privacyListener);

        Button termsButton = (Button)view.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(termsListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;

        // Puts back the title saved in onActivityCreated.
        getActivity().getActionBar().setTitle(actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports this screen under its class's simple name, used as both screen name and class
        // name; any failure is only logged so the screen still starts.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The old title is read before the new one is set; a null title makes toString throw,
        // which is caught and leaves actionBarTitle empty.
        try {
            ActionBar actionBar = getActivity().getActionBar();
            actionBarTitle = actionBar.getTitle().toString();
            actionBar.setTitle("このアプリについて");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other fragments before inflating the common menu, so entries don't
        // pile up.
        menu.clear();
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    View.OnClickListener privacyListener = new View.OnClickListener() {
        public void onClick(View v) {
            showPrivacyDialog();
        }
    };

    private void showPrivacyDialog() {

        // Run on THREAD_POOL_EXECUTOR (see the end of this block) so it doesn't wait behind other
        // AsyncTasks on the default serial executor.
        new AsyncTask<String,Integer,String>() {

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
            protected String doInBackground(String... urls) {

                String text = null;

                try {

                    URL url = new URL("https://www.company.example/privacy.txt");
                    HttpURLConnection con = (HttpURLConnection)url.openConnection();

                    // Any status other than 200, or any exception, leaves text null. onPostExecute
                    // then shows the load-failure notice instead of the text.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        // Reads 1024 characters at a time with the platform default charset until
                        // read returns -1; try-with-resources closes the stream even if a read
                        // throws.
                        try (InputStream in = con.getInputStream()) {
                            InputStreamReader reader = new InputStreamReader(in);
                            StringBuilder sb = new StringBuilder();
                            int nread;
                            char[] buff = new char[1024];
                            while((nread = reader.read(buff)) >= 0) {
                                sb.append(buff, 0, nread);
                            }

                            text = sb.toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return text;
            }

            @Override
            protected void onPostExecute(String result) {

                try {

                    // The null check covers an onPreExecute that failed before it assigned the
                    // dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (result != null) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("個人情報保護に関する方針")
                                .setMessage(result)
                                .setNeutralButton("OK", null)
                                .show();

                        // Taps outside the dialog don't close it; the OK button does.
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    View.OnClickListener termsListener = new View.OnClickListener() {
        public void onClick(View v) {
            showTermsDialog();
        }
    };

    /**
     * Same flow as showPrivacyDialog, with a different source, a different title and one text
     * substitution.
     */
    private void showTermsDialog() {

        new AsyncTask<String,Integer,String>() {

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
            protected String doInBackground(String... urls) {

                String text = null;

                try {

                    URL url = new URL("https://www.company.example/android/namaeAndroid/terms.txt");
                    HttpURLConnection con = (HttpURLConnection)url.openConnection();

                    // As with the privacy text, a status other than 200 or any exception leaves
                    // text null, and onPostExecute then shows the load-failure notice.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        try (InputStream in = con.getInputStream()) {
                            InputStreamReader reader = new InputStreamReader(in);
                            StringBuilder sb = new StringBuilder();
                            int nread;
                            char[] buff = new char[1024];
                            while((nread = reader.read(buff)) >= 0) {
                                sb.append(buff, 0, nread);
                            }

                            text = sb.toString();
                            // Each occurrence of the &appName placeholder in the downloaded text
                            // is replaced with the app's display name before the text is shown.
                            text = text.replace("&appName", "赤ちゃん名づけ");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return text;
            }

            @Override
            protected void onPostExecute(String result) {

                try {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (result != null) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("利用規約")
                                .setMessage(result)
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Callback type held in mListener.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
