/*
 * First choice screen: SMS opens SMSActivity and closes this screen, GPRS opens LoginActivity
 * while keeping it, and Update opens Common.playurl through ACTION_VIEW. onCreate also stores the
 * device id into Common.IMEI when phone-state permission is already granted.
 */
package com.beldalix;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.database.sqlhandler;

public class StartActivity extends Activity {
	TextView first, second, third;
	Button btnSMS,btnGPRS,btnUpdate;
	Animation animVanish;
	sqlhandler sqlhandler;
	String code, operatortype, name;
	ImageView image;
	LinearLayout lliformation;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// The wait dialog uses the launcher icon as its spinner and cannot be cancelled with back.
		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.mipmap.ic_launcher));
		pDialog.setCancelable(false);
		pDialog.setMessage("Please wait");
		
		sqlhandler = new sqlhandler(this);
		

		animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_info);
		lliformation = (LinearLayout) findViewById(R.id.lliformation);
		lliformation.startAnimation(animVanish);

		btnSMS = (Button) findViewById(R.id.btn_sms);
		btnGPRS = (Button) findViewById(R.id.btn_gprs);
		btnUpdate= (Button) findViewById(R.id.btn_update);
		
		btnSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animVanish);
				Intent in = new Intent(StartActivity.this, SMSActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "SMS");
				in.putExtras(b);
				// CLEAR_TOP removes the activities above an existing SMSActivity in the task
				// instead of stacking a second one.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
				
			}
		});
		btnGPRS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animVanish);
				Intent in = new Intent(v.getContext(), LoginActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animVanish);
				Intent playIntent = new Intent(Intent.ACTION_VIEW);
			    // Common.playurl must be a URI that some installed app can view; otherwise
			    // startActivity throws ActivityNotFoundException.
			    playIntent.setData(Uri.parse(Common.playurl));
			    startActivity(playIntent);
		
			
			}
		});
		
		Common.checkInternetConenction(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE the method returns here and Common.IMEI keeps its previous
		// value; the buttons are already wired above, so the screen still works.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
		Common.IMEI = tm.getDeviceId();

	}
	
	@Override
	public void onBackPressed() {
		// Ends the whole process, not just this activity, so any other activities in the task
		// close with it.
		System.exit(0);
	}
}
