/*
 * Serves as the signed-in user's home screen. It shows the user's name and balance, opens the
 * recharge and report screens, and runs the change-password and help dialogs. Server work is done
 * by inner AsyncTasks that each POST to a path under Common.COMMON_URL on a background thread,
 * read the whole response as text, and pass it on the UI thread to a matching parseJSON method
 * that expects a JSON array of objects and reads named keys from each. Every task returns null
 * when its request throws; the parse methods then show nothing, except parseJSONChangePass, which
 * shows a toast. The tasks share one non-cancelable ProgressDialog and read EditText fields
 * directly, so those fields must refer to live views before a task is executed.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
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
import android.widget.ArrayAdapter;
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
 * Expects to be started with extras holding a "type" string; onCreate reads it through
 * getExtras(), so an Intent with no extras at all fails there before any view is wired.
 */
public class RetailerActivity extends Activity {

	/**
	 * btnChange and btnCancel are looked up again each time the change-password dialog is built,
	 * and btnOk each time the help dialog is built, so they always refer to the newest dialog's
	 * views.
	 */
	Button btnMobile, btnDTH, btnDatacard, btnPostpaid, btnBalCheck,
			btnPurchaseReport, btnTicketReport, btnBalTransReport,
			btnAddPayment, btnViewPaymentReport, btnChangePassword,
			btnSearchMobile, btnLast15Report, btnDayReport, btnHelp, btnOk,
			btnChange, btnCancel, btnSend, Clear, Reset, btnSave, btnAdd;

	/**
	 * These are read by the AsyncTasks on their background threads. oldPassword and newPassword
	 * are rebound each time the change-password dialog opens, so ChangePassTask reads whichever
	 * dialog was opened last.
	 */
	EditText edtname, mobNo, address, password, serverNo, oldPassword,
			newPassword, oldMobileNumber, newMobileNumber, receiverId, amount,
			pinNo, addNotification;
	/**
	 * Filled by parseJSONSetDownline with one "ID - Name" entry per downline member; it must refer
	 * to a view before that method runs.
	 */
	Spinner sp_receiverId;

	sqlhandler sqlhandler;

	/**
	 * Request code that onActivityResult compares against, so that only results from the image
	 * pick are handled there.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Absolute file path of the picked image, read from the MediaStore DATA column in
	 * onActivityResult.
	 */
	String picturePath;

	TextView txtUserName, txtNotification, emailId, txtPhnNo,
			txtPhnNo1;
	/**
	 * Static, so it holds the balance view of the most recently created instance of this activity;
	 * parseJSONLoadBalCheck writes the formatted balance into it.
	 */
	public static TextView txtBalance;
	/**
	 * Value of the "type" extra. "GPRS" (compared ignoring case) turns on the notification fetch,
	 * and the value is passed on to most child screens.
	 */
	String type;
	/**
	 * Shared by the change-password and help dialogs; each button click builds a new Dialog and
	 * overwrites this reference.
	 */
	Dialog dialog;
	Animation animScale, animVanish;
	/**
	 * Backed by the private "loginPrefs" file; the logout menu item writes logoutStatus through
	 * the shared editor.
	 */
	public static SharedPreferences loginPreference;
	public static SharedPreferences.Editor loginEditor;
	/**
	 * The four arrays id, name, mobile and balance are index-aligned: entry i of each comes from
	 * element i of the downline JSON array.
	 */
	String[] retailer_id, id, name, mobile, balance;
	ArrayAdapter<String> retailerid;

	ListView listview;
	/**
	 * Sent as the MemberId form field by BalanceTransTask.
	 */
	String retid, code, operatortype, sqlname;

	DownLineAdapterList adapter;
	/**
	 * Safe as a field initializer because an Activity is itself a Context; used for toasts from
	 * the parse methods.
	 */
	Context context = this;
	/**
	 * Starts true and is cleared in onDestroy.
	 */
	boolean flag = true;

	/**
	 * One dialog shared by every task that shows progress. Each task shows it in onPreExecute and
	 * dismisses it in onPostExecute, so when two such tasks overlap the first one to finish hides
	 * it.
	 */
	ProgressDialog pDialog;

	/**
	 * Runs on first start and on every return to the foreground, so the balance label is refreshed
	 * after each child screen closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// LoadBalCheckTask shows no progress dialog, so this refresh happens without blocking the
		// screen.
		new LoadBalCheckTask().execute();

	}

	/**
	 * Binds the views, configures the shared progress dialog, reads the launch type and wires
	 * every button; the GPRS notification fetch is the only network call started here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retailer);
		sqlhandler = new sqlhandler(RetailerActivity.this);

		btnMobile = (Button) findViewById(R.id.btn_mobile);
		btnDTH = (Button) findViewById(R.id.btn_dth);
		btnDatacard = (Button) findViewById(R.id.btn_datacard);
		btnPostpaid = (Button) findViewById(R.id.btn_postpaid);
		btnBalCheck = (Button) findViewById(R.id.btn_balcheck);
		btnChangePassword = (Button) findViewById(R.id.btn_changepass);
		btnSearchMobile = (Button) findViewById(R.id.btn_changemobile);
		btnLast15Report = (Button) findViewById(R.id.btn_lastfifteen);
		btnDayReport = (Button) findViewById(R.id.btn_dayreport);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnAddPayment = (Button) findViewById(R.id.btn_addpayment);
		btnViewPaymentReport = (Button) findViewById(R.id.btn_viewpayment);
		btnPurchaseReport = (Button) findViewById(R.id.btn_purchase);
		btnTicketReport = (Button) findViewById(R.id.btn_ticket);
		btnBalTransReport = (Button) findViewById(R.id.btn_baltransferreport);

		// The same rotate animation is played on each main button before its action.
		animScale = AnimationUtils.loadAnimation(RetailerActivity.this,
				R.anim.anim_rotate);

		// Indeterminate with the launcher icon as its drawable; setCancelable(false) means the
		// back key cannot close it, so only a task's onPostExecute hides it.
		pDialog = new ProgressDialog(RetailerActivity.this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(this.getResources().getDrawable(
				R.mipmap.ic_launcher));
		pDialog.setCancelable(false);

		// A marquee only scrolls while the TextView is selected and single-line, which is why all
		// three calls are made.
		txtNotification = (TextView) findViewById(R.id.txtnotification);
		txtNotification.setSelected(true);
		txtNotification.setEllipsize(TruncateAt.MARQUEE);
		txtNotification.setSingleLine(true);

		type = getIntent().getExtras().getString("type");

		// The editor is kept in a static field so the logout handler can commit through it later.
		loginPreference = getSharedPreferences("loginPrefs",
				MODE_PRIVATE);
		loginEditor = loginPreference.edit();

		txtUserName = (TextView) findViewById(R.id.name);
		txtBalance = (TextView) findViewById(R.id.balance);
		// Shows Common.lapuid and Common.name joined by " - ".
		txtUserName.setText(Common.lapuid + " - " + Common.name);
		txtUserName.setSelected(true);
		txtUserName.setEllipsize(TruncateAt.MARQUEE);
		txtUserName.setSingleLine(true);

		txtBalance = (TextView) findViewById(R.id.balance);

		txtUserName.setEllipsize(TruncateAt.MARQUEE);
		txtUserName.setSingleLine(true);
		// Common.internet_status is a stored flag, not a live connectivity check; it decides
		// whether the notification request is attempted.
		if (type.equalsIgnoreCase("GPRS")) {
			if (Common.internet_status) {
				new NotificationTask().execute();
			} else {
				// pDialog has not been shown yet at this point, so this dismiss has nothing
				// visible to close.
				pDialog.dismiss();
				Toast.makeText(RetailerActivity.this,
						"Internet connection is not available",
						Toast.LENGTH_LONG).show();
			}

		}

		// Each navigation button below plays the rotate animation and starts its screen with the
		// same "type" extra in a Bundle; the add-payment button is the one that starts its screen
		// without it.
		btnMobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this, MobileActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnDTH.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this, DTHActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnDatacard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						DatacardActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnPostpaid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						PostpaidActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnPurchaseReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						PurchaseReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnTicketReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						ViewTicketReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnBalTransReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						BalanceTransferReport.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		// Starts BalCheckTask, which shows the raw balance in an alert, unlike the silent refresh
		// started from onResume.
		btnBalCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				try {

					if (Common.internet_status) {
						new RetailerActivity.BalCheckTask().execute();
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

		// Builds a new change-password dialog on every click, so the fields start empty each time.
		btnChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				dialog = new Dialog(RetailerActivity.this);
				// requestWindowFeature must be called before setContentView, and the left icon can
				// only be set once that feature is requested.
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_changepassword);
				dialog.setTitle("Change Password");
				dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);
				animVanish = AnimationUtils.loadAnimation(
						RetailerActivity.this, R.anim.anim_vanish);
				oldPassword = (EditText) dialog
						.findViewById(R.id.edtOldpasswod);
				newPassword = (EditText) dialog
						.findViewById(R.id.edtNewPassword);

				btnChange = (Button) dialog.findViewById(R.id.btnChange);
				btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

				dialog.show();
				// Validates in order: an empty old password (after trimming) stops first, then an
				// empty new password; only when both are present does it start ChangePassTask,
				// which reads these same two fields.
				btnChange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						if (oldPassword.getText().toString().trim().equals("")) {
							oldPassword.setError("Please enter password");
							oldPassword.requestFocus();
						} else if (newPassword.getText().toString().trim()
								.equals("")) {
							newPassword.setError("Please enter password");
							newPassword.requestFocus();
						} else {
							if (Common.internet_status) {
								new ChangePassTask().execute();
							} else {
								pDialog.dismiss();
								Toast.makeText(
										RetailerActivity.this,
										"Internet connection is not available",
										Toast.LENGTH_LONG).show();
							}

						}

					}
				});

				// Closes the dialog without sending anything; the field values are dropped with
				// it.
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						dialog.dismiss();
					}
				});
			}
		});

		btnSearchMobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						SeachMobileReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnAddPayment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this, AddPaymentActivity.class);
				startActivity(i);
			}
		});

		btnLast15Report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this, LastTenActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnViewPaymentReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent i = new Intent(RetailerActivity.this,
						ViewPaymentReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		btnDayReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);

				Intent i = new Intent(RetailerActivity.this,
						DayReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", type);
				i.putExtras(b);
				startActivity(i);
			}
		});

		// Builds a new help dialog on every click with clickable phone and email labels.
		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				dialog = new Dialog(RetailerActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_help);
				dialog.setTitle("Help");
				dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
						R.mipmap.ic_launcher);
				animVanish = AnimationUtils.loadAnimation(
						RetailerActivity.this, R.anim.anim_vanish);
				emailId = (TextView) dialog.findViewById(R.id.txtemail);
				txtPhnNo = (TextView) dialog.findViewById(R.id.txtphnno);

				// Puts "+91" in front of the trimmed label text and uses ACTION_CALL, which dials
				// directly rather than opening the dialer and needs the CALL_PHONE permission.
				txtPhnNo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:+91"
								+ txtPhnNo.getText().toString().trim()));
						startActivity(callIntent);
					}
				});

				// ACTION_SEND with "text/plain" is wrapped in a chooser; when no app can handle
				// it, startActivity throws ActivityNotFoundException and a toast is shown instead.
				emailId.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);

						emailIntent.setType("text/plain");
						emailIntent
								.putExtra(android.content.Intent.EXTRA_EMAIL,
										new String[] { emailId.getText().toString() });
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								"subject of email");
						emailIntent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"body of email");
						try {
							startActivity(Intent.createChooser(emailIntent,
									"Send mail..."));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(context,
									"There are no email clients installed.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				btnOk = (Button) dialog.findViewById(R.id.btnok);
				dialog.show();
				// hide() keeps the dialog object; the next Help click builds a fresh one anyway.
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
	 * A Thread object is passed as a plain Runnable, so runOnUiThread executes its run() on the UI
	 * thread; the 2000 ms sleep therefore runs there before LoadBalCheckTask is started.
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

	/**
	 * Holds the menu passed to onCreateOptionsMenu.
	 */
	private Menu mMenu;
	/**
	 * Default shared preferences, where the picked image is kept as Base64 text under
	 * "image_data".
	 */
	SharedPreferences shre;

	/**
	 * Both branches inflate the same menu resource. In GPRS mode it also reads the stored image;
	 * returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		try {
			if (type.equalsIgnoreCase("GPRS")) {
				getMenuInflater().inflate(R.menu.main, menu);
				shre = PreferenceManager.getDefaultSharedPreferences(this);
				String previouslyEncodedImage = shre.getString("image_data", "");
				// The stored default is the empty string, so the length check skips decoding when
				// no image has been saved.
				if (previouslyEncodedImage.length() > 10) {
					byte[] bitmapdata = Base64.decode(previouslyEncodedImage,
							Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata,
							0, bitmapdata.length);
				}
			} else {
				getMenuInflater().inflate(R.menu.main, menu);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Handles the image-pick result: resolves the picked content URI to a file path, decodes the
	 * file, re-encodes it as JPEG at quality 100 and stores it as Base64 under "image_data", the
	 * key onCreateOptionsMenu reads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The data check matters because a cancelled or failed pick can deliver no Intent.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();

			// code to save image on sharedpreferences

			try {
				FileInputStream fs = new FileInputStream(picturePath);
				BufferedInputStream bs = new BufferedInputStream(fs);
				// The bitmap is decoded straight from the FileInputStream.
				Bitmap original = BitmapFactory.decodeStream(fs);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				original.compress(CompressFormat.JPEG, 100, baos);
				String encodedImage = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				shre = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = shre.edit();
				editor.putString("image_data", encodedImage);
				editor.commit();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Logout: when Common.loginflag is set it opens LoginActivity and raises Common.logoutflag; in
	 * every case it commits logoutStatus as false and finishes this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.logout) {
			if (Common.loginflag) {
				Intent i = new Intent(RetailerActivity.this, LoginActivity.class);
				startActivity(i);
				Common.logoutflag = true;
			}
			loginEditor.putBoolean("logoutStatus", false);
			loginEditor.commit();
			finish();
		}
		return true;
	}

	// Draws the bitmap scaled into a 1000x1000 image clipped to a circle.
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(1000, 1000, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int x = 1000;
		int y = 1000;
		Path path = new Path();
		// For a 1000 by 1000 output the centre is (499.5, 499.5) and the radius 500, so the circle
		// touches all four edges of the pixel grid.
		float cx = (x - 1) / 2.0f;
		float cy = (y - 1) / 2.0f;
		float radius = Math.min(x, y) / 2.0f;
		path.addCircle(cx, cy, radius, Path.Direction.CCW);
		canvas.clipPath(path);
		// The source rectangle is the whole input, so aspect ratio is not kept: a 2000 by 1000
		// input is squeezed by half horizontally and stretched by 1 vertically to fill the square.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), new Rect(0, 0, 1000, 1000), null);

		return output;
	}

	/**
	 * Clears flag when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		Thread.currentThread().interrupt();
	}

	/**
	 * Sends the whole task to the background instead of finishing, so Back never closes this
	 * screen; the logout menu item is what calls finish().
	 */
	@Override
	public void onBackPressed() {
		this.moveTaskToBack(true);
	}

	/**
	 * Posts the old and new mobile numbers from oldMobileNumber and newMobileNumber; both fields
	 * must refer to views before execute().
	 */
	public class ChangeMobTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "ChangeMobileNo.asmx/ChnageMobileNo";

		/**
		 * n starts at 1 so the loop runs at least once; read returns -1 at end of stream, which
		 * ends it. Each chunk of up to 4096 bytes is turned into text with the platform default
		 * charset and appended.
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

		/**
		 * Runs on the UI thread before doInBackground, so the shared dialog is visible while the
		 * request is in flight.
		 */
		protected void onPreExecute() {
			pDialog.setMessage("Please wait..");
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// new URI rejects raw spaces with a URISyntaxException, so spaces in the base URL are
			// percent-encoded first.
			url = url.replaceAll(" ", "%20");

			// Stays null if anything in the try block throws, including a failed read or an
			// unbound EditText; the parse method treats null as nothing to show.
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				// The two headers carry Common.regid and Common.recharge_id on every request sent
				// by these tasks except NotificationTask.
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("OldMobileNO", oldMobileNumber
						.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("NewMobileNo", newMobileNumber
						.getText().toString().trim()));
				// Sends the pairs as an application/x-www-form-urlencoded body.
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		/**
		 * Runs on the UI thread, so the dialog is dismissed and the alert built without extra
		 * thread hops.
		 */
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONChangeMob(result);
		}
	}

	/**
	 * Expects a JSON array. The loop keeps only the last element's "Status", so
	 * [{"Status":"A"},{"Status":"B"}] shows "B"; an empty array gives a toast, and a missing key
	 * or non-array text is logged as a JSONException with nothing shown.
	 */
	void parseJSONChangeMob(String result) {
		if (result != null) {
			String status = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Change Mob Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						status = json_data.getString("Status");
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Message");
					dialog.setIcon(R.mipmap.ic_launcher);
					dialog.setMessage("" + status);
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clears both number fields once the user acknowledges the
									// message, ready for a new entry.
									newMobileNumber.setText("");
									oldMobileNumber.setText("");
									newMobileNumber.requestFocus();
								}
							});
					dialog.create();
					dialog.show();
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	/**
	 * Posts Common.loginId with the trimmed old and new passwords read from the change-password
	 * dialog's fields.
	 */
	public class ChangePassTask extends AsyncTask<Void, Void, String> {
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
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("LoginId", Common.loginId));
				nameValuePair.add(new BasicNameValuePair("oldpass", oldPassword.getText()
						.toString().trim()));

				nameValuePair.add(new BasicNameValuePair("newpass", newPassword.getText()
						.toString().trim()));
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONChangePass(result);
		}
	}

	/**
	 * Same parsing as parseJSONChangeMob, but a null result shows the internet toast, and OK
	 * clears both password fields and moves focus to the old one.
	 */
	void parseJSONChangePass(String result) {
		if (result != null) {
			String status = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Change Pass Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						status = json_data.getString("Status");
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Message");
					dialog.setIcon(R.mipmap.ic_launcher);
					dialog.setMessage("" + status);
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									newPassword.setText("");
									oldPassword.setText("");
									oldPassword.requestFocus();
								}
							});
					dialog.create();
					dialog.show();
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		} else {
			Toast.makeText(context, "Internet connection is not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same array parsing as the other status handlers; the OK button only closes the alert and
	 * leaves every field as it was.
	 */
	void parseJSONBalanceTrans(String result) {
		if (result != null) {
			String status = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Bal Trans Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						status = json_data.getString("Status");
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Message");
					dialog.setIcon(R.mipmap.ic_launcher);
					dialog.setMessage("" + status);
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
					dialog.create();
					dialog.show();
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	/**
	 * Posts retid as MemberId plus the trimmed amount and pin fields; retid and both EditTexts
	 * must be set before execute().
	 */
	public class BalanceTransTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "BalaneTransfer.asmx/UserBalanceTransfer";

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
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("MemberId", retid));
				nameValuePair.add(new BasicNameValuePair("Amount", amount.getText()
						.toString().trim()));
				nameValuePair.add(new BasicNameValuePair("Pin", pinNo.getText()
						.toString().trim()));
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONBalanceTrans(result);
		}
	}

	/**
	 * Builds four parallel arrays, each as long as the JSON array, from the keys "Member ID",
	 * "Member Name", "MobileNo" and "Balance", and hands them to a new DownLineAdapterList on
	 * listview, which must already refer to a view.
	 */
	void parseJSONDownlineList(String result) {
		if (result != null) {
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Downline List Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					// The arrays are replaced on every successful call, so the list always shows
					// only the latest response.
					id = new String[jArray.length()];
					name = new String[jArray.length()];
					mobile = new String[jArray.length()];
					balance = new String[jArray.length()];
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);

						id[i] = json_data.getString("Member ID");
						name[i] = json_data.getString("Member Name");
						mobile[i] = json_data.getString("MobileNo");
						balance[i] = json_data.getString("Balance");
					}
					adapter = new DownLineAdapterList(getApplicationContext(),
							id, name, mobile, balance);
					listview.setAdapter(adapter);

				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	/**
	 * Posts Common.lapuid as LapuId and feeds the response to parseJSONDownlineList behind the
	 * progress dialog.
	 */
	public class DownlineListTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "DownlineService.asmx/UserDownline";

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
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("LapuId", Common.lapuid));
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONDownlineList(result);
		}
	}

	/**
	 * Sends a POST with no headers and no body; the reply is handed to parseJSONNotification.
	 */
	public class NotificationTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "AddNotification.asmx/ShowNotification";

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
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONNotification(result);
		}
	}

	/**
	 * setText runs for each element, so the marquee ends up showing the "message" of the last
	 * element; an empty array gives a toast and leaves the text as it was.
	 */
	void parseJSONNotification(String result) {
		if (result != null) {
			String messageString = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Show Notification Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						messageString = json_data.getString("message");
						txtNotification.setText(messageString);
					}
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	/**
	 * Posts the trimmed text of addNotification as NotificationText; that field must refer to a
	 * view before execute().
	 */
	public class AddNotificationTask extends AsyncTask<Void, Void, String> {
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
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("NotificationText",
						addNotification.getText().toString().trim()));
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONAddNotification(result);
			// Starts NotificationTask straight after parsing so the marquee shows the updated
			// notice; that task shows the progress dialog again.
			new NotificationTask().execute();
		}
	}

	void parseJSONAddNotification(String result) {
		if (result != null) {
			String status = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Add notification Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						status = json_data.getString("Status");
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Message");
					dialog.setIcon(R.mipmap.ic_launcher);
					dialog.setMessage("" + status);
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					dialog.create();
					dialog.show();
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

	/**
	 * Same GetBalance request as BalCheckTask, but onPreExecute is empty, so no progress dialog
	 * appears; its result goes to the header label.
	 */
	public class LoadBalCheckTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "LoginUser.asmx/GetBalance";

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

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			url = url.replaceAll(" ", "%20");
			Log.e("url", url);
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			parseJSONLoadBalCheck(result);
		}
	}

	/**
	 * Parses the GetBalance reply into txtBalance. An empty array gives a toast, and a null result
	 * or unparsable text leaves the label unchanged.
	 */
	void parseJSONLoadBalCheck(String result) {
		if (result != null) {
			String balanceString = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Check Balance Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					// Each element is formatted in turn, so the label gets the last element's
					// value.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						balanceString = json_data.getString("Status");
						// Status must hold numeric text. The value is shown with two decimals,
						// e.g. "1234.5" becomes "1234.50". Float.parseFloat throws
						// NumberFormatException for any other text, which is caught below and
						// leaves the label as it was. String.format uses the default locale, so
						// the decimal separator follows the device settings.
						balanceString = String.format("%.02f",Float.parseFloat(balanceString));
					}
					// Written once after the loop, so a NumberFormatException on any element skips
					// this and keeps the old label.
					txtBalance.setText(balanceString);
				}

			} catch (JSONException | NumberFormatException e) {
				Log.e("JSONError", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same endpoint and headers as LoadBalCheckTask, shown behind the progress dialog; the result
	 * is displayed in an alert by parseJSONBalCheck.
	 */
	public class BalCheckTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "LoginUser.asmx/GetBalance";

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

		protected void onPreExecute() {
			pDialog.setMessage("Please wait..");
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			url = url.replaceAll(" ", "%20");
			Log.e("url", url);
			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			parseJSONBalCheck(result);
		}
	}

	/**
	 * Shows the raw "Status" text of the last element as "Your balance is ..." without the
	 * two-decimal formatting used for the header label.
	 */
	void parseJSONBalCheck(String result) {
		if (result != null) {
			String balanceString = "";
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "get Balance Wrong responce",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						balanceString = json_data.getString("Status");
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Message");
					dialog.setIcon(R.mipmap.ic_launcher);
					dialog.setMessage("Your balance is " + balanceString);
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
					dialog.create();
					dialog.show();
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the trimmed name, pin, mobile number and address fields; all four EditTexts must refer
	 * to views before execute().
	 */
	public class SignUpTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "UserActivation.asmx/NewUserActivation";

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
				HttpPost request = new HttpPost();
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				nameValuePair.add(new BasicNameValuePair("Name", edtname.getText()
						.toString().trim()));
				nameValuePair.add(new BasicNameValuePair("Pin", password.getText()
						.toString().trim()));
				nameValuePair.add(new BasicNameValuePair("MobNumber", mobNo.getText()
						.toString().trim()));
				nameValuePair.add(new BasicNameValuePair("Address", address.getText()
						.toString().trim()));
				// The body is set before the URI here; both are in place before execute, so the
				// order makes no difference to the request.
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		/**
		 * An empty body gives the toast; parseJSONSignUp is still called, and new JSONArray("")
		 * then throws a JSONException that is only logged. A null result does neither.
		 */
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if ("".equals(result)) {
				Toast.makeText(context, "Activation Wrong responce",
						Toast.LENGTH_LONG).show();
			}
			parseJSONSignUp(result);
		}
	}

	/**
	 * status stays null only if the loop never runs, which cannot happen once the array is
	 * non-empty; the alert shows "Status : " followed by the last element's value.
	 */
	void parseJSONSignUp(String result) {
		if (result != null) {
			String status = null;
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Activation Wrong User",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						status = json_data.getString("Status");
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Message");
					dialog.setIcon(R.mipmap.ic_launcher);
					dialog.setMessage(String.format("Status : %s", status));
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clears the four form fields and moves focus back to the name
									// field after the user acknowledges the message.
									edtname.setText("");
									mobNo.setText("");
									address.setText("");
									password.setText("");

									edtname.requestFocus();
								}
							});
					dialog.create();
					dialog.show();
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}

		}
	}

	/**
	 * Sends the same LapuId request as DownlineListTask, without a progress dialog, and fills the
	 * receiver spinner instead of the list.
	 */
	public class SetDownlineListTask extends AsyncTask<Void, Void, String> {
		String url = Common.COMMON_URL
				+ "DownlineService.asmx/UserDownline";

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

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			url = url.replaceAll(" ", "%20");

			String text = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();

				request.setURI(new URI(url));
				request.addHeader("Regid", Common.regid);
				request.addHeader("RechargeID", Common.recharge_id);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("LapuId", Common.lapuid));
				request.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				text = getASCIIContentFromEntity(responseEntity);
				Log.e("Result", text);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return text;
		}

		protected void onPostExecute(String result) {
			parseJSONSetDownline(result);
		}
	}

	/**
	 * Builds one "ID - Name" string per element, for example "12 - Ravi" from Member ID 12 and
	 * Member Name Ravi, and installs them in sp_receiverId with the platform spinner layouts.
	 */
	void parseJSONSetDownline(String result) {
		if (result != null) {
			try {
				// Create a JSON object hierarchy from the results
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() == 0) {
					Toast.makeText(context, "Set Downline Wrong responce",
							Toast.LENGTH_LONG).show();

				} else {
					retailer_id = new String[jArray.length()];

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						retailer_id[i] = json_data
								.getString("Member ID")
								+ " - " + json_data.getString("Member Name");
					}

					// A new adapter is made on every successful call, so the spinner shows only
					// the latest list.
					retailerid = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, retailer_id);
					retailerid
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_receiverId.setAdapter(retailerid);
				}

			} catch (JSONException e) {
				Log.e("JSONError", e.getMessage());
			}
		}
	}

}
