/*
 * Launch router. When the stored login is both saved and marked as logged in, it copies the stored
 * profile from loginPrefs into Common statics and opens the Owner, Distributer or Retailer home
 * straight away. Otherwise a background thread waits out the splash, then opens StartActivity
 * unless the user has left. _active is written by onStop on the main thread and read by that
 * thread, hence volatile.
 */
package com.beldalix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.database.sqlhandler;

public class SplashScreen extends Activity {
	
	protected volatile boolean _active = true;
	/**
	 * Total wait in milliseconds, counted in 500 ms steps by the splash thread.
	 */
	protected int _splashTime = 3000;
	private Boolean saveLogin=true;
	private Boolean logutStatus;
	
	public static SharedPreferences loginPreference;
	public static SharedPreferences.Editor loginEditor;
	String name,operatortype,code,password,username;
	sqlhandler sqlhandler;
	Operator op;
	ProgressDialog pDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		loginPreference=getSharedPreferences("loginPrefs", MODE_PRIVATE);
		
		Common.checkInternetConenction(getApplicationContext());
		saveLogin = loginPreference.getBoolean("saveLogin", false);
		logutStatus = loginPreference.getBoolean("logoutStatus", false);
		loginEditor = loginPreference.edit();
		sqlhandler operatorHandler = new sqlhandler(this);
		op=new Operator(operatorHandler,this);
		
		new sqlhandler(this);
		
		// Both flags default to false, so a fresh install always takes the splash path.
		if(saveLogin && logutStatus){
	
			Common.loginflag=true;
			// Every profile field defaults to an empty string when missing; an empty userType
			// matches none of the three branches below.
			Common.usertype = loginPreference.getString("userType", "");
			Common.name = loginPreference.getString("Name", "");
			Common.mobileno = loginPreference.getString("Mobile_Number", "");;
			Common.user_name = loginPreference.getString("UserName", "");;
			Common.recharge_id = loginPreference.getString("RechargeID", "");
			Common.regid = loginPreference.getString("Regid", "");
			Common.lapuid = loginPreference.getString("LapuId", "");
			Common.loginId = loginPreference.getString("username", "");
			loginEditor.putBoolean("logoutStatus", true);
			loginEditor.commit();
			
			// userType is compared without case. NEW_TASK with the HOME category starts the role's
			// screen, tagged with type GPRS, and finish removes the splash. Any other value leaves
			// the splash open with no thread started.
			if (Common.usertype.equalsIgnoreCase("Owner")) {
				Intent in = new Intent(SplashScreen.this, AdminActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "GPRS");
				in.putExtras(b);
				in.addCategory(Intent.CATEGORY_HOME);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
				finish();
			} else if (Common.usertype.equalsIgnoreCase("Distributer")) {

				Intent in = new Intent(SplashScreen.this,
						DistributorActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "GPRS");
				in.putExtras(b);
				in.addCategory(Intent.CATEGORY_HOME);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
				finish();
			}
			else if (Common.usertype.equalsIgnoreCase("Retailer")) {

				Intent in = new Intent(SplashScreen.this,
						RetailerActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "GPRS");
				in.putExtras(b);
				in.addCategory(Intent.CATEGORY_HOME);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
				finish();
			}
		}
		else{
			Thread splashTread = new Thread() {
				@Override
				public void run() {
					int waited = 0;
					try {
						// Polls every 500 ms, so setting _active to false, as onStop does when the
						// user leaves, ends the wait early. With 3000 ms that is at most six sleeps.
						while (_active && (waited < _splashTime)) {
							sleep(500);
							if (_active)
								waited += 500;
						}

					} catch (Exception e) {

					}

					finally {

						// Inside finally, so StartActivity is opened even if the sleep is
						// interrupted, unless the user has already left the splash.
						if (_active)
							startActivity(new Intent(SplashScreen.this,
									StartActivity.class));
						// Reset whether or not StartActivity was opened, after which the splash
						// closes with a fade.
						Common.logoutflag = false;
						overridePendingTransition(R.anim.fadeout,
								R.anim.fadeout);
						finish();
					}
				}
			};
			splashTread.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Back or Home ends the wait; the splash then closes without opening StartActivity.
		_active = false;
	}
}
