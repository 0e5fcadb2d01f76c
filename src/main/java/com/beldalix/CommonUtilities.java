package com.beldalix;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	public CommonUtilities() {
	}

	/**
	 * Built once from COMMON_URL when this class initializes; later changes to COMMON_URL do not
	 * reach it.
	 */
	static final String SERVER_URL =Common.COMMON_URL +"updateAndroidDeviceIDForGCMNotification.asmx/updateDeviceId";

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


	static final String DISPLAY_MESSAGE_ACTION = "android.notification.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/** Tag used on log messages. */
	static final String TAG = "Sample";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers must register for DISPLAY_MESSAGE_ACTION and read the text under
		// EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
