/*
 * Main menu for SMS mode. Each button either opens a recharge or report screen tagged with type
 * SMS, or builds a dialog that composes a dot-separated text and passes it to Common.sendSms. The
 * Setting dialog edits the number stored under serverno in the myPreference file and mirrors it
 * into the static receiver, which onCreate loads first. load_oprator reads the Operator table
 * through sqlhandler and fills four pairs of name and code arrays held in Common, each led by a
 * placeholder entry.
 */
package com.beldalix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.database.sqlhandler;
import com.beldalix.recharge.DTHActivity;
import com.beldalix.recharge.DatacardActivity;
import com.beldalix.recharge.MobileActivity;
import com.beldalix.recharge.PostpaidActivity;
import com.beldalix.report.DayReportActivity;
import com.beldalix.report.SeachMobileReportActivity;

import java.util.Arrays;

public class SMSActivity extends Activity {

	Button btnMobile,btnDataCard,btnDTH,btnPostpaid,
	       btnLast15,btnRechargeStatus,btnDownline,btnActivation,btnDayReport,btnBalCheck,btnBalTrans,btnHelp,btnSetting;
	/**
	 * animScale holds the anim_rotate animation, played on each menu button when it is tapped;
	 * animVanish is loaded only when the Setting dialog opens.
	 */
	Animation animScale,animVanish;
	/**
	 * Both are opened in onCreate; the editor is reused by the Setting dialog's save, so its
	 * writes go to the myPreference file.
	 */
	public static SharedPreferences myPreference;
	public static SharedPreferences.Editor myEditor;
	/**
	 * Read from the saveNum key each time Setting opens; true means the saved server number is
	 * prefilled and the box is ticked.
	 */
	private Boolean saveNum;
	/**
	 * Server number read from serverno at startup, empty when none was saved; the Setting dialog
	 * replaces it on every non-empty save, ticked or not.
	 */
	static String receiver;
	sqlhandler sqlhandler;
	/**
	 * Scratch values for the row that load_oprator is currently reading, overwritten on each row.
	 */
	String code, operatortype, sqlname;
	/**
	 * Views of the most recent Setting dialog, kept as fields so the save and cancel listeners can
	 * reach them; opening Setting again replaces all of them.
	 */
	EditText serverNo;
	CheckBox chkSave;
	Button btnSave,btnCancel;
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);

		btnMobile = (Button) findViewById(R.id.btn_mobile);
		btnPostpaid = (Button) findViewById(R.id.btn_postpaid);
		btnDTH = (Button) findViewById(R.id.btn_dth);
		btnDataCard = (Button) findViewById(R.id.btn_datacard);
		btnBalCheck = (Button) findViewById(R.id.btn_balcheck);
		btnBalTrans = (Button) findViewById(R.id.btnbaltrans);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnSetting = (Button) findViewById(R.id.btn_setting);

		btnLast15 = (Button) findViewById(R.id.btn_lastfifteen);
		btnRechargeStatus = (Button) findViewById(R.id.btn_changemobile);
		btnDayReport = (Button) findViewById(R.id.btn_dayreport);
		btnDownline = (Button) findViewById(R.id.btn_downline);
		btnActivation = (Button) findViewById(R.id.btn_activation);
		
		animScale = AnimationUtils.loadAnimation(SMSActivity.this, R.anim.anim_rotate);
		
		// Private preference file that holds both the server number and the saveNum flag.
		myPreference = getSharedPreferences("myPreference", MODE_PRIVATE);
		myEditor = myPreference.edit();
		sqlhandler = new sqlhandler(this);

		receiver = myPreference.getString("serverno", "");
		
		// The type extra with value SMS marks the launch as SMS mode; the splash screen's direct
		// routes put GPRS under the same key. The datacard, DTH, postpaid, recharge status and day
		// report buttons follow this same pattern.
		btnMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent in = new Intent(v.getContext(), MobileActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				startActivity(in);
				
			}
		});

		btnDataCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent in = new Intent(v.getContext(), DatacardActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				startActivity(in);
				
			}
		});
		btnDTH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);

				Intent in = new Intent(v.getContext(), DTHActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				startActivity(in);
				
			}
		});

		btnPostpaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent in = new Intent(v.getContext(), PostpaidActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				startActivity(in);
				
			}
		});
		btnLast15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				
			}
		});

		btnRechargeStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent in = new Intent(v.getContext(), SeachMobileReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				startActivity(in);
				
			}
		});

		btnDownline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				
			}
		});

		btnActivation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				// A new dialog is built on each tap, so its fields always start empty; Cancel only
				// hides it.
				final Dialog dialog = new Dialog(SMSActivity.this);
				dialog.setContentView(R.layout.activity_signup);
				dialog.setTitle("User Activation");
				final EditText textname = (EditText) dialog.findViewById(R.id.edtname);
				final EditText textadd = (EditText) dialog.findViewById(R.id.edtaddress);
				final EditText textmobno =(EditText) dialog.findViewById(R.id.edtmob);
				Button btnSave = (Button) dialog.findViewById(R.id.btnreset);
				Button btnEsc =(Button) dialog.findViewById(R.id.btnCancel);
				
				btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
				   	    // The fields are joined untrimmed with dots: name abc, address xyz and
				   	    // mobile 123 give abc.xyz.123. A dot typed inside a field stays as it is
				   	    // and adds an extra separator.
				   	    String string = textname.getText().toString() + "." + textadd.getText().toString() + "." +textmobno.getText().toString() ;
				   	    Common.sendSms(SMSActivity.this, string);
				   	    	
						// Cleared after sending so the same open dialog can take the next entry.
						textname.setText("");
						textadd.setText("");
						textmobno.setText("");
						textname.requestFocus();
						
					}
				});
				btnEsc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.hide();
					}
				});
				dialog.show();
				
			}
		});

		btnDayReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				Intent in = new Intent(v.getContext(), DayReportActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				startActivity(in);
				
			}
		});

		btnBalCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				
			}
		});

		btnBalTrans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				
				final Dialog dialog = new Dialog(SMSActivity.this);
				dialog.setContentView(R.layout.activity_balance_trans);
				dialog.setTitle("Balance Transfer");
				
				final EditText edtmebid = (EditText) dialog.findViewById(R.id.edt_member_id);
				Spinner sp_receiverId =(Spinner) dialog.findViewById(R.id.sp_member_id);
				// The member is typed as free text here, so the spinner from the shared layout is
				// hidden.
				sp_receiverId.setVisibility(View.GONE);
				final EditText amt =(EditText) dialog.findViewById(R.id.edtamount);
				Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
				Button btnEsc =(Button) dialog.findViewById(R.id.btnCancel);
				
				btnSend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Both fields are trimmed: member id M1 and amount 100 give TR.M1.100.
						// Empty fields still send, giving TR.. when both are blank.
						String string = "TR."+edtmebid.getText().toString().trim() + "." + amt.getText().toString().trim();
						Common.sendSms(SMSActivity.this, string);
						
						edtmebid.setText("");
						amt.setText("");
						edtmebid.requestFocus();
						
					}
				});
				
				btnEsc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.hide();
					}
				});
				
				dialog.show();
			}
		});

		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				// Unlike the other dialogs, this one goes into the dialog field, because the save
				// and cancel listeners dismiss it from there.
				dialog = new Dialog(SMSActivity.this);
				// requestWindowFeature has to come before setContentView, or the window throws;
				// the launcher icon is then set as the title's left icon.
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.activity_setting);
				dialog.setTitle("Setting");
				dialog.setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher);
				
				animVanish = AnimationUtils.loadAnimation(SMSActivity.this, R.anim.anim_vanish);
				
				serverNo = (EditText) dialog.findViewById(R.id.txt_reciverno);
				chkSave = (CheckBox) dialog.findViewById(R.id.chksave);
				btnSave = (Button) dialog.findViewById(R.id.btn_save);
				btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
				// Shown before the prefill below; filling the fields afterwards still updates the
				// visible dialog.
				dialog.show();
				
				String serverno = myPreference.getString("serverno", "");
				saveNum = myPreference.getBoolean("saveNum", false);
				
				// Without saveNum the field starts empty, even when receiver holds a number from
				// an unticked save in this run.
				if (saveNum) {
					serverNo.setText(serverno);
					chkSave.setChecked(true);
				}

				btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						// receiver is updated before the checkbox is read, so an unticked save
						// still changes the number used for this run while nothing is persisted.
						receiver = serverNo.getText().toString().trim();
						// An empty number keeps the dialog open and returns focus to the field.
						if (receiver.length() != 0){
							
							if (chkSave.isChecked()) {
								// commit writes synchronously and persists both the number and the
								// flag that prefills the field next time.
								myEditor.putString("serverno", receiver);
								myEditor.putBoolean("saveNum", true);
								myEditor.commit();
								Toast.makeText(getApplicationContext(), "Saved successfully", Toast.LENGTH_LONG).show();
								dialog.dismiss();
							} else {
								// clear removes every key in myPreference, not only serverno and
								// saveNum, so the next launch starts with receiver empty.
								myEditor.clear();
								myEditor.commit();
								dialog.dismiss();
							}
						} else {
							serverNo.requestFocus();
						}
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setAnimation(animVanish);
						dialog.dismiss();
					}
				});
			}
		});

		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				final Dialog dialog = new Dialog(SMSActivity.this);
				dialog.setContentView(R.layout.activity_help);
				dialog.setTitle("Help");
				Button btnOk = (Button) dialog.findViewById(R.id.btnok);
				
				dialog.show();
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
					}
				});
			}
		});
	}
	
	/**
	 * Builds the pre, dth, data and post name and code arrays in Common from the Operator table.
	 * Each pair is first reset to one placeholder entry, Select Operator with code 0, so index 0
	 * of each array is always the placeholder.
	 */
	public void load_oprator() {
		try {

			Cursor operatorcursor = sqlhandler
					.selectQuery("SELECT * FROM Operator");

			Common.pre_spinnername = new String[1];
			Common.pre_spinnercode = new String[1];

			Common.dth_spinnername = new String[1];
			Common.dth_spinnercode = new String[1];

			Common.data_spinnername = new String[1];
			Common.data_spinnercode = new String[1];

			Common.post_spinnername = new String[1];
			Common.post_spinnercode = new String[1];

			Common.pre_spinnername[0] = "Select Operator";
			Common.pre_spinnercode[0] = "0";

			Common.dth_spinnername[0] = "Select Operator";
			Common.dth_spinnercode[0] = "0";

			Common.data_spinnername[0] = "Select Operator";
			Common.data_spinnercode[0] = "0";

			Common.post_spinnername[0] = "Select Operator";
			Common.post_spinnercode[0] = "0";

			// With no rows, the four pairs keep just the placeholder and operator_status is left
			// unchanged.
			if (operatorcursor != null && operatorcursor.getCount() != 0) {
				if (operatorcursor.moveToFirst() && operatorcursor != null) {
					Common.operator_status = true;
					// Each counter equals the current length of its array pair, so after that pair
					// grows by one it points at the new last slot.
					int i = 1, j = 1, l = 1, m = 1;
					do {

						// A null type makes equalsIgnoreCase throw, which leaves the loop and
						// reaches the catch with the arrays filled up to that row.
						operatortype = operatorcursor.getString(operatorcursor
								.getColumnIndex("type"));
						sqlname = operatorcursor.getString(operatorcursor
								.getColumnIndex("operator_name"));
						code = operatorcursor.getString(operatorcursor
								.getColumnIndex("code"));

						// Type 1 rows go to pre, 2 to dth, 3 to data and 4 to post; any other
						// value is skipped. Example: two type 2 rows named X and Y give
						// dth_spinnername Select Operator, X, Y, with dth_spinnercode 0 followed
						// by their two codes.
						if (operatortype.equalsIgnoreCase("1")) {
							// copyOf grows the array by one and pads it with null, which the lines
							// below fill; names and codes grow together so equal indices stay
							// paired.
							Common.pre_spinnername = Arrays.copyOf(
									Common.pre_spinnername,
									Common.pre_spinnername.length + 1);

							Common.pre_spinnercode = Arrays.copyOf(
									Common.pre_spinnercode,
									Common.pre_spinnercode.length + 1);

							Common.pre_spinnername[i] = sqlname;

							Common.pre_spinnercode[i] = code;

							i++;

						} else if (operatortype.equalsIgnoreCase("2")) {
							Common.dth_spinnername = Arrays.copyOf(
									Common.dth_spinnername,
									Common.dth_spinnername.length + 1);

							Common.dth_spinnercode = Arrays.copyOf(
									Common.dth_spinnercode,
									Common.dth_spinnercode.length + 1);

							Common.dth_spinnername[j] = sqlname;

							Common.dth_spinnercode[j] = code;

							j++;

						} else if (operatortype.equalsIgnoreCase("3")) {
							Common.data_spinnername = Arrays.copyOf(
									Common.data_spinnername,
									Common.data_spinnername.length + 1);

							Common.data_spinnercode = Arrays.copyOf(
									Common.data_spinnercode,
									Common.data_spinnercode.length + 1);

							Common.data_spinnername[l] = sqlname;

							Common.data_spinnercode[l] = code;

							l++;

						} else if (operatortype.equalsIgnoreCase("4")) {
							Common.post_spinnername = Arrays.copyOf(
									Common.post_spinnername,
									Common.post_spinnername.length + 1);

							Common.post_spinnercode = Arrays.copyOf(
									Common.post_spinnercode,
									Common.post_spinnercode.length + 1);

							Common.post_spinnername[m] = sqlname;

							Common.post_spinnercode[m] = code;

							m++;

						}

					} while (operatorcursor.moveToNext());
				}
			}
			operatorcursor.close();

		} 
		catch (Exception e){

			// Any failure, such as a missing column, only shows a toast; the Common arrays keep
			// whatever was built before it.
			Toast.makeText(getApplicationContext(), e.getMessage(),	Toast.LENGTH_LONG).show();
		}

	}
	
}
