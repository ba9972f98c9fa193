/*
 * Shows a list of ranking titles loaded as JSON from the server, and opens a RankingFragment for
 * the row the user taps. Each onStart shows a progress dialog and starts a new thread on run().
 * That thread stores doGet's response body in str and posts to handler. The handler parses the
 * body's "list" array into jsonArray, refreshes the ListView and dismisses the dialog. The adapter
 * and the click listener built in onCreateView both read jsonArray by position, so the list stays
 * empty until a fetch succeeds.
 */
package net.bralenex.namaeAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingTopFragment extends TemplateFragment implements Runnable{

    private OnFragmentInteractionListener mListener;
    private ProgressDialog progressDialog;
    JSONArray jsonArray = new JSONArray();
    ListView listView;
    String str;

    /**
     * Created with the fragment, so messages are handled on that thread's looper; run() posts here
     * once str is set, which keeps list and dialog changes off the network thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try {
                // A null body from a failed fetch, an empty one, the text "fail", or a fragment no
                // longer visible leaves the current list as it is; the dialog below is still
                // dismissed in every case.
                if (isVisible() == true && str != null && str.length() != 0 && !str.equals("fail")){
                    JSONObject jsonObject = new JSONObject(str);
                    // Replaces the whole array, so getCount returns the new length when the rows
                    // are redrawn.
                    jsonArray = jsonObject.getJSONArray("list");
                    listView.invalidateViews();
                }
            } catch (JSONException e){}
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    };

    public RankingTopFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.ranking_top, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // Captured as final so the anonymous adapter can inflate rows with it.
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return jsonArray.length();
            }


            @Override
            public Object getItem(int position) {
                return 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = layoutInflater.inflate(R.layout.ranking_top_cell, null);
                try {
                    String rankingTitle = jsonArray.getJSONObject(position).getString("RANKINGTITLE");
                    TextView textView = (TextView) cell.findViewById(R.id.namaeTextView);
                    textView.setText(rankingTitle);
                    // Rows alternate tiles: positions 0, 2, 4 get texture2_tile, and positions 1,
                    // 3 get texture_tile.
                    if (position % 2 == 0) {
                        cell.setBackgroundResource(R.drawable.texture2_tile);
                    } else {
                        cell.setBackgroundResource(R.drawable.texture_tile);
                    }
                } catch (Exception e){}
                return cell;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // All three keys must be present; if any is missing the JSONException is
                    // caught and nothing opens.
                    String kindId = jsonArray.getJSONObject(position).getString("KINDID");
                    String rankingTitle = jsonArray.getJSONObject(position).getString("RANKINGTITLE");
                    String comments = jsonArray.getJSONObject(position).getString("COMMENTS");
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    RankingFragment rankingFragment = new RankingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kindId", kindId);
                    bundle.putString("rankingTitle", rankingTitle);
                    bundle.putString("comments", comments);
                    rankingFragment.setArguments(bundle);
                    // Added to the back stack, so Back returns here, and onStart then fetches the
                    // list again.
                    fragmentTransaction.replace(R.id.fragment, rankingFragment, "RankingFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (Exception e){}
            }
        });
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
        try{
            // Skips analytics, dialog and fetch when the fragment is not attached to an activity.
            if (isAdded() == false){
                return;
            }

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
            // A new dialog and a new fetch start on every onStart, so coming back to this fragment
            // loads the list again. One still shown from an earlier start goes first, since the
            // handler only knows the newest.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cancels the dialog but not the fetch thread; the handler dismisses only a
            // dialog that is still showing.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null && progressDialog.isShowing() == false){
                progressDialog.show();
            }
            // The fragment itself is the Runnable, so each start runs run() on a fresh thread.
            Thread thread = new Thread(this);
            thread.start();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            getActivity().getActionBar().setTitle("名前いろいろランキング");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // str is assigned before the message is sent, so the handler reads this fetch's result.
        str = doGet();
        handler.sendEmptyMessage(0);
    }

    public String doGet(){
        // Host comes from the serverUrl string resource; the request carries no query parameters.
        String urlString = "https://"+getText(R.string.serverUrl)+"/mapp/rankingMasterJSON.htm?";
        try {
            HttpGet httpGet = new HttpGet(urlString);
            httpGet.setHeader("ClientName", "myojiAndroid");
            try (CloseableHttpClient client = HttpClients.createDefault()) {

                HttpResponse response = client.execute(httpGet);
                int status = response.getStatusLine().getStatusCode();
                // Any status but 200 is turned into an exception, and the outer catch returns
                // null, just as for a network error.
                if(status!= HttpStatus.SC_OK)
                {
                    throw new Exception("");
                }
                // Read inside the try-with-resources so the body is taken before the client is
                // closed.
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }
}
