/*
 * Checks GCM registration started from MenuActivity and delivery of pushed messages through
 * GCMIntentService. The first test runs three menu launches. The first gets a registration id and
 * starts the service without sending the id. The second sends the id to the server and sets the
 * registered flag. The third, with the flag set, sends nothing. The second test hands a RECEIVE
 * intent straight to the service and follows the message into the menu's text view and a
 * NotificationActivity alert.
 */
package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    @Test
    public void menuRegistersTheDeviceAndSendsTheIdToTheServerOnce() throws Exception {
        login("RT3001", "ret123");
        Robolectric.buildActivity(MenuActivity.class).setup();
        String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        assertEquals(36, regId.length());
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), delivered.getComponent().getClassName());
        // After the first launch the id exists on the device but has not reached the server.
        assertNull(server.users.get("RT3001").deviceId);

        Robolectric.buildActivity(MenuActivity.class).setup();
        // The second launch is the one that stores the device's id on the server's user record.
        waitFor("the id on the server", 10, () -> regId.equals(server.users.get("RT3001").deviceId));
        waitFor("the registered flag", 10, () -> GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));

        // Clearing the server's copy exposes whether the third launch would send the id again.
        server.users.get("RT3001").deviceId = null;
        Robolectric.buildActivity(MenuActivity.class).setup();
        // A fixed pause plus draining the main looper lets any pending send run before asserting
        // that none happened.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(server.users.get("RT3001").deviceId);
    }

    @Test
    public void pushedMessageReachesTheMenuAndTheNotificationAlert() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Drops the service starts queued while the menu was set up, so they cannot mix with the
        // pushed intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Server maintenance at 11 pm");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        TextView display = (TextView) menu.findViewById(R.id.display);
        // The menu shows each message followed by a newline.
        waitFor("the message in the menu", 10, () -> display.getText().toString().equals("Server maintenance at 11 pm\n"));

        NotificationActivity notification = (NotificationActivity) next(5);
        AlertDialog alert = waitForAlert("Server maintenance at 11 pm", 5);
        // Pressing OK on the alert finishes NotificationActivity.
        press(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(notification.isFinishing());
    }
}
