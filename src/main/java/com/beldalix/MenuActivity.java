/*
 * Registers the device for GCM push messages and appends each message broadcast under
 * DISPLAY_MESSAGE_ACTION to a TextView. In onCreate, when no registration id is stored, the code
 * asks GCM for one. When an id exists but the server has not been told, it sends the id through
 * ServerUtilities.register on a background task and unregisters from GCM if that fails. onDestroy
 * cancels any pending task, removes the receiver and lets GCMRegistrar release its resources.
 */
package com.beldalix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

public class MenuActivity extends Activity {

	private TextView msg;
	AsyncTask<Void, Void, Void> mRegisterTask;
	private String TAG = "PushActivity";

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages accumulate, one per line, and are never cleared.
			String message = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			msg.append(message + "\n");
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		GCMRegistrar.checkDevice(this);		
		setContentView(R.layout.activity_menu);
		Log.i(TAG,"ok1");
		msg = (TextView) findViewById(R.id.display);
		// Registered before the id check so messages broadcast during registration are already
		// shown.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
		final String regId = GCMRegistrar.getRegistrationId(this);
		Log.i(TAG,"ok2");
		// An empty id means the device is not registered yet. register only starts the request,
		// and nothing else happens here in that case.
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			Log.i(TAG,"ok3");
		} else {
			Log.i(TAG,"ok4");
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				Log.i(TAG,"ok5");
				Log.i(TAG,"ok6");
			} else {
			
			final Context context = this;
			mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// A failed server registration undoes the GCM registration, so the next
					// onCreate starts again from an empty id.
					boolean registered = ServerUtilities.register(context,
							regId);
					if (!registered) {

						GCMRegistrar.unregister(context);

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Reset so onDestroy does not cancel a task that has already finished.
					mRegisterTask = null;
				}

			};
			mRegisterTask.execute(null, null, null);
		}
	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void checkNotNull(Object reference, String name) {
	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a server registration that is still running.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Matches the registerReceiver call in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

}
