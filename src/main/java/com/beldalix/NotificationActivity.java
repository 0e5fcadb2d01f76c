/*
 * Shows the text passed under CommonUtilities.EXTRA_MESSAGE in an alert dialog and closes itself
 * once the user answers it.
 */
package com.beldalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		Log.e("inside the activity ", "...");
		Intent i=getIntent();
		String smsMessage=i.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		// The listener passed in becomes the OK button's action, so tapping OK finishes this
		// activity and returns to whatever was beneath it.
		showDialog(NotificationActivity.this, smsMessage, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		});
		
	}
	private void showDialog(Context context, String message, DialogInterface.OnClickListener onClickListener)
	{
			// The builder only creates the dialog; the title, message and buttons are set on the
			// built object before show.
			AlertDialog dialog = new AlertDialog.Builder(context)
			.create();
			dialog.setTitle("Alert Notification");
			dialog.setMessage(message);
			dialog.setButton("OK", onClickListener);
			// Back cancels the dialog instead of pressing OK, and closes this activity the same way.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
	}



}
