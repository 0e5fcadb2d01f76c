/*
 * Shows a login screen that checks the entered user name and password against a web service and,
 * on success, opens a screen chosen by the returned user type. When the remember checkbox is
 * ticked, the credentials and some profile fields are kept in the private "loginPrefs"
 * SharedPreferences; otherwise that store is cleared. A reset-password dialog starts two
 * background requests with the same id and mobile number. One fetches mail settings and sends a
 * mail through SendMailTask; the other fetches a status that is shown in an alert. Each request is
 * an AsyncTask that reads the whole response body as text and passes it to a parse method on the
 * UI thread, and user data is shared through static fields of Common.
 */
package com.beldalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.database.sqlhandler;
import com.beldalix.adapter.SendMailTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	sqlhandler sqlhandler;
	String txtmobNo;
	String USERNAME, PASSWORD, operatortype, name, code, fname, fpassword,
			fstatus, lapuId, key;
	String emailSubject, emailBody, fromMailId, mailPassword, toMailId,
			fromEmail, fromPassword, toEmails, sendMessage;
	/**
	 * Static, so the editor below is shared by the click handlers, the nested tasks and the parse
	 * methods; all of them write through this one editor.
	 */
	public static SharedPreferences loginPreference;
	public static SharedPreferences.Editor loginEditor;
	private Boolean saveLogin, registerKey;
	EditText Username, Password, uname, mobNo, address, password;
	/**
	 * Context used for every Toast in the parse methods and tasks.
	 */
	Context localcontext = this;
	Button Login, Clear, Reset, ForgetPassword;
	Dialog dialog;
	private CheckBox saveLoginCheckBox;
	Animation animVanish;
	/**
	 * One progress dialog is shared by LoginTask, ForgotTask and GetGmailID; each shows it in
	 * onPreExecute and hides it in onPostExecute.
	 */
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Username = (EditText) findViewById(R.id.edtuname);
		Password = (EditText) findViewById(R.id.edtpassword);
		Login = (Button) findViewById(R.id.btnlogin);
		Clear = (Button) findViewById(R.id.btnclear);
		ForgetPassword = (Button) findViewById(R.id.btnforgetpass);

		sqlhandler = new sqlhandler(this);
		saveLoginCheckBox = (CheckBox) findViewById(R.id.chklogin);
		animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_vanish);

		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.mipmap.ic_launcher));
		// Not cancelable, so it stays up until a task's onPostExecute hides it.
		pDialog.setCancelable(false);

		loginPreference = getSharedPreferences("loginPrefs",
				LoginActivity.MODE_PRIVATE);
		loginEditor = loginPreference.edit();

		// "isGCMRegister" is written as true by KeyRegisterTask after the server confirms a device
		// registration.
		saveLogin = loginPreference.getBoolean("saveLogin", false);
		registerKey = loginPreference.getBoolean("isGCMRegister", false);
		// Fields are prefilled only when a previous login was saved with the checkbox ticked.
		if (saveLogin == true) {
			Username.setText(loginPreference.getString("username", ""));
			Password.setText(loginPreference.getString("password", ""));
			saveLoginCheckBox.setChecked(true);
		}

		Login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				v.startAnimation(animVanish);
				// Trimmed, so input made only of spaces counts as empty and fails the length check
				// below.
				USERNAME = Username.getText().toString().trim();
				PASSWORD = Password.getText().toString().trim();
				// Common gets the values before validation, so it also holds empty strings when a
				// check fails.
				Common.loginId = USERNAME;
				Common.password = PASSWORD;
				
				  // The user name is checked before the password, so at most one error is shown
				  // per tap.
				  if (USERNAME.length() == 0) Username.setError(
				  "Please Enter User Name");  else if (PASSWORD.length() ==
				  0) Password.setError("Please Enter the Password"); else { 
					  // Ticked stores saveLogin, username and password. Unticked calls clear(),
					  // which wipes the whole "loginPrefs" store, including isGCMRegister and any
					  // saved profile fields.
					  if(saveLoginCheckBox.isChecked()) { loginEditor.putBoolean("saveLogin",
				  true); loginEditor.putString("username", USERNAME);
				  loginEditor.putString("password", PASSWORD);
				  loginEditor.commit(); } else { loginEditor.clear();
				  // No request is made when Common.internet_status is false; only a Toast is
				  // shown.
				  loginEditor.commit(); } if(Common.internet_status)
					  { new 
				  LoginTask().execute(); } else { Toast.makeText(LoginActivity.this,
				  "Internet connection is not available", Toast.LENGTH_LONG).show(); } 
				  }

			}

		});
		Clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.startAnimation(animVanish);
				Username.setText("");
				Password.setText("");
				Username.requestFocus();

			}
		});
		ForgetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new dialog and new listeners are built on every tap of the forget-password
				// button.
				dialog = new Dialog(LoginActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_forget);
				dialog.setTitle("Reset Password");
				dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);
				Reset = (Button) dialog.findViewById(R.id.btnreset);
				// The Clear field now points at the dialog's cancel button. The login screen's
				// clear button keeps working because its listener was attached to the button
				// object, not to the field.
				Clear = (Button) dialog.findViewById(R.id.btnCancel);
				uname = (EditText) dialog.findViewById(R.id.edtregid);
				mobNo = (EditText) dialog.findViewById(R.id.edtregismoble);

				dialog.show();
				Reset.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {

						// The connection is checked before the fields, so with no connection an
						// empty form still only shows the Toast.
						if (Common.internet_status) {

							if (uname.getText().length() == 0) {
								uname.setError("Enter Name");
								uname.requestFocus();
							} else if (mobNo.getText().length() == 0) {
								mobNo.setError("Enter Mobile No");
								mobNo.requestFocus();
							} else {
								// Both tasks read the same two dialog fields and run
								// independently; each one shows the shared pDialog and hides it
								// when it finishes.
								new GetGmailID().execute();
								new ForgotTask().execute();
							}
						} else {
							pDialog.hide();
							Toast.makeText(LoginActivity.this,
									"Internet connection is not available",
									Toast.LENGTH_LONG).show();
						}

					}
				});
				Clear.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// hide() keeps the dialog object, but the next tap on the forget-password
						// button replaces it anyway.
						dialog.hide();

					}
				});

			}
		});
	}

	/**
	 * Posts LapuId and MobileNo as a URL-encoded form to ForgotPass and passes the reply to
	 * parseJSONForgotPass.
	 */
	public class ForgotTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL + "ForgetPassword.asmx/ForgotPass";

		/**
		 * n starts at 1 so the loop runs at least once. read returns -1 at end of stream, which
		 * ends the loop. Each chunk of up to 4096 bytes becomes a String with the platform default
		 * charset.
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
			String result = null;
			// Spaces become %20 so new URI accepts the address, for example "a b" becomes "a%20b".
			url = url.replaceAll(" ", "%20");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("LapuId", uname.getText()
						.toString().trim()));
				param.add(new BasicNameValuePair("MobileNo", mobNo.getText()
						.toString().trim()));
				request.setEntity(new UrlEncodedFormEntity(param));
				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				HttpEntity respEntity = response.getEntity();
				result = getASCIIContentFromEntity(respEntity);
				android.util.Log.e("Result", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.hide();
			parseJSONForgotPass(result);
		}
	}

	/**
	 * Sends the same form as ForgotTask to GetMailId. The reply carries the mail settings that
	 * parseJSONGmailID uses to send the reset mail.
	 */
	public class GetGmailID extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL + "ForgetPassword.asmx/GetMailId";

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
			String result = null;
			url = url.replaceAll(" ", "%20");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("LapuId", uname.getText()
						.toString().trim()));
				param.add(new BasicNameValuePair("MobileNo", mobNo.getText()
						.toString().trim()));
				request.setEntity(new UrlEncodedFormEntity(param));
				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				HttpEntity respEntity = response.getEntity();
				// The response holds the sender mail password, so it is not logged
				result = getASCIIContentFromEntity(respEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.hide();
			parseJSONGmailID(result);

		}
	}

	/**
	 * Expects a JSON array of user objects. Each element overwrites the Common fields, so with
	 * several elements the last one decides the routing. A null result is reported as a missing
	 * connection, and text that is not an array, or an element missing a key, is reported as a
	 * wrong user name or password.
	 */
	void parseJSON(String result) {
		if (result != null) {
			try {
				JSONArray jArray = new JSONArray(result);
				// An empty array produces no Toast and no navigation, so the screen simply stays
				// as it is.
				if (jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						// getString throws JSONException if a key is absent. That stops the loop
						// before any routing and leads to the Toast in the outer catch.
						Common.usertype = json.getString("UserType");
						Common.name = json.getString("Name");
						Common.mobileno = json.getString("Mobile_Number");
						Common.user_name = json.getString("UserName");
						Common.recharge_id = json.getString("RechargeID");
						Common.regid = json.getString("Regid");
						Common.lapuid = json.getString("LapuId");
						Common.usertypeotomax = json.getString("userTypeOtomax");
						Common.usercode = json.getString("userCodeOtomax");
						Common.versioncode = json.getString("softwareVersion");
						Common.recentchanges = json.getString("recentchanges");
						Common.updateddate = json.getString("updateddate");
						// Decided per element from the checkbox's current state. Unticked clears
						// the store again, as the click handler already did.
						if (saveLoginCheckBox.isChecked() == true) {
							loginEditor.putString("userType",
									json.getString("UserType"));
							loginEditor.putString("Name",
									json.getString("Name"));
							loginEditor.putString("Mobile_Number",
									json.getString("Mobile_Number"));
							loginEditor.putString("UserName",
									json.getString("UserName"));
							loginEditor.putString("RechargeID",
									json.getString("RechargeID"));
							loginEditor.putString("Regid",
									json.getString("Regid"));
							loginEditor.putString("LapuId",
									json.getString("LapuId"));
							loginEditor.putBoolean("logoutStatus", true);
							loginEditor.commit();
						} else {
							loginEditor.clear();
							loginEditor.commit();
						}
					}
					try {

							if (result == null) {

								Toast.makeText(localcontext,
										"Wrong UserName & Password",
										Toast.LENGTH_LONG).show();
								Username.setText("");
								Password.setText("");
								Username.requestFocus();
							} else {
								if (Common.internet_status) {
								}

								Common.loginflag = false;
								// The comparison ignores case, so "owner" or "OWNER" opens
								// AdminActivity. Any other value falls through to the
								// wrong-credentials Toast.
								if (Common.usertype
										.equalsIgnoreCase("Owner")) {
									Intent intentaccount = new Intent(
											LoginActivity.this,
											AdminActivity.class);
									Bundle bundleaccountType = new Bundle();
									// Each destination receives the same "type" extra with value
									// "GPRS".
									bundleaccountType.putString("type", "GPRS");
									intentaccount.putExtras(bundleaccountType);
									intentaccount
											.addCategory(Intent.CATEGORY_HOME);
									intentaccount
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intentaccount);
								} else if (Common.usertype
										.equalsIgnoreCase("Distributer")) {
									Intent intentaccount = new Intent(
											LoginActivity.this,
											DistributorActivity.class);
									Bundle bundleaccountType = new Bundle();
									bundleaccountType.putString("type", "GPRS");
									intentaccount.putExtras(bundleaccountType);
									intentaccount
											.addCategory(Intent.CATEGORY_HOME);
									intentaccount
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intentaccount);
								} else if (Common.usertype
										.equalsIgnoreCase("Retailer")) {
									Intent intentaccount = new Intent(
											LoginActivity.this,
											RetailerActivity.class);
									Bundle bundleaccountType = new Bundle();
									bundleaccountType.putString("type", "GPRS");
									intentaccount.putExtras(bundleaccountType);
									intentaccount
											.addCategory(Intent.CATEGORY_HOME);
									intentaccount
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intentaccount);
								} else {
									Toast.makeText(localcontext,
											"Wrong Username or password",
											Toast.LENGTH_LONG).show();

								}
							}
						

					} catch (Exception e) {
						// Catches runtime failures from the routing block, such as starting the
						// activity, and reports them as wrong credentials.
						Toast.makeText(localcontext,
								"Wrong Username or password",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(localcontext, "Wrong Username or password",
						Toast.LENGTH_LONG).show();
				Log.e("JSONError", e.getMessage());
			}
		} else {
			Toast.makeText(localcontext, "Internet connection is not available", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Shows the "Status" of the reply in an alert. null is ignored, an empty array shows "Wrong
	 * User", and malformed JSON is only logged.
	 */
	void parseJSONForgotPass(String result) {

		if (result != null) {
			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(localcontext, "Wrong User",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						// With several elements only the last Status is kept; for example
						// [{"Status":"Sent"}] gives the message "Status : Sent".
						fstatus = json.getString("Status");

					}
					final AlertDialog.Builder SaveAlert = new AlertDialog.Builder(
							this);
					SaveAlert.setTitle("Message");
					SaveAlert.setIcon(R.mipmap.ic_launcher);

					SaveAlert
							.setMessage(String.format("Status : %s", fstatus));
					SaveAlert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Pressing OK empties both dialog fields so another reset can
									// be typed.
									uname.setText("");
									mobNo.setText("");
									uname.requestFocus();
								}

							});

					AlertDialog alert = SaveAlert.create();
					alert.show();

				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * For each element, reads the recipient list, the sender account, its password and the message
	 * text, then starts one SendMailTask with the subject "Reset Password".
	 */
	void parseJSONGmailID(String result) {
		if (result != null) {
			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(localcontext, "Wrong User",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						toMailId = json.getString("ToMail");
						fromMailId = json.getString("FromMail");
						mailPassword = json.getString("FromPass");
						sendMessage = json.getString("Message");
						try {
							fromEmail = fromMailId;
							fromPassword = mailPassword;
							toEmails = toMailId;
							List<String> toEmailList = Arrays.asList(toEmails
									.split("\\s*,\\s*"));
							emailSubject = "Reset Password";
							emailBody = sendMessage;
							// Any exception while building or starting the mail task is caught and
							// dropped, so the remaining elements are still processed.
							new SendMailTask(LoginActivity.this)
									.execute(fromEmail, fromPassword,
											toEmailList, emailSubject,
											emailBody);
						} catch (Exception e) {

						}

					}
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {

		// The default back handling already finishes this activity. The code then opens
		// StartActivity only when Common.logoutflag is set.
		super.onBackPressed();
		if (Common.logoutflag) {

			Intent intentlogin = new Intent(LoginActivity.this,
					StartActivity.class);
			startActivity(intentlogin);

		}

		finish();

	}

	/**
	 * Posts the value of the key field as DeviceId. The Regid and RechargeID headers come from
	 * Common, which parseJSON fills after a successful login.
	 */
	public class KeyRegisterTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "updateAndroidDeviceIDForGCMNotification.asmx/updateDeviceId";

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
		protected String doInBackground(Void... params) {
			String result = null;
			url = url.replaceAll(" ", "%20");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("DeviceId", key));
				request.setEntity(new UrlEncodedFormEntity(param));
				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				HttpEntity respEntity = response.getEntity();
				result = getASCIIContentFromEntity(respEntity);
				android.util.Log.e("DeviceId", key);
				android.util.Log.e("Result", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The Toast does not stop the parsing below. A null or non-JSON result throws there
			// and is caught, so nothing is stored.
			if (result == null || result.equals("")) {
				Toast.makeText(localcontext, "Wrong responce",
						Toast.LENGTH_LONG).show();
			}
			try {
				JSONArray jArray = new JSONArray(result);
				// Remember a successful device registration
				if (jArray.length() != 0
						&& jArray.getJSONObject(0).getString("Status")
								.equalsIgnoreCase("Update deviceid successfully")) {
					loginEditor.putBoolean("isGCMRegister", true);
					loginEditor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Validates the credentials with a GET whose query carries Common.IMEI and whose headers carry
	 * the user name and password. The URL is built when the task is created, so it uses the IMEI
	 * value from that moment.
	 */
	public class LoginTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL + "LoginUser.asmx/ValidateUser?IP="
				+ Common.IMEI;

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
			pDialog.setMessage("Please wait...!");
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// Spaces in the IMEI part are encoded here as well, because the whole URL is
			// processed.
			url = url.replaceAll(" ", "%20");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setHeader("userName", USERNAME);
				request.setHeader("password", PASSWORD);
				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				HttpEntity respEntity = response.getEntity();
				result = getASCIIContentFromEntity(respEntity);
				android.util.Log.e("result", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is hidden before parsing, so the Toasts and navigation happen
			// after the spinner is gone.
			pDialog.hide();
			parseJSON(result);
		}
	}

}
