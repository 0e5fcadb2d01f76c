/*
 * Shows a purchase report in two parts, a pair of totals and a list of entries, for a chosen type
 * and day range. The two spinners store their choices in purchasecode and daycode. The Show button
 * checks that a real type is picked and that Common.internet_status is set, then starts two
 * independent AsyncTasks. Each task POSTs the choices with the Common header values and hands the
 * raw body to its parser on the UI thread. TotalPurchaseTask feeds parseJSONTotal, which fills the
 * two total views. PurchaseTask feeds parseJSONDayReport, which fills the list through
 * PurchaseAdapterList.
 */
package com.beldalix.report;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldalix.Common;
import com.beldalix.R;
import com.beldalix.adapter.PurchaseAdapterList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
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

public class PurchaseReportActivity extends Activity {

	public static SharedPreferences myPreference;
	public static SharedPreferences.Editor myEditor;
	String picturePath;
	private static int RESULT_LOAD_IMAGE = 1;
	private Menu mMenu;
	String[] status, strdate, operator, amount, transid, balance, mobno;
	String[] detail, statmentid, remarks, credit, debit, hours;
	String[] retailer_id, smssent, refundstat;
	/**
	 * Written only by parseJSONTotal, and each pass of its loop overwrites them, so for an array
	 * whose entries carry debits 10 and then 20 the view ends up showing 20.
	 */
	String totalDebit, totalCredit;

	Bitmap bitmap = null;
	Bundle bundle;
	// variables declared //
	Button btnSend, btnSave, btnChange, btnAdd, btnOk, btnCancel;
	TextView txtUserName, txthelpPhnNoone, txthelpPhnNosec;
	TextView txtPhnNo, emailId;
	EditText edtname, edtamount, oldPassword, newPassword, oldMobileNumber,
			newMobileNumber, pinNo, serverNo, mobNo, receiverId, password,
			addNotification, address, txtBalance, txtNotification;
	CheckBox chkSave;
	Spinner sp_Type, sp_days;
	ArrayAdapter<String> retailerid;
	private Boolean saveNum;

	SharedPreferences shre;
	Context context = this;
	Context localcontext = this;
	String retid, type, daycode;
	Button Reset, Clear;
	/**
	 * Index 0 is a prompt that the Show button rejects, and indexes 1 to 4 are sent verbatim as
	 * the Type form field.
	 */
	String[] array_type = { "Select Type", "Debit", "Credit", "Refund","Topup" };

	TextView txtTotalDebit, txtTotalCredit;
	Animation animVanish;
	Dialog dialog;
	/**
	 * Shared by both report tasks: each shows it in onPreExecute and hides it in onPostExecute.
	 */
	ProgressDialog pDialog;
	Spinner sp_receiverId;
	ListView listview;
	/**
	 * Set on the UI thread by the type spinner and read on background threads by both tasks as the
	 * Type field.
	 */
	String purchasecode;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_purchase_report);

		animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_vanish);
		pDialog = new ProgressDialog(PurchaseReportActivity.this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.mipmap.ic_launcher));
		// Not cancelable, so back cannot dismiss the dialog while a request is running.
		pDialog.setCancelable(false);
		// The starting intent must carry extras, because getExtras() returns null otherwise and
		// this line throws.
		type = getIntent().getExtras().getString("type");

		// set the id //
		listview = (ListView) findViewById(R.id.list_lastfive);

		sp_Type = (Spinner) findViewById(R.id.sp_type);
		sp_days = (Spinner) findViewById(R.id.sp_days);
		btnChange = (Button) findViewById(R.id.btnShow);
		txtTotalDebit = (TextView) findViewById(R.id.txttotaldebit);
		txtTotalCredit = (TextView) findViewById(R.id.txttotalcredit);
		ArrayAdapter ad_type = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array_type);
		ad_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_Type.setAdapter(ad_type);
		sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also reports its initial position 0 once laid out, so purchasecode
				// starts as the prompt text, which the Show check keeps from being sent.
				purchasecode = array_type[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		/** days */
		ArrayAdapter ad_days = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Common.day_spinnername);
		ad_days.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_days.setAdapter(ad_days);
		sp_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes Common.day_spinnercode by the position shown from
				// Common.day_spinnername, so the two arrays must stay the same length and order.
				daycode = Common.day_spinnercode[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		/** On Click Listener */
		btnChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setAnimation(animVanish);
				// Rejects the prompt at position 0, while picking "Refund" at position 3, for
				// example, passes on.
				if (sp_Type.getSelectedItemPosition() < 1) {
					Toast.makeText(getApplicationContext(),
							"Please select type", Toast.LENGTH_SHORT).show();
				} else {
					if (Common.internet_status) {
						// The two requests run independently and may finish in either order, and
						// each result updates only its own views.
						new TotalPurchaseTask().execute();
						new PurchaseTask().execute();
					} else {
						Toast.makeText(PurchaseReportActivity.this,
								"Internet connection is not available", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

	}

	/**
	 * A null response, which is what a failed request returns, shows a toast. An
	 * empty array shows a toast. A parse error is only logged.
	 */
	void parseJSONTotal(String response) {
		if (response != null) {
			try {
				// Get Array from response
				JSONArray jArray = new JSONArray(response);
				if (jArray.length() == 0) {
					Toast.makeText(PurchaseReportActivity.this,
							"Wrong responce", Toast.LENGTH_LONG).show();
				} else {
					try {
						// Keep the totals of the last entry
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject c = jArray.getJSONObject(i);
							// A missing key makes getString throw, the inner catch prints the
							// trace, and the total views keep their previous text.
							this.totalDebit = c.getString("TOTAL_DEBIT");
							this.totalCredit = c.getString("TOTAL_CREDIT");
						}

						txtTotalDebit.setText(this.totalDebit);
						txtTotalCredit.setText(this.totalCredit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				// Reached when the body is not a JSON array, for example an HTML error page.
				Log.e("JSONError", e.getMessage());
			}

		} else {
			Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Unlike parseJSONTotal, a null response is passed over here with no message.
	 */
	void parseJSONDayReport(String response) {
		if (response != null) {
			try {

				// Get Array from response
				JSONArray jArray = new JSONArray(response);
				if (jArray.length() == 0) {
					Toast.makeText(PurchaseReportActivity.this,
							"Wrong responce", Toast.LENGTH_LONG).show();
				} else {
					try {
						// The arrays are sized to the entry count so that index i in every column
						// belongs to the i-th JSON object, and PurchaseAdapterList reads them as
						// parallel columns.
						strdate = new String[jArray.length()];
						remarks = new String[jArray.length()];
						credit = new String[jArray.length()];
						balance = new String[jArray.length()];
						debit = new String[jArray.length()];

						// Extract data from json into the arrays
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject c = jArray.getJSONObject(i);

							strdate[i] = c.getString("Trans_Date");
							remarks[i] = c.getString("Remarks");
							credit[i] = c.getString("Credit");
							balance[i] = c.getString("Balance");
							debit[i] = c.getString("Debit");

							// The adapter is rebuilt and set on every pass. Earlier passes still
							// see null in later slots, and the adapter set on the last pass holds
							// all rows.
							PurchaseAdapterList adapter = new PurchaseAdapterList(
									context, strdate, remarks, credit,
									balance, debit);
							listview.setAdapter(adapter);

						}
					} catch (Exception e) {
						// Entries without report fields carry a status message
						listview.setAdapter(null);
						// If the first object has no Status either, getString throws a
						// JSONException out of this catch block, and the outer catch logs it.
						JSONObject object = jArray.getJSONObject(0);
						Toast.makeText(getApplicationContext(),
								object.getString("Status"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}

		}
	}

	/** Async Task total debit and credit */
	public class TotalPurchaseTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "GprsSumCreditDebit.asmx/sumCreditDebitFund";

		/**
		 * Reads the body in 4096-byte chunks until read returns -1, with n starting at 1 so the
		 * loop runs at least once. Each chunk is decoded with the platform default charset. If
		 * each read fills its buffer, a 9000-byte body comes back as 4096, 4096 and 808 bytes,
		 * then -1.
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
			// Escapes spaces because the java.net.URI constructor rejects them with a
			// URISyntaxException.
			url = url.replaceAll(" ", "%20");
			Log.e("urlpurchase", url);
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost();
				httpPost.setURI(new URI(url));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The caller is identified by these two header values from Common, while Type goes
				// in the url-encoded form body.
				httpPost.addHeader("Regid", Common.regid);
				httpPost.addHeader("RechargeID", Common.recharge_id);

				nameValuePairs.add(new BasicNameValuePair("Type",
						purchasecode));

				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);
			} catch (Exception e) {
				// Any failure, whether URI, network or read, leaves text null, and parseJSONTotal
				// turns that into the connection toast.
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String values) {
			// hide() keeps the dialog object so the next Show click can show it again.
			pDialog.hide();
			parseJSONTotal(values);

		}

	}

	/** Async Task purchase report */
	public class PurchaseTask extends AsyncTask<Void, Void, String> {

		/**
		 * This endpoint takes DayCode as well as Type.
		 */
		String url = Common.COMMON_URL + "GprsFundTransferReport.asmx/fundTransferTopupReport";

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
			url = url.replaceAll(" ", "%20");
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost();
				httpPost.setURI(new URI(url));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				httpPost.addHeader("Regid", Common.regid);
				httpPost.addHeader("RechargeID", Common.recharge_id);

				nameValuePairs.add(new BasicNameValuePair("Type",
						purchasecode));
				// daycode comes from the day spinner's current position.
				nameValuePairs.add(new BasicNameValuePair("DayCode",
						daycode));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);
			} catch (Exception e) {
				// A failure leaves text null, and parseJSONDayReport ignores that.
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String values) {
			pDialog.hide();
			parseJSONDayReport(values);

		}

	}

}
