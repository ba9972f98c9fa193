/*
 * Runs the member withdrawal screen. A confirm dialog leads to unregist, which sends the stored
 * email and hashed password to the server's userUnregist endpoint on a pool thread. On a "success"
 * reply it blanks both saved values and offers a way back to TopFragment. onStart reads the same
 * two preferences first and, when both are empty, says the user is not logged in and pops this
 * screen when OK is pressed. prefs is where every read and write here opens the shared preference
 * file.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import net.myoji_yurai.util.network.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * 退会: withdraws the member on the server and forgets the login.
 */
public class UserUnregistFragment extends ScreenFragment {

    @Override
    String title() {
        return "退会";
    }

    public UserUnregistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.user_unregist, container, false);
        view.findViewById(R.id.unregistButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only after the user confirms in this dialog; the cancel
                // button just closes it and sends nothing.
                new AlertDialog.Builder(getActivity())
                        .setTitle("退会")
                        .setMessage("退会すると、会員情報と赤ちゃんメモが削除されます。よろしいですか？")
                        .setPositiveButton("退会する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unregist();
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
            }
        });
        return view;
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
    }

    void unregist() {
        // The url ends in ? because NetworkUtil.doGetHttp appends the encoded parameters straight
        // after it.
        final String url = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/userUnregist.htm?";
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A missing preference is sent as an empty string, so neither parameter value is ever
        // null.
        params.add(new BasicNameValuePair("email", prefs().getString(getText(R.string.email).toString(), "")));
        params.add(new BasicNameValuePair("hashedPassword", prefs().getString(getText(R.string.hashedPassword).toString(), "")));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                // Any exception becomes null. A non-200 reply also leaves NetworkUtil's data null,
                // because the boolean from doGetHttp is not checked. Both reach onPostExecute as a
                // failure.
                try {
                    NetworkUtil networkUtil = new NetworkUtil();
                    networkUtil.doGetHttp(url, params);
                    return networkUtil.getData();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // The reply can arrive after the user has left this screen. Without this check,
                // getText and getActivity would run on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Only the exact body "success" counts. Any other text, or null, shows the failure
                // dialog and leaves the login in place.
                if ("success".equals(result)) {
                    SharedPreferences.Editor editor = prefs().edit();
                    // Empty strings, rather than removed keys, are what onStart reads as logged
                    // out.
                    editor.putString(getText(R.string.email).toString(), "");
                    editor.putString(getText(R.string.hashedPassword).toString(), "");
                    // commit writes synchronously, so the cleared login is saved before the dialog
                    // appears.
                    editor.commit();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage("退会しました")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // TopFragment goes on the back stack, so Back from it returns
                                    // to this screen.
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.fragment, new TopFragment());
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("退会できませんでした")
                            .setMessage("時間をおいて再度お試しください")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The not-logged-in dialog needs both values to be empty. An email without a hash
            // still lets the screen stay open.
            if (prefs().getString(getText(R.string.email).toString(), "").length() == 0 &&
                    prefs().getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("ログインされていません")
                        .setMessage("退会はログインするとご利用頂けるようになります")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            // An exception from this check is only printed, and the screen stays open.
            e.printStackTrace();
        }
    }
}
