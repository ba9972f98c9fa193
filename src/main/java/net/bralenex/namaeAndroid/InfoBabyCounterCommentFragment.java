/*
 * Shows how far a pregnancy has come: the due date, passed in as an epoch-millisecond string under
 * the birthday argument, becomes a week number; SqliteData returns that week's messages, and they
 * fill the inflated layout. onCreate reads the argument, and onCreateView then runs
 * calcBabyCounter on the new view, so the argument must be read first. When no message exists for
 * the week, an alert offers a jump to NamaeMemoFragment through NamaeMemoListener. doUserPage
 * separately posts stored credentials to a server and returns the response body or null.
 */
package net.bralenex.namaeAndroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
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
import java.util.List;
import java.util.Map;

public class InfoBabyCounterCommentFragment extends TemplateFragment {
	/**
	 * The same key is read from the fragment arguments in onCreate and written to the saved state
	 * in onSaveInstanceState.
	 */
	private static final String ARG_BIRTHDAY = "birthday";

	String birthday;
	int page = 1;

	private OnFragmentInteractionListener mListener;

	private ProgressDialog progressDialog;

	Map userMap = new HashMap();

	public InfoBabyCounterCommentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey(ARG_BIRTHDAY)) {
				birthday = getArguments().getString(ARG_BIRTHDAY);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (birthday != null) {
			outState.putString(ARG_BIRTHDAY, birthday);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.info_baby_counter_comment, container,
				false);

		calcBabyCounter(v);

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Returns true on every path. A null, empty or literal "null" birthday leaves the layout
	 * untouched, and a non-numeric string makes Long.parseLong throw.
	 */
	private boolean calcBabyCounter(View v) {
		if (birthday == null || birthday.length() == 0
				|| birthday.equals("null")) {
			return true;
		}

		GregorianCalendar calBirthday = new GregorianCalendar();
		calBirthday.setTimeInMillis(Long.parseLong(birthday));

		Calendar cal = Calendar.getInstance();
		// Today is cut to midnight so that the day differences below count whole days from the
		// start of today.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int monthWeekDay = 0;
		int week;
		if (cal.before(calBirthday)) {
			// Whole days left until the due date. With 20 days left, 20 / 7 = 2 by integer
			// division, so week = 37; Math.floor adds nothing to the already truncated int.
			monthWeekDay = (int) ((calBirthday.getTimeInMillis() - cal
					.getTimeInMillis()) / (24 * 60 * 60 * 1000));
			week = 39 - (int) Math.floor(monthWeekDay / 7);
		} else {
			// On or after the due date the week is held at 39.
			week = 39;
		}

		SqliteData sqliteData = SqliteData.getInstance(getActivity(),
				getResources().getAssets());
		Map msgMap = sqliteData.counterMessage(week);

		// counterMessage may have no row for the computed week. For example, 280 days before the
		// due date gives 39 - 40 = -1, and the user is then sent to check the date in the memo
		// screen.
		if (msgMap == null || msgMap.size() == 0) {
			new AlertDialog.Builder(getActivity())
					.setTitle("赤ちゃんの予定日")
					.setMessage(
							"赤ちゃんの予定日が先の日付すぎるため表示されません。妊娠4週目以降で表示されるようになります。「赤ちゃんメモ」で登録されている予定日をご確認ください。")
					.setPositiveButton("OK", new NamaeMemoListener()).show();
			return true;
		}

		// Each key read here and below must be present, because calling toString on a missing
		// value throws.
		CharSequence division = msgMap.get("division").toString();
		CharSequence babyState = msgMap.get("babyState").toString();
		CharSequence mamaState = msgMap.get("mamaState").toString();

		((TextView) v.findViewById(R.id.divisionTextView)).setText(division);
		((TextView) v.findViewById(R.id.babyTextView)).setText(babyState);
		((TextView) v.findViewById(R.id.mamaTextView)).setText(mamaState);

		// Before the due date the day counts down within each week: 20 days left gives 20 % 7 = 6
		// and day 0, and 14 days left gives day 6.
		if (cal.before(calBirthday)) {
			CharSequence month = msgMap.get("month").toString();
			CharSequence monthWeek = msgMap.get("monthWeek").toString();
			((TextView) v.findViewById(R.id.monthTextView)).setText(month
					+ "ヶ月");
			((TextView) v.findViewById(R.id.weekDayTextView)).setText(monthWeek
					+ "週" + (6 - (monthWeekDay % 7)) + "日目です");
		} else {
			// Past the due date: derive month and week from the days elapsed
			int elapsedDays = (int) ((cal.getTimeInMillis() - calBirthday
					.getTimeInMillis()) / (24 * 60 * 60 * 1000));
			// Counts 28-day months after the due date, starting from 10. For example, elapsedDays =
			// 30 gives ceil(1.07) + 10 = 12, and elapsedDays = 0 gives 10.
			CharSequence month = Integer.toString((int) Math.ceil(elapsedDays / 28d) + 10);
			CharSequence monthWeek;
			// On the due date itself the week shows as 4. The day text uses (6 + elapsedDays) % 7,
			// so day 0 shows 6 and day 1 wraps to 0.
			if (elapsedDays == 0) {
				monthWeek = "4";
			} else {
				// elapsedDays = 30 gives 30 / 7 = 4, then 4 % 4 + 1 = 1.
				monthWeek = Integer.toString(elapsedDays / 7 % 4 + 1);
			}
			((TextView) v.findViewById(R.id.monthTextView)).setText(month
					+ "ヶ月");
			((TextView) v.findViewById(R.id.weekDayTextView)).setText(monthWeek
					+ "週" + ((6 + elapsedDays) % 7) + "日目です");
		}

		CharSequence babyComment = msgMap.get("babyComment").toString();
		CharSequence mamaComment = msgMap.get("mamaComment").toString();

		// An empty comment hides both the comment text and its title view, and the section is not
		// left blank.
		if (babyComment == null || babyComment.length() == 0) {
			((TextView) v.findViewById(R.id.babyCommentTextView))
					.setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.babyCommentTitleTextView))
					.setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.babyCommentTextView))
					.setText(babyComment);
		}
		if (mamaComment == null || mamaComment.length() == 0) {
			((TextView) v.findViewById(R.id.mamaCommentTextView))
					.setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.mamaCommentTitleTextView))
					.setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.mamaCommentTextView))
					.setText(mamaComment);
		}

		return true;
	}

	/**
	 * The positive button swaps the R.id.fragment container for NamaeMemoFragment and adds it to
	 * the back stack, so Back returns to this screen.
	 */
	public class NamaeMemoListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 赤ちゃんメモボタンクリック時のイベント処理
				FragmentTransaction transaction = InfoBabyCounterCommentFragment.this
						.getFragmentManager().beginTransaction();
				Fragment fragment = new NamaeMemoFragment();
				transaction.replace(R.id.fragment, fragment, "NamaeMemoFragment");
				transaction.addToBackStack(null);

				// 変更を加えたトランザクションをコミットします
				transaction.commit();
			}

		}

	}

	/**
	 * Runs a blocking HTTP call, so it must run off the main thread, where Android rejects network
	 * access. It returns the UTF-8 body only on status 200 and null on any other status or
	 * exception.
	 */
	public String doUserPage() {

		String url = getText(R.string.https).toString()
				+ getText(R.string.serverUrl).toString()
				+ "/mapp/userMyPageJSON.htm";

		String str = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			SharedPreferences prefs = this
					.getActivity()
					.getSharedPreferences(
							getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			// If the preferences hold no email or hashedPassword, empty strings are sent.
			list.add(new BasicNameValuePair("email", prefs.getString(
					getText(R.string.email).toString(), "")));
			list.add(new BasicNameValuePair("hashedPassword", prefs.getString(
					getText(R.string.hashedPassword).toString(), "")));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

			httpPost.setHeader("ClientName", "myojiAndroid");

			// try-with-resources closes the client once the body has been read.
			try (CloseableHttpClient client = HttpClients.createDefault()) {
				HttpResponse response = client.execute(httpPost);

				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					str = EntityUtils.toString(entity, "UTF-8");
				} else {
					// A non-200 status is thrown so that it reaches the same catch, which returns
					// null.
					throw new Exception("");
				}
			}

		} catch (Exception e) {
			return null;
		}

		return str;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// getActionBar returns null when the activity has no framework action bar. The
			// exception is caught, so the title is simply left unset.
			getActivity().getActionBar().setTitle("ママと赤ちゃんの状態");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Reports the screen to Firebase Analytics, using the class simple name as both screen
			// name and class override. A failure is only printed.
			FirebaseAnalytics.getInstance(this.getActivity()).setCurrentScreen(this.getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
