package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.database.sqlhandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTest {

    @Test
    public void launchLoadsOperatorsAndPrefixesThenOpensTheModeChooser() throws Exception {
        Activity start = launchApp();
        assertTrue(start instanceof StartActivity);
        assertEquals("Airtel", Common.pre_spinnername[1]);
        assertEquals("VT", Common.dth_spinnercode[3]);
        assertEquals("Jio Fi", Common.data_spinnername[2]);
        // Counting rows in the Operator table shows the operators were stored in the local
        // database, 11 here, not only in the static arrays.
        Cursor count = new sqlhandler(start).selectQuery("SELECT count(1) FROM Operator");
        count.moveToFirst();
        assertEquals(11, count.getInt(0));
        // The prefix map fills in the background, so the test polls for it instead of asserting at
        // once.
        waitFor("the prefix map", 10, () -> "Airtel".equals(Common.autoOperatorMap.get("9810")));

        // the next launch reads the cached operators, and loads the prefix map fetched before
        server.stop();
        Common.pre_spinnername = null;
        launchApp();
        assertEquals("Vodafone", Common.pre_spinnername[2]);
        assertEquals("Airtel", Common.autoOperatorMap.get("9810"));
        assertTrue(Common.autoOperator);
    }

    @Test
    public void splashLeftBeforeItsWaitEndsOpensNothing() throws Exception {
        // The splash is paused and stopped straight after setup. Sleeping 4000 ms and then
        // draining the main looper lets any delayed start run before checking that none was
        // requested.
        Robolectric.buildActivity(SplashScreen.class, launcher()).setup().pause().stop();
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void prefixLoadingWithTheServerDownClosesItsDialog() throws Exception {
        // With the server down, the test passes once no shown ProgressDialog is still showing.
        server.stop();
        Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        waitFor("the loading dialogs to close", 10, () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof ProgressDialog && shown.isShowing()) return false;
            return true;
        });
    }

    @Test
    public void modeChooserOpensSmsLoginAndTheStorePage() throws Exception {
        Activity start = launchApp();
        click(start, R.id.btn_sms);
        // The intent is only recorded, not started. This lets its target class and the "type"
        // extra of "SMS" be checked directly.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("SMS", sms.getStringExtra("type"));
        click(start, R.id.btn_gprs);
        // The GPRS button leads to LoginActivity, confirmed by starting the recorded intent.
        assertTrue(start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof LoginActivity);
        click(start, R.id.btn_update);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.beldalix", store.getDataString());
    }

    @Test
    public void connectivityBroadcastRefreshesTheInternetStatus() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(RuntimeEnvironment.getApplication().CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, so after the broadcast is delivered the status
        // must read false.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, Common.internet_status);
        // Reconnecting only the first network is enough to turn the status back to true.
        shadowOf(cm.getAllNetworkInfo()[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, Common.internet_status);
    }
}
