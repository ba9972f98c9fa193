/*
 * Shows a name memo for one of five child pages, with a header row for the child's photo and
 * birthday and then one row per saved name. Loading runs through run() on a worker thread: doGet
 * and doUserPage fetch the memo list and the profile JSON, parseJSON and parseUserJSON turn them
 * into maps, and the handler swaps those into fields and refreshes the adapter on the main thread.
 * Tapping a name row copies its surname, given name and sex into fields, which the action dialog,
 * the delete and decide requests and the next screen's arguments then read. The name decided for
 * each page is kept in shared preferences under keys ending in the page number, and parseJSON
 * stars the row that matches it. Photo and birthday edits go through update(), which sends them in
 * the background through doPostImage.
 */
package net.bralenex.namaeAndroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sharakova.android.urlimageview.UrlImageView;

import net.myoji_yurai.util.network.NetworkUtilPostImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class NamaeMemoFragment extends Fragment implements Runnable{
	
	/**
	 * Its adapter puts the header at position 0 and memo rows after it, so every row index is
	 * offset by one against memoList.
	 */
	ListView listView;
	private OnFragmentInteractionListener mListener;
	/**
	 * Rows built by parseJSON, each with the keys no, memo, myojiKanji, namae, sex and image. The
	 * handler replaces the whole list after each load, and the adapter reads it at position - 1.
	 */
	List<Map<String,Object>> memoList = new ArrayList<Map<String,Object>>();
    /**
     * Raw body from doGet, or null when that request failed.
     */
    String memoJson;
    String result = "";
    /**
     * Profile values from parseUserJSON. It is empty until the first load finishes, and
     * doPostImage later overwrites its birthday with epoch millis so the header can redraw the new
     * date.
     */
    Map userMap = new HashMap();
    /**
     * This field and the next two hold the row last tapped. The action dialog, doDelete, doDecide
     * and the decide and delete listeners all read them, so a row tap must set them before any of
     * those run.
     */
    String myojiKanji = "";
    String namae = "";
    String sex = "";
    /**
     * The child page being shown, from 1 to 5. A value of 0 means none has been chosen yet;
     * onCreateView then offers the page chooser, and the header keeps its unnumbered title.
     */
    int page = 0; 
    String userId = ""; 
    /**
     * Last photo picked, already scaled and rotated by onActivityResult. While it is non-null,
     * update uploads it.
     */
    Bitmap bitmap = null;
    /**
     * Set by the photo delete confirmation so that the next update sends the delete flag "1".
     * Cleared when that update finishes.
     */
    boolean imageDelete = false;
	/**
	 * Header row view. getView inflates it again each time position 0 is drawn, so this field
	 * points to the newest header, and the photo, date and delete handlers look up views in it.
	 */
	View topView;
	/**
	 * One spinner shared by every loading path. Whichever path finishes, the handler or the delete
	 * task, dismisses it.
	 */
	private ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// Without this, onCreateOptionsMenu is not called and the page switch item never appears.
    	setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.namae_memo, container,false);
        this.listView = (ListView)view.findViewById(R.id.listView);        
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // layoutInflater is captured by the adapter below, so it must stay effectively final.
	    topView = layoutInflater.inflate(R.layout.namae_memo_top_cell, null);
    	 this.listView.setAdapter(new BaseAdapter() {
 			@Override
 			public View getView(int position, View convertView, ViewGroup parent) {
 				View rowView;
                if (position == 0) {
                	// The header is rebuilt and its four listeners wired again on every draw, and
                	// the field is repointed to this newest copy.
                	topView = layoutInflater.inflate(R.layout.namae_memo_top_cell, null);
                	Button imageButton = (Button)topView.findViewById(R.id.imageButton);
                	imageButton.setOnClickListener(imageListener);
                	Button deleteButton = (Button)topView.findViewById(R.id.deleteButton);
                	deleteButton.setOnClickListener(deleteListener);
                	TextView dateText = (TextView)topView.findViewById(R.id.dateText);
                	dateText.setOnClickListener(dateListener);
                	Button tcButton = (Button)topView.findViewById(R.id.timeCapsuleButton);
                	tcButton.setOnClickListener(timeCapsuleButtonListener);
                	rowView = topView;
                	// userMap is empty before the first load. Once it is filled, this block needs
                	// hasImageFile to be present, and parseUserJSON only puts that key after its
                	// six earlier keys succeed.
                	if (userMap != null && userMap.size() != 0){
        		    	UrlImageView imageView = (UrlImageView) topView.findViewById(R.id.imageView);
                        if (userMap.get("hasImageFile").equals("1")){
       			 	       	Calendar calendar = Calendar.getInstance();
        		        	// The URL is built from the user id, the page and the current time in
        		        	// seconds. For user 42 on page 2 the path is /profileImages/42_2.jpg,
        		        	// and the time query changes every second, so a redraw in a new second
        		        	// asks for a different URL.
        		        	imageView.setImageUrl(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/profileImages/" + userMap.get("userId") + "_" + Integer.toString(page) + ".jpg?time="  + calendar.getTimeInMillis() / 1000, false);  
        		    	}else{
        		    		imageView.setImageResource(R.drawable.noimage);
        		    	}
                        // The birthday may be missing, empty, or the text "null", which is what a
                        // JSON null gives through toString. All three cases show a blank date.
                        if (userMap.get("birthday") == null || userMap.get("birthday").toString().length() == 0
                        		 || userMap.get("birthday").toString().equals("null")){
                        	((TextView)topView.findViewById(R.id.dateText)).setText("");
                        }else{
                        	Calendar cal = new GregorianCalendar();
                            // The birthday is millis, either as a String from parseUserJSON or as
                            // a Long from doPostImage; toString works for both. Calendar months
                            // start at 0, so April (MONTH 3) shows as "2020/4/5", the same y/M/d
                            // form that dateListener splits and doPostImage parses.
                            cal.setTimeInMillis(Long.parseLong(userMap.get("birthday").toString()));
                        	((TextView)topView.findViewById(R.id.dateText)).setText(cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) );
                        }
                	}
                	// Until a page is chosen, the title keeps its default text from the layout.
                	if (page != 0){
                	    ((TextView)topView.findViewById(R.id.titleTextView)).setText("赤ちゃんメモ" + Integer.toString(page) + "人目");
                	}
                } else {
                    // The header takes position 0, so screen position 1 shows memoList index 0.
                    Map memoMap = memoList.get(position - 1);
                    View cellView = layoutInflater.inflate(R.layout.namae_memo_cell, null);

                    TextView textView = (TextView)cellView.findViewById(R.id.textView);
                    // Shows the 1-based row number, then the text parseJSON built, such as "1 "
                    // followed by the surname, given name and sex label.
                    textView.setText(memoMap.get("no").toString() + " " + memoMap.get("memo").toString());
                    UrlImageView imageView = (UrlImageView)cellView.findViewById(R.id.imageView);
                    // image holds either the star drawable id or 0, boxed as an Integer, so its
                    // string form is compared with "0" and otherwise parsed back into a resource
                    // id.
                    if (memoMap.get("image").toString().equals("0")){
                    	imageView.setVisibility(View.GONE);
                    }else{
                        imageView.setImageResource(Integer.parseInt(memoMap.get("image").toString())); 
                    }
                    // Backgrounds alternate by position: the first memo row (position 1) gets the
                    // second texture, position 2 gets the first, and so on.
                    if(position%2 == 0){
                    	cellView.setBackgroundResource(R.drawable.texture_tile);
                    }else{
                    	cellView.setBackgroundResource(R.drawable.texture2_tile);
                    }
                    rowView = cellView;
                }
                	
                return rowView;
 			}
  		    @Override
 		    public Object getItem(int position) {
		    	if (position == 0){
		    		return position;
		    	}else{
		    		return memoList.get(position -1);
		    	}
		    }
 		    @Override
 		    public int getCount() {
 		    	// The extra one is the header, so an empty memo list still shows the photo and
 		    	// birthday row.
 		    	return memoList.size() + 1;
	 	    }
 		    @Override
 		    public long getItemId(int position) {
 		        return position;
 		   }
 		});
    	 
    	 	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	 	    @Override
    	 	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	       	 	    // Taps on the header are ignored; its buttons have their own listeners.
	       	 	    if (position == 0) 
	       	 	    	return;
    	 	        Map memoMap = memoList.get(position - 1);
    	 	    	// The row's values are copied into fields before the dialog opens, so
    	 	    	// whichever action is chosen works on this row.
    	 	    	myojiKanji = memoMap.get("myojiKanji").toString();
    	 	    	namae = memoMap.get("namae").toString();
    	 	    	sex = memoMap.get("sex").toString();
    	 		    // The order of these items matches cases 0 to 3 in ListDialogListener: search
    	 		    // results, delete, decide, enter the name's origin.
    	 		    CharSequence[] items ={"検索結果を見る", "メモから削除", "赤ちゃんの名前を決定する", "名前の由来を入力する"};
    	 		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	 		    builder.setTitle("").setItems(items, new ListDialogListener()).setCancelable(true);
    	 		    AlertDialog alert =builder.create();
    	 		    alert.show();
    	 	    }
    	 	});
    	 	
    	 	// When this instance still holds a userMap, for example when its view is rebuilt after
    	 	// coming back from another screen, userId is restored from it.
    	 	if (userMap != null && !userMap.isEmpty()){
    	 	    userId = userMap.get("userId").toString();
    	 	}
    	 	
    		// Both the stored email and the hashed password must be non-empty. If either is
    		// missing, the login prompt is shown instead of a page.
    		SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
    		String email = prefs.getString(this.getText(R.string.email).toString(), ""); 
    		String hashedPassword = prefs.getString(this.getText(R.string.hashedPassword).toString(), "");
    		if (email.length() == 0 || hashedPassword.length() == 0){
	 		    // The dialog cannot be cancelled and ignores touches outside it, so one button
	 		    // must be pressed. Settings and registration go through NoLoginListener, and
	 		    // cancel leaves the screen with a back press.
	 		    AlertDialog alert = new AlertDialog.Builder(this.getActivity())
	 			    .setTitle("赤ちゃんメモ")
	 			    .setMessage("「赤ちゃんメモ」では、名前の候補や赤ちゃんの写真を登録することができます。\n" 
	 			    		+ "使用するには、赤ちゃん名づけ無料会員登録が必要です。\n"
	 			    		+ "登録済みの方は「設定画面」からログインをお願いします。未登録の方は「無料会員登録」から登録をお願いします。")
	 			    .setPositiveButton("設定画面", new NoLoginListener())
	 			    .setNeutralButton("無料会員登録", new NoLoginListener())
	 			    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	 	               public void onClick(DialogInterface dialog, int which) {
	 	            	  NamaeMemoFragment.this.getActivity().onBackPressed();
	 	               }
	 			        })
	 			    .setCancelable(false)
	 			    .create();
	 		    alert.setCanceledOnTouchOutside(false);
	 		    alert.show();
    		} else if (page == 0){
	 	           CharSequence[] items ={"赤ちゃんメモ1人目", "赤ちゃんメモ2人目", "赤ちゃんメモ3人目", "赤ちゃんメモ4人目", "赤ちゃんメモ5人目"};
			    AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getActivity());
			    builder1.setTitle("選択してください").setItems(items, new PageDialogListener()).setCancelable(false);
			    AlertDialog alert1 =builder1.create();
			    alert1.setCanceledOnTouchOutside(false);
			    alert1.show();
    		} 
        return view;
    }

    

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
    	super.onStart();
		try{
	    	// Reports the class's simple name as the analytics screen; any failure is only
	    	// printed.
	    	FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		}catch(Exception e){
			e.printStackTrace();
		}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		try{
		    // getActionBar can return null under some hosts. That exception, like any other here,
		    // is only printed.
		    getActivity().getActionBar().setTitle("赤ちゃんメモ");
		}catch(Exception e){
			e.printStackTrace();
		}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops menu items from the previous screen from staying alongside this
        // screen's items.
        menu.clear();
        inflater.inflate(R.menu.menu_namae_memo, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_next) {
        	CharSequence[] items ={"赤ちゃんメモ1人目", "赤ちゃんメモ2人目", "赤ちゃんメモ3人目", "赤ちゃんメモ4人目", "赤ちゃんメモ5人目"};
		    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		    builder.setTitle("選択してください").setItems(items, new PageDialogListener()).setCancelable(true);
		    AlertDialog alert =builder.create();
		    alert.show();
		    return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void run() {
  		// Runs on a worker thread: both requests run one after the other and their raw bodies are
  		// kept in fields. A failed request gives null, which parses to an empty list or an empty
  		// map.
  		List<Map<String,Object>> memoList = parseJSON(memoJson = doGet());
  		Map userMap = parseUserJSON(result = doUserPage());

		// The adapter reads the lists on the main thread, so the handler puts them in place there.
		handler.sendMessage(handler.obtainMessage(0, new Object[] {memoList, userMap}));
	}
	
	public String doGet(){
		    // The request is a GET whose query carries the email, the hashed password and the
		    // page, for example ...namaeMemoJSON.htm?email=...&hashedPassword=...&page=2.
		    String url = "https://" + this.getText(R.string.serverUrl) + "/mapp/namaeMemoJSON.htm?";
		    try{
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		    	params.add(new BasicNameValuePair("email", prefs.getString(this.getText(R.string.email).toString(), "")));
		    	params.add(new BasicNameValuePair("hashedPassword", prefs.getString(this.getText(R.string.hashedPassword).toString(), "")));
		    	params.add(new BasicNameValuePair("page", Integer.toString(page)));
		    	// Encodes the pairs as UTF-8 name=value pairs joined by '&'. The '?' is already at
		    	// the end of the base URL.
		    	String paramString = URLEncodedUtils.format(params, "UTF-8");
		    	url = url + paramString;
		    	HttpGet request = new HttpGet(url);
		    	request.setHeader("ClientName", "myojiAndroid");
		    	@SuppressWarnings("deprecation")
				CloseableHttpClient httpClient = HttpClients.createDefault();
		    	// A new client is created on every call.
		    	HttpResponse response = httpClient.execute(request);
		        //レスポンスコードは200だったりするので
		        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		            throw new Exception("");
		        }  
		       // Any failure, a non-200 status included, is printed and gives null.
		       return EntityUtils.toString(response.getEntity(), "UTF-8");
		}catch(Exception e){
		    e.printStackTrace();
		    return null;
		}
	}

	   /**
	    * Builds one row map per entry of the "list" array. If parsing fails midway, the rows
	    * already added are kept, and input that cannot be parsed, null included, gives an empty
	    * list.
	    */
	   public List<Map<String,Object>> parseJSON(String json){
		   List<Map<String,Object>> memoList = new ArrayList<Map<String,Object>>();
		   
		        Map memoMap = new HashMap<String,Object>();
				try {
					JSONObject root = new JSONObject(json);
					JSONArray memoArray =root.getJSONArray("list");

					for (int index=0; index<memoArray.length(); index++) {
						memoMap = new HashMap<String,Object>();
						// Row numbers start at 1 and follow the array order.
						memoMap.put("no",Integer.toString(index + 1));
						// The text is the surname, a space, the given name, and a sex label. SEX
						// "0" gets the boy label, and any other value gets the girl label.
						String memo = memoArray.getJSONObject(index).getString("MYOJIKANJI") + " " + memoArray.getJSONObject(index).getString("NAMAE");
						if (memoArray.getJSONObject(index).getString("SEX").equals("0")){
							memo = memo + " (男の子)";
						}else{
							memo = memo + " (女の子)";
						}
						memoMap.put("memo", memo);
						memoMap.put("myojiKanji", memoArray.getJSONObject(index).getString("MYOJIKANJI"));
						memoMap.put("namae", memoArray.getJSONObject(index).getString("NAMAE"));
						memoMap.put("sex", memoArray.getJSONObject(index).getString("SEX"));
										
						// The decided name for a page is stored under keys ending in that page
						// number, for example MYOJIKANJI2, NAMAE2 and SEX2 for page 2.
						SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
						String myojiKanji = prefs.getString("MYOJIKANJI" + page, "");
						String namae = prefs.getString("NAMAE" + page, "");
						String sex = prefs.getString("SEX" + page, "");
						// Only a row whose surname, given name and sex all match the stored
						// decision gets the star; every other row gets 0, which getView hides.
						if ((myojiKanji.equals(memoArray.getJSONObject(index).getString("MYOJIKANJI")))
								&& (namae.equals(memoArray.getJSONObject(index).getString("NAMAE")))
								&& (sex.equals(memoArray.getJSONObject(index).getString("SEX")))){
							memoMap.put("image", R.drawable.star);
						}else{
							memoMap.put("image", 0);
						}
						memoList.add(memoMap);
					}	
				
				} catch (JSONException | RuntimeException error) {
				}
				return memoList;

	   }
	   
	   
	   
	   public String doUserPage(){
		    // A POST with the credentials as a form body and no page. The fields for each page are
		    // picked out later by parseUserJSON.
		    String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userMyPageJSON.htm";
		    try{
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		    	params.add(new BasicNameValuePair("email", prefs.getString(this.getText(R.string.email).toString(), "")));
		    	params.add(new BasicNameValuePair("hashedPassword", prefs.getString(this.getText(R.string.hashedPassword).toString(), "")));
		    	HttpPost request = new HttpPost(url);
		    	request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		    	request.setHeader("ClientName", "myojiAndroid");
		    	@SuppressWarnings("deprecation")
				CloseableHttpClient httpClient = HttpClients.createDefault();
		    	HttpResponse response = httpClient.execute(request);
		        //レスポンスコードは200だったりするので
		        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		            throw new Exception("");
		        }  
		       return EntityUtils.toString(response.getEntity(), "UTF-8");
		}catch(Exception e){
		    // Every failure returns null without printing.
		    return null;
		}
	}
	
	   /**
	    * Keys are read in a fixed order, and a missing key throws, so on error the map holds only
	    * the keys read before it. The last two keys use the page as a suffix, for example
	    * HASIMAGEFILE3 and BIRTHDAY3 on page 3.
	    */
	   public Map<String,String> parseUserJSON(String json){
		   Map<String,String> ret = new HashMap<String,String>();
				try {
					JSONObject jsonObj = new JSONObject(json);
					ret.put("email", jsonObj.get("EMAIL").toString());
					ret.put("nickname", jsonObj.get("NICKNAME").toString());
					ret.put("age", jsonObj.get("AGE").toString());
					ret.put("sex", jsonObj.get("SEX").toString());
					ret.put("job", jsonObj.get("JOB").toString());
					ret.put("userId", jsonObj.get("USERID").toString());
					ret.put("hasImageFile", jsonObj.get("HASIMAGEFILE" + page).toString());
					ret.put("birthday", jsonObj.get("BIRTHDAY" + page).toString());
				} catch (JSONException | RuntimeException error) {
				}
				return ret;

	   }
	
	
	/**
	 * Sends the tapped row's name triple, the page and the credentials. The delete task treats a
	 * body of exactly "success" as done.
	 */
	public String doDelete(){
	    String url = "https://" + this.getText(R.string.serverUrl) + "/mapp/deleteNamaeMemo.htm?";
	    try{
	    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("myojiKanji", myojiKanji));
	    	params.add(new BasicNameValuePair("namae", namae));
	    	params.add(new BasicNameValuePair("sex", sex));
	    	params.add(new BasicNameValuePair("page", Integer.toString(page)));
	        SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
	    	params.add(new BasicNameValuePair("email", prefs.getString(this.getText(R.string.email).toString(), "")));
	    	params.add(new BasicNameValuePair("hashedPassword", prefs.getString(this.getText(R.string.hashedPassword).toString(), "")));
	    	String paramString = URLEncodedUtils.format(params, "UTF-8");
	    	url = url + paramString;
	    	HttpGet request = new HttpGet(url);
	    	request.setHeader("ClientName", "myojiAndroid");
	    	@SuppressWarnings("deprecation")
			CloseableHttpClient httpClient = HttpClients.createDefault();
	    	HttpResponse response = httpClient.execute(request);
	        //レスポンスコードは200だったりするので
	        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	            throw new Exception("");
	        }  
	       return EntityUtils.toString(response.getEntity(), "UTF-8");
	}catch(Exception e){
	    return null;
	}
}
	
	/**
	 * Sends the same parameters as doDelete to the decide endpoint. NamaeDecidedListener does not
	 * inspect the body it returns.
	 */
	public String doDecide(){
	    String url = "https://" + this.getText(R.string.serverUrl) + "/mapp/decideNamaeMemo.htm?";
	    try{
	    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("myojiKanji", myojiKanji));
	    	params.add(new BasicNameValuePair("namae", namae));
	    	params.add(new BasicNameValuePair("sex", sex));
	    	params.add(new BasicNameValuePair("page", Integer.toString(page)));
	        SharedPreferences prefs = this.getActivity().getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
	    	params.add(new BasicNameValuePair("email", prefs.getString(this.getText(R.string.email).toString(), "")));
	    	params.add(new BasicNameValuePair("hashedPassword", prefs.getString(this.getText(R.string.hashedPassword).toString(), "")));
	    	String paramString = URLEncodedUtils.format(params, "UTF-8");
	    	url = url + paramString;
	    	HttpGet request = new HttpGet(url);
	    	request.setHeader("ClientName", "myojiAndroid");
	    	@SuppressWarnings("deprecation")
			CloseableHttpClient httpClient = HttpClients.createDefault();
	    	HttpResponse response = httpClient.execute(request);
	        //レスポンスコードは200だったりするので
	        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	            throw new Exception("");
	        }  
	       return EntityUtils.toString(response.getEntity(), "UTF-8");
	}catch(Exception e){
	    return null;
	}
}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. Here
	 * that is the fragment's creation thread, the main thread, so handleMessage may touch the list
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The lists are replaced as a whole rather than merged, so rows from the previous page
			// disappear.
			memoList = (List<Map<String,Object>>) ((Object[]) msg.obj)[0];
			userMap = (Map) ((Object[]) msg.obj)[1];
			if ( memoJson == null || memoJson.length() == 0 )
		    {
		    }
		    //読み取りエラーの場合
		    else if ( memoJson.equals("fail") )
		    {
		 	}
		    
			// userId is refreshed so that doPostImage sends it for the current user.
			if (userMap != null && !userMap.isEmpty()){
	 			userId = userMap.get("userId").toString();
			}
			
			// The spinner is null or already gone on loads started without one, which is why it is
			// checked first.
			if (progressDialog != null){
				if (progressDialog.isShowing()){
				    progressDialog.dismiss();
				}
			}
            
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			
			
		}
	};
	
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    
    View.OnClickListener  timeCapsuleButtonListener = new  View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The time capsule screen replaces this one in the container, and the back stack entry
			// returns here.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment, new TimeCapsuleFragment(), "TimeCapsuleFragment");
			ft.addToBackStack(null);
			ft.commit();
		}
    };
    
 	public class ListDialogListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
 			// A transaction is begun for every choice, but only cases 0 and 3 commit it.
 			FragmentTransaction ft = getFragmentManager().beginTransaction();
		    switch (which) {
		    case 0:
		    	SearchResultFragment searchResultFragment = new SearchResultFragment();
		    	Bundle b1 = new Bundle();
		    	b1.putString("myoji", NamaeMemoFragment.this.myojiKanji);
		    	b1.putString("namae", NamaeMemoFragment.this.namae);
		    	b1.putString("sex", NamaeMemoFragment.this.sex);
		    	searchResultFragment.setArguments(b1);
		    	// The millisecond suffix gives each search screen its own tag, so repeated
		    	// searches do not share one.
		    	ft.replace(R.id.fragment, searchResultFragment, "SearchResultFragment" + Long.toString(System.currentTimeMillis()));
		    	ft.addToBackStack(null);
		    	ft.commit();
        		break;
		    case 1:
		         // Confirms the delete; the OK button runs DeleteNamaeMemoListener.
		         AlertDialog alert = new AlertDialog.Builder(NamaeMemoFragment.this.getActivity())
		        .setTitle(NamaeMemoFragment.this.namae)
		        .setMessage("メモから削除してもよろしいですか？")
		        .setPositiveButton("OK", new DeleteNamaeMemoListener())
		        .setNegativeButton("キャンセル", null)
		       .show();
		    	break;
			case 2:
			    // Confirms the decision; the name button runs NamaeDecidedListener.
			    AlertDialog alert1 = new AlertDialog.Builder(NamaeMemoFragment.this.getActivity())
			   .setTitle("名前決定")
			   .setMessage("この名前に決定してもよろしいですか？")
			   .setPositiveButton("命名", new NamaeDecidedListener())
			   .setNegativeButton("キャンセル", null)
			  .show();

				break;       
			case 3:
			    PostYuraiFragment postYuraiFragment  = new PostYuraiFragment();
			    Bundle b = new Bundle();
			    b.putString("myoji", NamaeMemoFragment.this.myojiKanji);
			    b.putString("namae", NamaeMemoFragment.this.namae);
			    b.putString("sex", NamaeMemoFragment.this.sex);
			    // No reading is passed, so the origin screen gets an empty yomi.
			    b.putString("yomi", "");
			    postYuraiFragment.setArguments(b);
			    ft.replace(R.id.fragment, postYuraiFragment, "PostYuraiFragment");
			    ft.addToBackStack(null);
			    ft.commit();
 		    default:
		    }	
		} 	
	}
 	
 	public class DeleteOkListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The delete-complete dialog uses its neutral button for OK. Pressing it reloads the
			// page, so the deleted row leaves the list.
			if (which == DialogInterface.BUTTON_NEUTRAL){
    			progressDialog = new ProgressDialog(NamaeMemoFragment.this.getActivity());
        		//プログレスダイアログの設定
        		progressDialog .setTitle("通信中");
        		progressDialog .setMessage("データ取得中・・・");
        		progressDialog .setIndeterminate(false);
        		progressDialog .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		progressDialog .show();
    		    Thread thread = new Thread(NamaeMemoFragment.this);
    		    thread.start(); 
			}   	
		} 	
	}
 	
 	public class SearchResultListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {

		} 	
	}

 	public class TimeCapsuleListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {

		} 	
	} 	
 	public class HowToUseTimeCapsuleListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {

		} 	
	}
   	
 	public class DeleteNamaeMemoListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The cancel button has no listener, so only the positive button reaches this code.
			if (which == DialogInterface.BUTTON_POSITIVE){
		        new AsyncTask<Void, Void, Void>() { 
		        	String result = "";
					@Override 
					protected void onPreExecute() { 
		    			progressDialog = new ProgressDialog(NamaeMemoFragment.this.getActivity());
		        		//プログレスダイアログの設定
		        		progressDialog .setTitle("通信中");
		        		progressDialog .setMessage("データ取得中・・・");
		        		progressDialog .setIndeterminate(false);
		        		progressDialog .setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        		progressDialog .show();
					} 
					 
					//重い処理 
					@Override 
					protected Void doInBackground(Void... arg0) {
						// The server delete runs first. If the deleted name is also this page's
						// stored decision, the three preference keys are removed so the decision
						// does not outlive the memo; commit writes them before the task ends.
						result = doDelete();
						SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						String myojiKanji = prefs.getString("MYOJIKANJI" + page , "");
						String namae = prefs.getString("NAMAE" + page, "");
						String sex = prefs.getString("SEX" + page, "");
						if ((myojiKanji.equals(NamaeMemoFragment.this.myojiKanji))
								&& (namae.equals(NamaeMemoFragment.this.namae))
								&& (sex.equals(NamaeMemoFragment.this.sex))){
					        editor.remove("MYOJIKANJI" + page);
					        editor.remove("NAMAE" + page);
					        editor.remove("SEX" + page);
						    editor.commit();
						}
						return null; 
					} 
					 
					//重い処理の終了 
					@Override 
					protected void onPostExecute(Void arg0) { 
						try{
				 			if (progressDialog != null){
				 				if (progressDialog.isShowing()){
				 				    progressDialog.dismiss();
				 				}
				 			}
						}catch(Exception e){
							
						}
						// memoList has not changed yet, so this redraw still shows the deleted row
						// until DeleteOkListener reloads.
						listView.invalidateViews();
						// Written this way round, the check also handles a null result from a
						// failed request, which leads to the failure dialog.
						if ("success".equals(result)){
						    AlertDialog alert = new AlertDialog.Builder(NamaeMemoFragment.this.getActivity())
						    .setTitle("削除完了")
						    .setMessage("メモを削除しました")
						    .setNeutralButton("OK", new DeleteOkListener())
						    .show();
						}else{
						    AlertDialog alert1 = new AlertDialog.Builder(NamaeMemoFragment.this.getActivity())
						    .setTitle("お知らせ")
						    .setMessage("削除できませんでした")
						    .setNeutralButton("OK", null)
						    .show();
	
						}
					} 

	
		      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} 	
	}
   
 	public class NamaeDecidedListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE){
				// The decision is saved locally before the server call, so the reload stars the
				// row whether or not doDecide succeeds.
				SharedPreferences prefs = NamaeMemoFragment.this.getActivity().getSharedPreferences(NamaeMemoFragment.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("MYOJIKANJI" + page, NamaeMemoFragment.this.myojiKanji);
				editor.putString("NAMAE" + page, NamaeMemoFragment.this.namae);
				editor.putString("SEX" + page, NamaeMemoFragment.this.sex);
				editor.commit();
		        new AsyncTask<Void, Void, Void>() { 
		        	String result = "";
					@Override 
					protected void onPreExecute() { 
		    			progressDialog = new ProgressDialog(NamaeMemoFragment.this.getActivity());
		        		//プログレスダイアログの設定
		        		progressDialog .setTitle("通信中");
		        		progressDialog .setMessage("データ取得中・・・");
		        		progressDialog .setIndeterminate(false);
		        		progressDialog .setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        		progressDialog .show();
					} 
					 
					//重い処理 
					@Override 
					protected Void doInBackground(Void... arg0) {
						try{
						    // The body is stored but never checked.
						    result = doDecide();
						}catch(Exception e){
							return null;
						}
						return null; 
					} 
					 
					//重い処理の終了
					@Override 
					protected void onPostExecute(Void arg0) { 
		    		    // Reloads after the server call; the handler then dismisses the spinner
		    		    // shown in onPreExecute.
		    		    Thread thread = new Thread(NamaeMemoFragment.this);
		    		    thread.start(); 
					} 

	
		      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} 	
	}   
   
 	public class PageDialogListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dialog items 0 to 4 map to pages 1 to 5.
			page = which + 1;
			progressDialog = new ProgressDialog(NamaeMemoFragment.this.getActivity());
    		//プログレスダイアログの設定
    		progressDialog .setTitle("通信中");
    		progressDialog .setMessage("データ取得中・・・");
    		progressDialog .setIndeterminate(false);
    		progressDialog .setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog .show();
		    // The spinner shown here is dismissed by the handler when the load finishes.
		    Thread thread = new Thread(NamaeMemoFragment.this);
		    thread.start(); 
		} 	
	}
 	
 	public class NoLoginListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			switch (which) {
			// The positive button opens settings and the neutral button opens registration. The
			// negative case only applies if this listener is used for a negative button.
			case DialogInterface.BUTTON_POSITIVE:
			     ft.replace(R.id.fragment , new PreferenceFragment() , "PreferenceFragment");
			     ft.addToBackStack(null);
			     ft.commit();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
			     ft.replace(R.id.fragment , new UserRegistSelectFragment() , "UserRegistSelectFragment");
			     ft.addToBackStack(null);
			     ft.commit();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		} 	
	}
   
    View.OnClickListener imageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            //パーミッション用文字列
			String permission;
			// API 33 and later read images through READ_MEDIA_IMAGES; earlier versions use the
			// storage read permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				permission = Manifest.permission.READ_MEDIA_IMAGES;
			}else{
				permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			}
			int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), permission);
			// ストレージ読み取り許可済みの場合
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// The picked image comes back through onActivityResult.
				NamaeMemoFragment.this.startActivityForResult(intent, REQUEST_CODE);				
			}else{
				// 許可理由の説明が必要な場合
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
				    AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setTitle("お知らせ")
						.setMessage("ストレージへのアクセスを許可してください")
						.setNegativeButton("キャンセル", null)
						.setPositiveButton("OK",
							// クリック時のイベント.
							// 第1引数にダイアログオブジェクト, 第2引数にクリックされたボタンがセットされる.
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									//アプリケーションのストレージ設定画面へ
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									// Opens this app's details page in system settings, where the
									// user can grant the permission by hand.
									intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
									startActivity(intent);
								}
							})
						.show();        	    
				} else {
					// ストレージ読み取り未許可の場合
					requestPermissions(new String[]{permission},1);
				}
			}
		}
    };
    
    View.OnClickListener  dateListener = new  View.OnClickListener() {
    	 
		@Override
		public void onClick(View v) {
	        // The picker defaults to today. If the header already shows a date such as "2020/4/5",
	        // it starts at set(2020, 3, 5), since Calendar months start at 0.
	        Calendar date = Calendar.getInstance();
	        TextView tv = (TextView)v;
	        if (tv.getText().length() != 0) {
	            String [] ymd = tv.getText().toString().split("/");
	            date.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, 
	                     Integer.parseInt(ymd[2]));
	        }
	             
	        DatePickerDialog datePicker = 
	            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
	                 
	            @Override
	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            	((TextView)v).setText(year + "/" +  (monthOfYear + 1) + "/" + dayOfMonth);
	            	// The header text is written first because update() reads the birthday from it
	            	// in onPreExecute.
	            	update();
	            }
	        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	         
	        datePicker.show();
	    }
	};
    
    View.OnClickListener deleteListener = new  View.OnClickListener(){
		@Override
		public void onClick(View v) {
			AlertDialog alert = new AlertDialog.Builder(NamaeMemoFragment.this.getActivity())
			.setTitle("確認")
			.setMessage("写真を削除してもよろしいですか？")
			.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() {
				@Override    				
			    public void onClick(DialogInterface dialog, int which) {
			    	// The flag makes update send "1" with an empty temporary file. The header
			    	// swaps to the placeholder at once, without waiting for the server.
			    	NamaeMemoFragment.this.imageDelete = true;
			    	NamaeMemoFragment.this.update();
			       	UrlImageView imageView = (UrlImageView) NamaeMemoFragment.this.topView.findViewById(R.id.imageView);
			       	imageView.setImageResource(R.drawable.noimage);
			   }
	    })
		.setNegativeButton("キャンセル", null).show();
					
		}
	};
 
	View.OnClickListener previousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Steps back through pages 1 to 5, so page 1 wraps to 5. Like the next handler, it
		    // reloads with no spinner.
		    if (page == 1){
		    	page = 5;
            }else{
            	--page;
            }
		    ((TextView)topView.findViewById(R.id.titleTextView)).setText("赤ちゃんメモ" + Integer.toString(page) + "人目");
	        Thread thread = new Thread(NamaeMemoFragment.this);
	        thread.start();    
		}
	};
	
	View.OnClickListener nextListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
  		    // Steps forward through pages 1 to 5, so page 5 wraps to 1.
  		    if (page == 5){
		    	page = 1;
            }else{
            	++page;
            }
            ((TextView)topView.findViewById(R.id.titleTextView)).setText("赤ちゃんメモ" + Integer.toString(page) + "人目");
	        Thread thread = new Thread(NamaeMemoFragment.this);
	        thread.start();    
		}
	};
	
    static final int REQUEST_CODE = 1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         
        // Only an OK result is handled, so a cancelled pick leaves everything as it was.
        if (resultCode == Activity.RESULT_OK) {
                InputStream inputStream;
                try {
                    inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                    // The full image is decoded first. The MediaStore DATA column below gives a
                    // file path so the EXIF orientation can be read.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
             
                    ContentResolver cr = getActivity().getContentResolver();
                    String[] columns = { MediaStore.Images.Media.DATA };
                    Cursor c = cr.query(data.getData(), columns, null, null, null);
                    c.moveToFirst();
                    UrlImageView imageView = (UrlImageView) topView.findViewById(R.id.imageView);
                    // Scales to 240 px wide and keeps the aspect ratio; multiplying before
                    // dividing keeps integer precision. For example, 1200x900 becomes 240x180
                    // (900*240/1200).
                    bitmap = Bitmap.createScaledBitmap(bitmap, 240, 
                                                       bitmap.getHeight() * 240 / bitmap.getWidth(), false);
 	
                    try {
                        ExifInterface exifInterface = 
                            new ExifInterface(c.getString(0));
                        int orient = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					    int rotate = 0;
						// Only the three rotation tags change the angle. Undefined, flipped or
						// transposed orientations leave it at 0.
						switch(orient) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotate = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
 							rotate = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotate = 270;
							break;
						case ExifInterface.ORIENTATION_NORMAL:
							rotate = 0;
							break;
						default:
						}

						 Matrix matrix = new Matrix();
                         matrix.postRotate(rotate);
                         // For 90 or 270 degrees, width and height swap: 240x180 becomes 180x240.
                         // If reading EXIF fails, the bitmap keeps its scaled but unrotated form.
                         bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					} catch  (Exception e) {
					    e.printStackTrace();
					}  
                
                    imageView.setImageBitmap(bitmap);
                    // The new photo is shown locally and then sent along with the current
                    // birthday.
                    update();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    
    /**
     * Sends the header state to the server in the background, using doPostImage with a delete
     * flag, an image file and the birthday text.
     */
    void update(){
        new AsyncTask<Void, Void, Void>() {
	    	String result = "";
	    	String birthday = "";
			@Override 
			protected void onPreExecute() {
		       	TextView dateText = (TextView)topView.findViewById(R.id.dateText);
		       	// The birthday is read from the view on the main thread before doInBackground
		       	// runs, because views must not be read from the worker thread.
		       	birthday = dateText.getText().toString();
			} 
			 


			//重い処理 
			@Override 
			protected Void doInBackground(Void... params) {
				try {
  			        // There are three cases: a delete sends an empty file with flag "1", a picked
  			        // photo sends a JPEG with "0", and neither sends an empty file with "0" so the
  			        // birthday still goes out.
  			        if (imageDelete) {
                        File imageFile = File.createTempFile(
                            "temp",  //ファイル名
                            ".jpg",         //拡張子
                            getActivity().getFilesDir()      //保存先のディレクトリ
                        );
                        result = doPostImage(imageFile, "1", birthday);
			        }else if (bitmap != null){
                        // The photo is scaled to 240 wide again. A bitmap rotated to 180x240
                        // becomes 240x320 (240*240/180).
                        Bitmap bm = Bitmap.createScaledBitmap(bitmap, 240,
                                bitmap.getHeight() * 240 / bitmap.getWidth(), false);
                        try {
                            File imageFile = File.createTempFile(
                                "temp",  //ファイル名
                                ".jpg",         //拡張子
                                getActivity().getFilesDir()      //保存先のディレクトリ
                            );
                            //createScaledBitmapで縮尺済なので品質を落としてbyteに
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            //bmにBitmapオブジェクトが格納されている前提で
                            bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                            //ByteArrayOutputStreamからbyte配列に変換
                            byte[] byteArray = bos.toByteArray();  

                            FileOutputStream fos = new FileOutputStream(imageFile);
                            fos.write(byteArray, 0, byteArray.length);
                            result = doPostImage(imageFile, "0", birthday);
                            Log.d("result:", result);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
			        }else{
                        File imageFile = File.createTempFile(
                            "temp",  //ファイル名
                            ".jpg",         //拡張子
                            getActivity().getFilesDir()      //保存先のディレクトリ
                        );
                        // With no photo and no delete, the empty file with flag "0" carries a
                        // birthday-only change.
                        result = doPostImage(imageFile, "0", birthday);
			        }
                } catch (Exception e) {}
			        
				return null;
			} 
			 
			//重い処理の終了 
			@Override 
			protected void onPostExecute(Void arg0) {
				// The flag is reset on the main thread after the request, so a later birthday edit
				// does not delete the photo again.
				imageDelete = false;
			} 
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	}	
    
	public String doPostImage(File file, String deleteImage, String birthday){
	    String url = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/userMyPageImage.htm";
	    try{
	       	NetworkUtilPostImage networkUtilPostImage = new  NetworkUtilPostImage();
	       	// Sends the file, the delete flag, the birthday text, the user id and the page in one
	       	// post.
	       	networkUtilPostImage.doPostHttp(url, file, 
 	       	    deleteImage, birthday, userId, Integer.toString(page));
	     
	       	// Uses the same y/M/d form the header shows: "2020/4/5" becomes millis, stored as a
	       	// Long that getView parses back. An empty birthday makes the parse throw, so the
	       	// method returns null after the post and userMap keeps its old birthday.
	       	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
	       	Date d = sdf.parse(birthday);
	       	userMap.put("birthday", d.getTime());
            return networkUtilPostImage.getData();
    	}catch(Exception e){
    		return null;
    	}
	}   
}
