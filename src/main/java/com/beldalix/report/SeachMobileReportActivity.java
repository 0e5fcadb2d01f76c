/*
 * Looks up the recharge entries for one mobile number on one picked date. Picking a date through
 * the DatePickerDialog fills the visible date field and also sets sendDate, which is the value the
 * server request sends. The Show button checks both fields, then goes one of two ways based on the
 * intent's "type" extra. In SMS mode it sends a "REP" text message through Common.sendSms.
 * Otherwise, when internet is available, DayeReportTask POSTs the number and sendDate, and
 * parseJSONDayReport turns the JSON array into rows through MessageAdapterList.
 */
package com.beldalix.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.beldalix.Common;
import com.beldalix.R;
import com.beldalix.adapter.Group;
import com.beldalix.adapter.MessageAdapterList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachMobileReportActivity extends Activity {

	String[] status, strdate, operator, amount, transid, balance, mobno;
	String[] detail, statmentid;
	// variables declared //
	EditText txtDate;
	EditText txtMobileNo;
	/**
	 * type chooses between SMS and HTTP, and sendDate holds the ddMMyyyy-pattern string posted as
	 * Date.
	 */
	String type, sendDate;
	ProgressDialog pDialog;
	Button btnShow;
	Context context = this;
	ExpandableListView listView;
	SparseArray<Group> groups = new SparseArray<Group>();
	ListView listview;
	String[] smssent, refundstat;
	Animation animVanish;

	// Date Picker //
	Calendar myCalendar;
	/**
	 * Assigned later in onCreate, but read only when the date field is clicked, after onCreate has
	 * finished.
	 */
	DatePickerDialog.OnDateSetListener date;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_mob_report);
		animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_vanish);
		pDialog = new ProgressDialog(SeachMobileReportActivity.this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.mipmap.ic_launcher));
		pDialog.setCancelable(false);
		// The starting intent must carry extras with a non-null "type", because the Show handler
		// calls equalsIgnoreCase on it.
		type = getIntent().getExtras().getString("type");

		// set the id //
		listview = (ListView) findViewById(R.id.list_lastfive);
		txtDate = (EditText) findViewById(R.id.txtdate);
		txtMobileNo = (EditText) findViewById(R.id.txtmobno);
		btnShow = (Button) findViewById(R.id.btnShow);

		/** Select Date */
		txtDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// A fresh Calendar on each click makes the picker open on today's date, not on the
				// last date picked.
				myCalendar = Calendar.getInstance();

				new DatePickerDialog(SeachMobileReportActivity.this, date,
						myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}

		});

		/** Date Selection */
		date = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Builds a ddMMyyyy string with day and month zero-padded and monthOfYear shifted
				// up from 0-based, so dayOfMonth 7 with monthOfYear 0 gives "0701" followed by the
				// year digits.
				String strdate = String.format("%02d%02d%d", dayOfMonth,
						monthOfYear + 1, year);
				// Uses the same pattern for input and output, while the shown text below uses the
				// "dd MMMM yyyy" pattern.
				sendDate = Common.getTime(strdate, "ddMMyyyy", "ddMMyyyy");
				String strpdate = Common.getTime(strdate, "ddMMyyyy",
						"dd MMMM yyyy");
				txtDate.setText(strpdate);
				// Clears any error left by the Show button's validation.
				txtDate.setError(null);
			}
		};
		/** Click On Button */
		btnShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setAnimation(animVanish);
				// Checks the date first and then the number, and only the first failure is marked
				// and focused.
				if (txtDate.getText().toString().trim().equals("")) {
					txtDate.setError("Please select date");
					txtDate.requestFocus();
				} else if (txtMobileNo.getText().toString().trim().equals("")) {
					txtMobileNo.setError("Please enter mobile no.");
					txtMobileNo.requestFocus();
				} else {
					if (type.equalsIgnoreCase("SMS")) {
						// The SMS carries the displayed "dd MMMM yyyy" text from the field, not
						// sendDate.
						String msg = "REP " + txtDate.getText().toString() + " "
								+ txtMobileNo.getText().toString();
						Common.sendSms(SeachMobileReportActivity.this, msg);
					} else {
						if (Common.internet_status) {
							// The task reads the number and sendDate at run time, so edits made
							// before it runs are picked up.
							new DayeReportTask().execute();
						} else {
							Toast.makeText(SeachMobileReportActivity.this,
									"Internet connection is not available", Toast.LENGTH_LONG)
									.show();
						}
					}

				}
			}
		});
	}

	/**
	 * A null body, which the task returns when its request fails, shows the connection toast, and
	 * an empty array shows a toast.
	 */
	void parseJSONDayReport(String response) {
		if (response != null) {
			try {

				// Get Array from response
				JSONArray jArray = new JSONArray(response);
				if (jArray.length() == 0) {
					Toast.makeText(SeachMobileReportActivity.this,
							"Wrong responce", Toast.LENGTH_LONG).show();
				} else {
					try {
						// Seven parallel arrays, each sized to the entry count, so that index i in
						// every column describes the i-th object.
						status = new String[jArray.length()];
						strdate = new String[jArray.length()];
						operator = new String[jArray.length()];
						amount = new String[jArray.length()];
						transid = new String[jArray.length()];
						balance = new String[jArray.length()];
						mobno = new String[jArray.length()];

						// Extract data from json into the arrays
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject c = jArray.getJSONObject(i);

							status[i] = c.getString("Status");
							// The keys "Date Time" and "Previous Balance" include spaces and must
							// match the server's field names exactly.
							strdate[i] = c.getString("Date Time");
							operator[i] = c.getString("Operator");
							amount[i] = c.getString("Amount");
							transid[i] = c.getString("Sn");
							balance[i] = c.getString("Previous Balance");
							mobno[i] = c.getString("MobileNo");
							// The adapter is rebuilt on every pass, and only the one set on the
							// last pass has every slot filled.
							MessageAdapterList adapter = new MessageAdapterList(
									context, status, strdate, operator, amount,
									transid, balance, mobno);
							listview.setAdapter(adapter);

						}
					} catch (Exception e) {
						// Entries without report fields carry a status message
						listview.setAdapter(null);
						// If the first object lacks Status, the JSONException thrown here is
						// caught and logged by the outer catch.
						JSONObject object = jArray.getJSONObject(0);
						Toast.makeText(getApplicationContext(),
								object.getString("Status"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}

		} else {
			Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
		}
	}

	/** Async Task mobile number recharge status */
	public class DayeReportTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "MobileRechargeStatus.asmx/MobileNoRechargeStatus";
		/**
		 * Captured once, on the UI thread, when the task is constructed, while the request below
		 * posts sendDate instead.
		 */
		String date = String.format("%s", txtDate.getText().toString().trim());

		/**
		 * Reads 4096-byte chunks until read returns -1, decoding each chunk with the default
		 * charset and appending it.
		 */
		protected String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			StringBuffer out = new StringBuffer();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);
				if (n > 0)
					out.append(new String(b, 0, n));
			}
			return out.toString();
		}

		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Please wait..");
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Escapes spaces so the URI constructor does not throw.
			url = url.replaceAll(" ", "%20");
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost();
				httpPost.setURI(new URI(url));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The same Common header values that identify the caller in the other report
				// requests.
				httpPost.addHeader("RechargeID", Common.recharge_id);
				httpPost.addHeader("Regid", Common.regid);

				nameValuePairs.add(new BasicNameValuePair("MobileNo",
						txtMobileNo.getText().toString().trim()));
				// sendDate is set only by onDateSet, so a date must have been picked through the
				// dialog.
				nameValuePairs.add(new BasicNameValuePair("Date", sendDate
						.toString().trim()));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);
			} catch (Exception e) {
				// On failure text stays null, and the parser then shows a toast after the dialog
				// closes.
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String values) {
			// Hides rather than dismisses the dialog so it can be shown again for the next search.
			pDialog.hide();
			parseJSONDayReport(values);

		}

	}
}
