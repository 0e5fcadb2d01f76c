/*
 * Receives Google Cloud Messaging callbacks for the app. A new registration id is posted to the
 * server through ServerUtilities.register. Each pushed message is passed to
 * CommonUtilities.displayMessage and is also opened in NotificationActivity. Unregistration and
 * errors are received but have no effect.
 */
package com.beldalix;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The app's push service: hands the registration id to the server, and a pushed message to the
 * screens.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The base service is built with the sender id, so it handles the registrations and
        // messages for that sender.
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The result of register is not checked here. On failure the device is simply not marked
        // as registered on the server.
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The message text is read under the same extra key that is used to hand it on. If the
        // push has no such extra, null is passed on.
        String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        CommonUtilities.displayMessage(context, message);
        Intent notification = new Intent(context, NotificationActivity.class);
        notification.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
        // This flag is required because the context is a service, not an activity. Without it,
        // startActivity throws instead of opening NotificationActivity.
        notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notification);
    }

    @Override
    protected void onError(Context context, String errorId) {
    }
}
