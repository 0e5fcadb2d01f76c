/*
 * Runs the distributor home screen: taps on its buttons either open recharge and report screens,
 * each passed the same "type" extra, or build dialogs for changing the password, transferring
 * balance, activating a user and getting help. Network work happens in AsyncTask inner classes.
 * Each posts form fields, usually with the Regid and RechargeID headers from Common, to a path
 * under Common.COMMON_URL, reads the reply as text and passes it on the UI thread to a matching
 * parseJSON method. Dialog widgets sit in shared fields that the tasks read later, so a task
 * depends on the dialog that bound them still being the current one. The balance label is
 * refreshed quietly by LoadBalCheckTask on every resume and after a transfer.
 */
package com.beldalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils.TruncateAt;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.database.sqlhandler;
import com.beldalix.adapter.DownLineAdapterList;
import com.beldalix.recharge.DTHActivity;
import com.beldalix.recharge.DatacardActivity;
import com.beldalix.recharge.MobileActivity;
import com.beldalix.recharge.PostpaidActivity;
import com.beldalix.report.DayReportActivity;
import com.beldalix.report.DownlineListActivity;
import com.beldalix.report.LastTenActivity;
import com.beldalix.report.PurchaseReportActivity;
import com.beldalix.report.SeachMobileReportActivity;
import com.beldalix.report.ViewPaymentReportActivity;
import com.beldalix.report.ViewTicketReportActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

/**
 * Expects the starting intent to carry a "type" string extra. The value "GPRS" turns on the
 * notification fetch, and every child screen receives the same value unchanged.
 */
public class DistributorActivity extends Activity {
	/**
	 * Holds the activity itself so anonymous listeners can hand it to Toast, Dialog and
	 * AlertDialog without writing DistributorActivity.this.
	 */
	Context context = this;
	Button btnMobile, btnDTH, btnDatacard, btnPostpaid, btnBalCheck,
			btnDownlineList, btnChangePassword, btnBalanceTransfer,
			btnSearchMobile, btnActivation, btnLast15Report, btnDayReport,
			btnHelp,btnAddPayment;

	/**
	 * animScale is loaded once in onCreate and played on each button tap; animVanish is loaded
	 * again each time a dialog is built.
	 */
	Animation animScale, animVanish;

	/**
	 * One shared, non-cancelable spinner. Every task except LoadBalCheckTask shows it in
	 * onPreExecute and dismisses it in onPostExecute, so overlapping tasks share it and the first
	 * one to finish hides it for all.
	 */
	ProgressDialog pDialog;

	sqlhandler sqlhandler;

	/**
	 * Parallel arrays filled by parseJSONDownlineList; index i of each array belongs to the same
	 * downline member.
	 */
	String[] id, name, mobile, balance;
	/**
	 * Copied from the starting intent's "type" extra and forwarded unchanged to every child screen
	 * that receives a bundle.
	 */
	String type;
	TextView txtUserName;
	/**
	 * Public and static, so code outside this class can write the balance label directly; in this
	 * class only parseJSONLoadBalCheck sets its text.
	 */
	public static TextView txtBalance;
	SharedPreferences shre;
	DownLineAdapterList adapter;
	ListView listview;
	
	

	String sqlname;
	String code;
	String operatortype;
	Dialog dialog;

	Button btnPurchaseReport,btnViewPaymentReport ,btnTicketReport,
			btnBalTransReport;

	/**
	 * Request code compared in onActivityResult to recognise the result coming back from the image
	 * picker.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	TextView txtPhnNo,txtPhnNo1, txtNotification, emailId;
	/**
	 * File path read from the MediaStore DATA column of the picked image, then opened as a
	 * FileInputStream.
	 */
	String picturePath;

	// ----------------- login preference -----------------------//
	public static SharedPreferences loginPreference;
	/**
	 * Both are static and opened in onCreate on "loginPrefs"; logout writes "logoutStatus" through
	 * this shared editor.
	 */
	public static Editor loginEditor;
	
	/**
	 * Source of the NotificationText form field posted by AddNotificationTask; its text is read on
	 * the background thread.
	 */
	EditText addNotification;
	
	
	

	/**
	 * Runs after onCreate on first start and on every return from a child screen, so the label
	 * picks up balance changes made elsewhere without showing the spinner.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	
		new LoadBalCheckTask().execute();
	}

	/**
	 * Binds every view, prepares the shared spinner and tap animation, reads the mode from the
	 * intent, starts the notification fetch in GPRS mode and attaches all button listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distributor);
		sqlhandler = new sqlhandler(this);
		btnMobile = (Button) findViewById(R.id.btn_mobile);
		btnDTH = (Button) findViewById(R.id.btn_dth);
		btnDatacard = (Button) findViewById(R.id.btn_datacard);
		btnPostpaid = (Button) findViewById(R.id.btn_postpaid);
		btnBalCheck = (Button) findViewById(R.id.btn_balcheck);
		btnDownlineList = (Button) findViewById(R.id.btn_downline);
		btnChangePassword = (Button) findViewById(R.id.btn_changepass);
		btnBalanceTransfer = (Button) findViewById(R.id.btn_baltransfer);
		btnSearchMobile = (Button) findViewById(R.id.btn_changemobile);
		btnActivation = (Button) findViewById(R.id.btn_activation);
		btnLast15Report = (Button) findViewById(R.id.btn_lastfifteen);
		btnDayReport = (Button) findViewById(R.id.btn_dayreport);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnAddPayment = (Button) findViewById(R.id.btn_addpayment);
		

		btnViewPaymentReport =(Button) findViewById(R.id.btn_viewpayment);
		btnPurchaseReport = (Button) findViewById(R.id.btn_purchase);
		btnTicketReport = (Button) findViewById(R.id.btn_ticket);
		btnBalTransReport = (Button) findViewById(R.id.btn_baltransferreport);

		// The scale/rotate animation played on every main-screen tap; its XML is the anim_rotate
		// resource.
		animScale = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);

		// The launcher icon is used as the indeterminate drawable, and the dialog cannot be
		// cancelled, so the user waits while a request is in flight.
		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.mipmap.ic_launcher));
		pDialog.setCancelable(false);

		txtNotification = (TextView) findViewById(R.id.txtnotification);
		// A marquee scrolls only on a selected, single-line view, so all three calls are needed to
		// make long notification text scroll.
		txtNotification.setSelected(true);
		txtNotification.setEllipsize(TruncateAt.MARQUEE);
		txtNotification.setSingleLine(true);

		// The starting intent must carry extras with a "type" string; a missing bundle or key
		// makes the equalsIgnoreCase call below throw.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");

		// --------------- login preference -----------------------//
		
		loginPreference = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		// Created once and kept for onOptionsItemSelected; values are written only when commit is
		// called there.
		loginEditor = loginPreference.edit();

		// The user name label gets the same marquee setup as the notification line so long names
		// scroll.
		txtUserName = (TextView) findViewById(R.id.name);
		txtUserName.setSelected(true);
		txtUserName.setEllipsize(TruncateAt.MARQUEE);
		txtUserName.setSingleLine(true);
		txtBalance = (TextView) findViewById(R.id.balance);
		txtBalance = (TextView) findViewById(R.id.balance);
		// Header text joins Common.lapuid and Common.name with " - " between them.
		txtUserName.setText(Common.lapuid + " - " + Common.name);

		// Only GPRS mode loads the scrolling notification; any other type leaves txtNotification
		// with whatever text the layout gives it.
		if (type.equalsIgnoreCase("GPRS")) {
			if (Common.internet_status) {
				new NotificationTask().execute();
			} else {
				// The spinner is not showing at this point, so dismiss does nothing and the toast
				// alone tells the user.
				pDialog.dismiss();
				Toast.makeText(DistributorActivity.this,
						"Internet connection is not available",
						Toast.LENGTH_LONG).show();
			}
		}
		// Each navigation listener plays animScale on the tapped view, then starts its target
		// screen with a bundle holding only "type".
		btnMobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						MobileActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnDTH.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						DTHActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnDatacard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						DatacardActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnPostpaid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						PostpaidActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		// Same pattern as the recharge buttons: report screens receive only the "type" extra.
		btnPurchaseReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						PurchaseReportActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnTicketReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						ViewTicketReportActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnBalTransReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						BalanceTransferReport.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});

		// Explicit balance check: unlike the silent refresh, BalCheckTask shows the spinner and
		// reports the result in an alert.
		btnBalCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				
				// The catch only logs, so a failure while starting the task leaves the screen
				// unchanged.
				try {
					if (Common.internet_status) {
						new BalCheckTask().execute();
					} else {
						pDialog.dismiss();
						Toast.makeText(context,
								"Internet connection is not available",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		btnDownlineList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						DownlineListActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		// Builds a new dialog on every tap and stores it and its widgets in the shared fields that
		// ChangePassTask and parseJSONChangePass read later.
		btnChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				dialog = new Dialog(DistributorActivity.this);
				// requestWindowFeature must come before setContentView, otherwise Android throws;
				// the icon drawable can only be set once the feature is requested.
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_changepassword);
				dialog.setTitle("Change Password");
				dialog.setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);
				animVanish = AnimationUtils.loadAnimation(
						DistributorActivity.this, R.anim.anim_vanish);
				oldPassword = (EditText) dialog
						.findViewById(R.id.edtOldpasswod);
				newPassword = (EditText) dialog
						.findViewById(R.id.edtNewPassword);
				btnChange = (Button) dialog.findViewById(R.id.btnChange);
				btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				dialog.show();

				btnChange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						// Both fields must be non-blank after trimming; only the first empty one
						// gets the error and focus, and no request is sent.
						if (oldPassword.getText().toString().trim()
								.equals("")) {
							oldPassword
									.setError("Please enter password");
							oldPassword.requestFocus();
						} else if (newPassword.getText().toString().trim()
								.equals("")) {
							newPassword
									.setError("Please enter password");
							newPassword.requestFocus();
						}

						else {
							if (Common.internet_status) {
								// The dialog stays open while the task runs, so the alert's OK
								// handler can clear these same fields and refocus them.
								new ChangePassTask().execute();
							} else {
								pDialog.dismiss();
								Toast.makeText(
										DistributorActivity.this,
										"Internet connection is not available",
										Toast.LENGTH_LONG).show();
							}

						}
					}
				});

				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						dialog.dismiss();
					}
				});
			}
		});
		// Starts the member-list download before building the dialog. The reply is handled on the
		// UI thread, which is busy with this handler until it ends, so by then the dialog field
		// already refers to the balance transfer dialog built below.
		btnBalanceTransfer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				if (Common.internet_status) {
					new SetDownlineListTask().execute();
				} else {
					// When offline the dialog still opens, but the member autocomplete gets no
					// suggestions.
					pDialog.hide();
					Toast.makeText(context,
							"Internet connection is not available",
							Toast.LENGTH_LONG).show();
				}
				// The new dialog overwrites the shared dialog field, which parseJSONSetDownline
				// uses to find the autocomplete view.
				dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_balance_trans);
				dialog.setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);
				dialog.setTitle("Balance Transfer");
				animVanish = AnimationUtils
						.loadAnimation(context, R.anim.anim_vanish);

				sp_receiverId = (Spinner) dialog
						.findViewById(R.id.sp_member_id);
				// The spinner is hidden, so members are normally chosen through the autocomplete;
				// its handler indexes retailer_id, which parseJSONSetDownline fills.
				sp_receiverId.setVisibility(View.GONE);
				sp_receiverId
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long rowId) {

								// Entries look like "<id> - <name>"; "1001 - Shop" splits into
								// "1001" and "Shop" and retid becomes "1001". An entry without the
								// separator is kept whole.
								retid = retailer_id[position];
								String[] values = retid.split(" - ");
								retid = values[0];

							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {

							}
						});
				mem_id = (AutoCompleteTextView) dialog
						.findViewById(R.id.edt_member_id);
				mem_id.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						// Takes the tapped suggestion itself and keeps only the id part, the
						// same way as the spinner handler above.
						retid = parent.getItemAtPosition(position).toString();
						String[] values = retid.split(" - ");
						retid = values[0];
					}
				});
				// amount, btnSend and btnCancel are shared fields; BalanceTransTask reads amount
				// on its background thread after the dialog is hidden.
				amount = (EditText) dialog.findViewById(R.id.edtamount);

				btnSend = (Button) dialog.findViewById(R.id.btnSend);
				btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

				dialog.show();

				btnSend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						// retid is set only by picking a suggestion (or spinner item); typing
						// alone does not set it, and the field keeps its value across dialogs.
						if (retid == null || retid.length() == 0) {

							Toast.makeText(context,
									"Please select Member", Toast.LENGTH_LONG).show();
							mem_id.requestFocus();
						} else if (amount.getText().toString().trim()
								.equals("")) {
							amount.setError("Please enter amount");
							amount.requestFocus();
						}

						else {
							if (Common.internet_status) {
								// Hiding rather than dismissing keeps the dialog and its views
								// alive, so the amount text is still readable when doInBackground
								// runs.
								new BalanceTransTask().execute();
							dialog.hide();	
							} else {
								pDialog.hide();
								Toast.makeText(
										context,
										"Internet connection is not available",
										Toast.LENGTH_LONG).show();
							}

						}
					}
				});

				// Closing the transfer dialog also starts a silent balance refresh.
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);	
						dialog.hide();
						 new LoadBalCheckTask().execute();
					}
				});
			}
		});

		btnSearchMobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						SeachMobileReportActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		// The payment screen is started without the "type" bundle that the other screens receive.
		btnAddPayment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instance =new Intent(DistributorActivity.this,AddPaymentActivity.class);
				startActivity(instance);
			}
		});
		
		// Activation dialog: edtname, address, mobNo and password are stored in fields that
		// SignUpTask and parseJSONSignUp use.
		btnActivation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				dialog = new Dialog(DistributorActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_signup);
				dialog.setTitle("User Activation");
				dialog.setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);

				Reset = (Button) dialog.findViewById(R.id.btnreset);
				Clear = (Button) dialog.findViewById(R.id.btnCancel);
				mobNo = (EditText) dialog.findViewById(R.id.edtmob);
				address = (EditText) dialog.findViewById(R.id.edtaddress);
				edtname = (EditText) dialog.findViewById(R.id.edtname);
				password = (EditText) dialog.findViewById(R.id.edtpin);

				dialog.show();

				Reset.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(animScale);
						// Connectivity is checked first, then name, address and mobile in that
						// order; the PIN is not checked, so a blank PIN is posted as an empty
						// string.
						if (Common.internet_status) {
							if (edtname.getText().toString().trim()
									.equalsIgnoreCase("")) {
								edtname.setError("Please Enter Name");
								edtname.requestFocus();
							} else if (address.getText().toString()
									.trim()
									.equalsIgnoreCase("")) {
								address.setError("Please Enter Address");
								address.requestFocus();
							} else if (mobNo.getText().toString().trim()
									.equalsIgnoreCase("")) {
								mobNo.setError("Please Enter Mobile NO");
								mobNo.requestFocus();
							}

							else {
								new SignUpTask().execute();
							}
						} else {
							pDialog.dismiss();
							Toast.makeText(context,
									"Internet connection is not available",
									Toast.LENGTH_LONG).show();
						}
					}

				});
				// Hiding keeps the typed values, but the next tap builds a fresh dialog anyway.
				Clear.setOnClickListener(new OnClickListener() {

					@Override
                    public void onClick(View v) {
						dialog.hide();
					}
				});

			}
		});
		btnLast15Report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						LastTenActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnViewPaymentReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						ViewPaymentReportActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnDayReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent instances = new Intent(DistributorActivity.this,
						DayReportActivity.class);
				Bundle bunlde = new Bundle();
				bunlde.putString("type", type);
				instances.putExtras(bunlde);
				startActivity(instances);
			}
		});
		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				// Help dialog: the phone and email labels carry their own tap handlers, built
				// fresh each time the dialog opens.
				dialog = new Dialog(DistributorActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_help);
				dialog.setTitle("Help");
				dialog.setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);
				animVanish = AnimationUtils.loadAnimation(
						DistributorActivity.this, R.anim.anim_vanish);

				txtPhnNo = (TextView) dialog.findViewById(R.id.txtphnno);
				emailId = (TextView) dialog.findViewById(R.id.txtemail);
			txtPhnNo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials at once and needs the CALL_PHONE permission; "+91" is put
					// in front of the trimmed label text, so the label must hold the number
					// without a country code.
					Intent in= new Intent(Intent.ACTION_CALL, Uri.parse("tel:+91"+txtPhnNo.getText().toString().trim()));
					startActivity(in);
				}
			});
				
				emailId.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens a chooser for any app that handles plain-text ACTION_SEND, filled
						// with the label's address, a subject and a body.
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailId.getText().toString() });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
						emailIntent.putExtra(Intent.EXTRA_TEXT, "body of email");
						try 
						{
							// If no app can handle the intent, startActivity throws
							// ActivityNotFoundException, and the toast below reports that instead.
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						} catch(ActivityNotFoundException ex) {
							Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The OK button only hides the help dialog; the next tap creates a new one.
				btnOk = (Button) dialog.findViewById(R.id.btnok);

				dialog.show();
				btnOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						dialog.hide();
					}
				});
			}
		});
	}

	/**
	 * runOnUiThread uses the Thread object only as a Runnable: its run method executes on the UI
	 * thread, at once when called from it, so the 2000 ms sleep happens there before
	 * LoadBalCheckTask starts.
	 */
	private void runThread() {
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					new LoadBalCheckTask().execute();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	private Menu mMenu;

	/**
	 * Both branches inflate the same menu; the GPRS branch also reads a Base64 image stored under
	 * "image_data" in the default preferences and decodes it into a bitmap.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		try {
			if (type.equalsIgnoreCase("GPRS")) {
				getMenuInflater().inflate(R.menu.main, menu);
				shre = PreferenceManager.getDefaultSharedPreferences(this);
				String previouslyEncodedImage = shre.getString("image_data",
						"");

				// Strings of 10 characters or fewer, including the "" default, count as no stored
				// image.
				if (previouslyEncodedImage.length() > 10) {
					// Base64.DEFAULT matches the encoding used when the image was saved.
					byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
					Bitmap bMapScaled = BitmapFactory.decodeByteArray(b, 0,
							b.length);
				}
			} else {
				getMenuInflater().inflate(R.menu.main, menu);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Handles the image picker's result. It turns the content Uri into a file path, decodes the
	 * file, re-encodes it as JPEG and stores it in Base64 under "image_data", where
	 * onCreateOptionsMenu reads it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			// getColumnIndex returns -1 if the provider does not supply the DATA column; the
			// cursor was moved to the first row above because it starts before it.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();

			FileInputStream fs;
			try {
				fs = new FileInputStream(picturePath);
				BufferedInputStream bs = new BufferedInputStream(fs);

				// The bitmap is decoded straight from the file stream fs.
				Bitmap mBitmap = BitmapFactory.decodeStream(fs);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 is the highest JPEG setting; Base64.DEFAULT adds line breaks, which
				// the DEFAULT decoder used when the menu is built accepts.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();
				String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

				shre = PreferenceManager.getDefaultSharedPreferences(this);
				Editor editor = shre.edit();
				editor.putString("image_data", encodedImage);
				// commit writes synchronously, so the image is stored before this method returns.
				editor.commit();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the logout item does anything; any other item id simply returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.logout) {
				if (Common.loginflag) {
					Intent instance = new Intent(DistributorActivity.this,
							LoginActivity.class);
					startActivity(instance);
					Common.logoutflag = true;
				}
				// logoutStatus is written as false whether or not the login screen was opened
				// above, and the activity then finishes.
				loginEditor.putBoolean("logoutStatus", false);
				loginEditor.commit();
				finish();
		
		}

		return true;
	}

	/**
	 * Draws any bitmap stretched onto a fixed 1000 x 1000 ARGB canvas clipped to a circle, so the
	 * corners come out transparent. The aspect ratio is not kept: a 400 x 200 source is stretched
	 * 2.5 times wide and 5 times high.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(1000, 1000, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Path path = new Path();
		// Centre (1000 - 1) / 2 = 499.5 and radius 500 place the circle on the middle of the 0 to
		// 999 pixel grid.
		float centre = (1000 - 1.0F) / 2.0F;
		float radius = 1000 / 2.0F;
		path.addCircle(centre, centre, radius, Direction.CCW);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), new Rect(0, 0, 1000, 1000), null);
		return output;
	}

	/**
	 * Shared dialog widgets; they are reassigned each time a dialog is built, so tasks read
	 * whichever dialog bound them last.
	 */
	EditText newPassword, oldPassword, pinNo, serverNo, amount, newMobileNumber,
			oldMobileNumber, receiverId;
	Button btnSend, btnOk, btnCancel,btnSave, btnChange,Reset,Clear;
	AutoCompleteTextView mem_id;
	Spinner sp_receiverId;
	/**
	 * Member id sent by BalanceTransTask, already cut down to the part before " - ".
	 */
	String retid;
	String[] retailer_id;
	/**
	 * parseJSONSetDownline declares a local variable with this same name, so the adapter it builds
	 * is not stored in this field.
	 */
	ArrayAdapter<String> retailerid;
	EditText edtname, mobNo, address,password;

	
	/**
	 * Posts MemberId (retid) and Amount (trimmed amount text) to the transfer endpoint, then hands
	 * the reply to parseJSONBalanceTrans.
	 */
	public class BalanceTransTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "BalaneTransfer.asmx/UserBalanceTransfer";

		/**
		 * Reads the whole body in 4096-byte chunks, turning each chunk into text with the platform
		 * default charset. n starts at 1 so the loop runs at least once, and it stops when read
		 * returns -1 at end of stream. Every task below has the same helper.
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
			// Spaces are percent-encoded as %20 so that new URI below does not throw
			// URISyntaxException if the base URL has a space.
			url = url.replaceAll(" ", "%20");
			// text stays null if anything below throws (bad URI, network failure, read error), and
			// the parser treats null as a failed request.
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPostRequest = new HttpPost();

				httpPostRequest.setURI(new URI(url));
				// The two headers come from Common; every task in this class except
				// NotificationTask sends them.
				httpPostRequest.addHeader("Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);

				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				// retid is read here on the background thread, so its value is the one set when
				// the request goes out.
				nameValuePair.add(new BasicNameValuePair("MemberId", retid));
			
				nameValuePair.add(new BasicNameValuePair("Amount", amount
						.getText().toString().trim()));
				
				Log.i("Balance Tran Send ", String.format("Member ID : %s, Amount : %s",retid,amount
						.getText().toString().trim()));
				
				// Encoded as an application/x-www-form-urlencoded body, for example
				// MemberId=1001&Amount=50.
				httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePair));

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		/**
		 * Runs on the UI thread; the spinner is dismissed first so the alert or toast appears on a
		 * clear screen.
		 */
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONBalanceTrans(result);
		}
	}

	/**
	 * Shared pattern of the parse methods: null means the request failed and nothing is shown (here
	 * a toast says so), an empty array gives a toast, and otherwise the last element's "Status" is
	 * shown in an alert.
	 */
	void parseJSONBalanceTrans(String result) {
		// Starts empty and is overwritten by each element's "Status" in the loop.
		String status = "";
		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Bal Trans Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					// Every element is read but only the last one's Status survives:
					// [{"Status":"A"},{"Status":"B"}] shows "B".
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						status = json.getString("Status");
					}
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Message");
					alertbox.setIcon(R.mipmap.ic_launcher);

					alertbox.setMessage("" + status);
							alertbox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {

								}
							})

					;
					AlertDialog alert = alertbox.create();
					alert.show();
					// refresh the balance after the server has had time to apply the transfer
					new Thread(new Runnable() {
						// Sleeps 20000 ms (20 s) on this new background thread, so the UI stays
						// usable while waiting.
						public void run() {
							try {
								Thread.sleep(20000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							new LoadBalCheckTask().execute();
						}
					}).start();
				}
			} catch (JSONException e) {
				// A body that is not a JSON array, such as an HTML error page, is only logged; the
				// user sees no message.
				Log.e("JSONError", e.getMessage());
			}
		} else {
			// Null only happens when doInBackground caught an exception; this message covers every
			// such failure.
			Toast.makeText(context, "Internet connection is not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts LapuId from Common to the downline endpoint; the reply becomes the suggestion list of
	 * the transfer dialog's member field.
	 */
	public class SetDownlineListTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "DownlineService.asmx/UserDownline";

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
				HttpPost httpPostRequest = new HttpPost();

				httpPostRequest.setURI(new URI(url));
				httpPostRequest.addHeader("Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);
				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				nameValuePair.add(new BasicNameValuePair("LapuId",
						Common.lapuid));

				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePair));

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONSetDownline(result);
		}
	}

	/**
	 * Builds retailer_id from each element's "MemberIdName" in order and attaches it to the member
	 * autocomplete. Position i in the adapter is index i in retailer_id, which the hidden spinner
	 * handler relies on.
	 */
	void parseJSONSetDownline(String result) {

		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Downline Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {
					// ----------setting adapter into your view----------
					retailer_id = new String[jArray.length()];

					// Array order is kept, so the server's order is the order of the suggestions.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						retailer_id[i] = json.getString("MemberIdName");

					}

					ArrayAdapter<String> retailerid = new ArrayAdapter<String>(
							this, android.R.layout.select_dialog_item,
							retailer_id);

					retailerid
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// Found through the dialog field, so the dialog must still be the balance
					// transfer dialog when this reply arrives.
					mem_id = (AutoCompleteTextView) dialog
							.findViewById(R.id.edt_member_id);
					// Suggestions appear after the first typed character; ArrayAdapter's filter
					// matches entries whose text, or a word in it, starts with what was typed, so
					// typing "10" offers "1001 - Shop".
					mem_id.setThreshold(1);
					mem_id.setAdapter(retailerid);
					// Logs the view object's toString, not the list contents.
					Log.i("Result of bal trans", mem_id.toString());
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	// ---------------------------------------------------- sign up
	// -------------------------------------------------------------------------------------------------------------------------
	public class SignUpTask extends AsyncTask<Void, Void, String> {

		/**
		 * Posts Name, Pin, MobNumber and Address from the activation dialog fields; setting the
		 * URI after the entity makes no difference because both are set before execute.
		 */
		String url = Common.COMMON_URL + "UserActivation.asmx/NewUserActivation";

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
				HttpPost httpPostRequest = new HttpPost();
				httpPostRequest.addHeader("Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);
				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				nameValuePair
						.add(new BasicNameValuePair("Name", edtname
								.getText().toString().trim()));
				// The PIN is taken from the password field, trimmed like the others.
				nameValuePair.add(new BasicNameValuePair("Pin", password
						.getText().toString().trim()));
				nameValuePair
						.add(new BasicNameValuePair("MobNumber", mobNo
								.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("Address", address
						.getText().toString().trim()));

				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePair));
				httpPostRequest.setURI(new URI(url));
				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// An empty body shows this toast; parseJSONSignUp then fails to parse "" and only
			// logs. A null result matches neither check and shows nothing.
			if ("".equals(result)) {
				Toast.makeText(context, "Activation Wrong responce",
						Toast.LENGTH_LONG).show();
			}

			parseJSONSignUp(result);

		}

	}

	// ---------------------------------------------------------add Notification
	// ---------------------------------------------

	public class AddNotificationTask extends AsyncTask<Void, Void, String> {

		/**
		 * Posts NotificationText from addNotification and, once the reply is handled, reloads the
		 * scrolling notification.
		 */
		String url = Common.COMMON_URL + "AddNotification.asmx/addNotication";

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
				HttpPost httpPostRequest = new HttpPost();
				httpPostRequest.addHeader("Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);
				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				nameValuePair.add(new BasicNameValuePair("NotificationText",
						addNotification.getText().toString().trim()));
				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePair));
				httpPostRequest.setURI(new URI(url));
				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			parseJSONAddNotification(result);
			// The reload starts whatever the add returned, so the marquee is read again from the
			// server either way.
			new NotificationTask().execute();
		}

	}

	// ---------------------------------------------------------Change Mobile
	// Number---------------------------------------------

	public class ChangeMobTask extends AsyncTask<Void, Void, String> {

		/**
		 * Posts OldMobileNO and NewMobileNo from the oldMobileNumber and newMobileNumber fields;
		 * the reply goes to parseJSONChangeMob.
		 */
		String url = Common.COMMON_URL
				+ "ChangeMobileNo.asmx/ChnageMobileNo";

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
				HttpPost httpPostRequest = new HttpPost();
				httpPostRequest.addHeader(
						"Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);
				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				nameValuePair.add(new BasicNameValuePair("OldMobileNO",
						oldMobileNumber.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("NewMobileNo",
						newMobileNumber.getText().toString().trim()));

				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePair));
				httpPostRequest.setURI(new URI(url));
				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			parseJSONChangeMob(result);
		}
	}

	// ---------------------------------------------------------Change
	// Password---------------------------------------------

	public class ChangePassTask extends AsyncTask<Void, Void, String> {

		/**
		 * Posts LoginId from Common.loginId together with oldpass and newpass taken from the
		 * change-password dialog.
		 */
		String url = Common.COMMON_URL
				+ "ChangePassword.asmx/ChangePassWord";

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
				HttpPost httpPostRequest = new HttpPost();

				httpPostRequest.setURI(new URI(url));
				httpPostRequest.addHeader(
						"Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);
				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				// The login id comes from Common, not from the dialog, so only the two password
				// fields are user input.
				nameValuePair.add(new BasicNameValuePair("LoginId",
						Common.loginId));
				nameValuePair.add(new BasicNameValuePair("oldpass",
						oldPassword.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("newpass",
						newPassword.getText().toString().trim()));

				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePair));

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONChangePass(result);
		}
	}

	/**
	 * Same request as SetDownlineListTask, but the reply goes to parseJSONDownlineList, which
	 * fills the list view instead of the autocomplete.
	 */
	public class DownlineListTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "DownlineService.asmx/UserDownline";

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
				HttpPost httpPostRequest = new HttpPost();

				httpPostRequest.setURI(new URI(url));
				httpPostRequest.addHeader(
						"Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);

				// Post Data//
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				nameValuePair.add(new BasicNameValuePair("LapuId",
						Common.lapuid));

				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePair));

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			parseJSONDownlineList(result);
		}
	}

	/**
	 * Sends only the two session headers and an empty POST body to the balance endpoint; the reply
	 * is shown in an alert.
	 */
	public class BalCheckTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "LoginUser.asmx/GetBalance";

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
			// The full request URL is written to the error log on every call.
			Log.e("url", url);
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPostRequest = new HttpPost();
				httpPostRequest.setURI(new URI(url));
				httpPostRequest.addHeader(
						"Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			parseJSONBalCheck(result);
		}
	}

	/**
	 * Posts to the show-notification endpoint with neither headers nor form fields.
	 */
	public class NotificationTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "AddNotification.asmx/ShowNotification";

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
				HttpPost httpPostRequest = new HttpPost();
				httpPostRequest.setURI(new URI(url));

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			parseJSONNotification(result);
		}
	}

	boolean flag = true;

	/**
	 * Same request as BalCheckTask, but with no spinner (onPreExecute is empty) and the reply
	 * written straight to the label, so it can run on every resume without interrupting the user.
	 */
	public class LoadBalCheckTask extends AsyncTask<Void, Void, String> {

		String url = Common.COMMON_URL + "LoginUser.asmx/GetBalance";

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
		}

		@Override
		protected String doInBackground(Void... params) {
			url = url.replaceAll(" ", "%20");
			Log.e("url", url);
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPostRequest = new HttpPost();
				httpPostRequest.setURI(new URI(url));
				httpPostRequest.addHeader(
						"Regid", Common.regid);
				httpPostRequest.addHeader("RechargeID",
						Common.recharge_id);

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			parseJSONLoadBalCheck(result);
		}
	}

	/**
	 * Formats each element's Status as a number with two decimals; the last element wins and is
	 * written to the label.
	 */
	void parseJSONLoadBalCheck(String result) {

		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Balance Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					String status = "";
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						// Status is expected to be numeric text here; a message string is caught
						// below and leaves the label as it was.
						float f = Float.parseFloat(json.getString("Status"));
						// "1234.5" becomes "1234.50"; the format uses the default locale, so the
						// decimal separator follows the device settings.
						status = String.format("%.02f", f);
					}
					// Reached only if every element parsed, so one bad element leaves the label as
					// it was.
					txtBalance.setText(status);
				}
			} catch (JSONException | NumberFormatException e) {
				Log.e("JSONError", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the raw Status text, not reformatted: "1234.5" appears as "Your balance is 1234.5"
	 * even though the label would show 1234.50.
	 */
	void parseJSONBalCheck(String result) {

		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Get Balance Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					String status = "";
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						status = json.getString("Status");
					}
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Message");
					alertbox.setIcon(R.mipmap.ic_launcher);

					// An empty Status string gives "Your balance is " with nothing after it.
					alertbox.setMessage("Your balance is " +status);
					alertbox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {

								}
							});
					AlertDialog alert = alertbox.create();
					alert.show();
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the shared parse pattern, except that a null result shows nothing here.
	 */
	void parseJSONAddNotification(String result) {
		String status = "";
		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Add new Notification wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						status = json.getString("Status");
					}
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Message");
					alertbox.setIcon(R.mipmap.ic_launcher);

					alertbox.setMessage("" + status);
					alertbox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {

								}
							})

					;
					AlertDialog alert = alertbox.create();
					alert.show();

				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	/**
	 * Reads the lowercase key "message", unlike the "Status" key used by the other parsers.
	 */
	void parseJSONNotification(String result) {

		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Add Notification Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						// Each element replaces the text, so the last element's message is the one
						// left scrolling.
						txtNotification.setText(json.getString("message"));
					}

				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	void parseJSONChangeMob(String result) {
		String status = "";
		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Change Mob Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						status = json.getString("Status");
					}
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Message");
					alertbox.setIcon(R.mipmap.ic_launcher);

					alertbox.setMessage("" + status);
					alertbox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// OK clears both number fields and focuses the new-number
									// field for another try.
									newMobileNumber.setText("");
									oldMobileNumber.setText("");
									newMobileNumber.requestFocus();
								}
							})

					;
					AlertDialog alert = alertbox.create();
					alert.show();

				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	void parseJSONChangePass(String result) {
		String status = "";
		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Change pass Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						status = json.getString("Status");
					}
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Message");
					alertbox.setIcon(R.mipmap.ic_launcher);

					alertbox.setMessage("" + status);
					alertbox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// OK clears both password fields in the still-open dialog and
									// puts focus back on the old password.
									newPassword.setText("");
									oldPassword.setText("");
									oldPassword.requestFocus();
								}
							})

					;
					AlertDialog alert = alertbox.create();
					alert.show();

				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	void parseJSONSignUp(String result) {

		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Activation Wrong User",
							Toast.LENGTH_LONG).show();

				} else {

					// Starts null but is always replaced, since this branch runs only for a
					// non-empty array.
					String status = null;
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						status = json.getString("Status");
					}

					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Message");
					alertbox.setIcon(R.mipmap.ic_launcher);

					// Shown as "Status : " followed by the last element's Status text.
					alertbox.setMessage(String.format("Status : %s", status));
					alertbox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {

									// OK resets all four activation fields and focuses the name so
									// another user can be entered.
									edtname.setText("");
									mobNo.setText("");
									address.setText("");
									password.setText("");
									edtname.requestFocus();
								}
							});
					AlertDialog alert = alertbox.create();
					alert.show();
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	void parseJSONDownlineList(String result) {

		if (result != null) {

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {

					Toast.makeText(context, "Downlne list Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {
					// ----------setting adapter into your view----------

					id = new String[jArray.length()];
					name = new String[jArray.length()];
					mobile = new String[jArray.length()];
					balance = new String[jArray.length()];

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						// The keys "Member ID" and "Member Name" contain spaces, unlike "MobileNo"
						// and "Balance".
						id[i] = json.getString("Member ID");
						name[i] = json.getString("Member Name");
						mobile[i] = json.getString("MobileNo");
						balance[i] = json.getString("Balance");
					}

					// Built with the application context from the four parallel arrays, all of the
					// same length.
					adapter = new DownLineAdapterList(getApplicationContext(),
							id, name, mobile, balance);
					listview.setAdapter(adapter);
				}
			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		flag = false;
		// onDestroy runs on the UI thread, so this interrupts the UI thread, not the 20-second
		// refresh thread or any running AsyncTask.
		Thread.currentThread().interrupt();
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so this screen stays
		// alive and onResume refreshes the balance on return.
		moveTaskToBack(true);
	}
}
