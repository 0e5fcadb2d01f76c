package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.database.sqlhandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launchLoadsOperatorsThenOpensTheModeChooser() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beldalix");
        Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        waitFor("operators", 10, () -> Common.pre_spinnername != null && Common.pre_spinnername.length == 5);
        assertEquals("Airtel", Common.pre_spinnername[1]);
        assertEquals("VT", Common.dth_spinnercode[3]);
        Cursor count = new sqlhandler(RuntimeEnvironment.getApplication()).selectQuery("SELECT count(1) FROM Operator");
        count.moveToFirst();
        assertEquals(11, count.getInt(0));
        Activity start = next(10);
        assertTrue(start instanceof StartActivity);
    }
}
