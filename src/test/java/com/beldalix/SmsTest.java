/*
 * Robolectric tests for the app's SMS mode. Each test opens the SMS home from the mode chooser and
 * fills the settings, recharge, transfer, activation or report screens. It then checks the
 * destination and text of the last message captured by the shadow SmsManager. Before each test the
 * captured message is cleared. smsHome saves the receiver number that assertSent expects, so tests
 * that check a sent message start from it.
 */
package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsTest extends AppTest {

    @Before
    public void clearSent() {
        // Clearing here makes sent() null until this test sends something, so assertNull(sent())
        // proves that nothing was sent by the current test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Only the most recent message is kept, so each assertSent checks the command sent by the step
     * just before it.
     */
    static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    static void assertSent(String text) {
        // This is the receiver number that smsHome saves. The check only holds in tests that went
        // through smsHome.
        assertEquals("5550199000", sent().getDestinationAddress());
        assertEquals(text, sent().getText());
    }

    /** The SMS home, reached from the mode chooser, with the receiver number saved. */
    static Activity smsHome() throws Exception {
        Activity start = launchApp();
        click(start, R.id.btn_sms);
        Activity sms = next(5);
        click(sms, R.id.btn_setting);
        Dialog setting = dialog();
        type(setting, R.id.txt_reciverno, "5550199000");
        ((CheckBox) setting.findViewById(R.id.chksave)).setChecked(true);
        // chksave is ticked before saving, as in settingSavesTheReceiverNumber, which confirms
        // this path stores the number.
        click(setting, R.id.btn_save);
        return sms;
    }

    @Test
    public void smsHomeRebuildsTheOperatorListsFromTheTable() throws Exception {
        launchApp();
        SMSActivity sms = Robolectric.buildActivity(SMSActivity.class).setup().get();
        // The static list is nulled after launch, so the assertion proves that load_oprator itself
        // refilled it.
        Common.pre_spinnername = null;
        sms.load_oprator();
        assertEquals("Airtel", Common.pre_spinnername[1]);
    }

    @Test
    public void settingSavesTheReceiverNumber() throws Exception {
        Activity sms = launchApp();
        click(sms, R.id.btn_sms);
        sms = next(5);
        click(sms, R.id.btn_setting);
        Dialog setting = dialog();
        // Saving with an empty receiver field must leave the dialog open.
        click(setting, R.id.btn_save);
        assertTrue(setting.isShowing());
        type(setting, R.id.txt_reciverno, "5550199000");
        ((CheckBox) setting.findViewById(R.id.chksave)).setChecked(true);
        click(setting, R.id.btn_save);
        assertFalse(setting.isShowing());
        assertEquals("Saved successfully", toast());

        // The static is cleared so the fresh activity's setup must restore the number from what
        // was saved, not from memory.
        SMSActivity.receiver = null;
        SMSActivity again = Robolectric.buildActivity(SMSActivity.class).setup().get();
        assertEquals("5550199000", SMSActivity.receiver);
        click(again, R.id.btn_setting);
        // The settings dialog opens pre-filled with the saved number.
        assertEquals("5550199000", String.valueOf(((android.widget.EditText) dialog().findViewById(R.id.txt_reciverno)).getText()));
    }

    /** Opens a DTH-flow screen from the SMS home and recharges through the given operator. */
    static void rechargeBySms(Activity sms, int button, int operator, String number, String amount) throws Exception {
        click(sms, button);
        Activity screen = next(5);
        ((Spinner) screen.findViewById(R.id.sp_operator)).setSelection(operator);
        // Draining the main looper lets work posted by the spinner selection run before the fields
        // are typed and the button clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(screen, R.id.edtMobileNumber, number);
        type(screen, R.id.edtAmount, amount);
        click(screen, R.id.btnrecharge);
    }

    @Test
    public void rechargesSendTheirCommands() throws Exception {
        Activity sms = smsHome();
        click(sms, R.id.btn_mobile);
        Activity mobile = next(5);
        type(mobile, R.id.edtMobileNumber, "9810012345");
        ((Spinner) mobile.findViewById(R.id.sp_operator)).setSelection(1);
        // With no amount, the amount field shows an error and sent() stays null.
        click(mobile, R.id.btnrecharge);
        assertEquals("Please enter amount", String.valueOf(error(mobile, R.id.edtAmount)));
        assertNull(sent());
        type(mobile, R.id.edtAmount, "49");
        click(mobile, R.id.btnrecharge);
        // Mobile recharge sends the operator code of spinner item 1, then the number, then the
        // amount.
        assertSent("AT 9810012345 49");
        assertEquals("Message sent", toast());

        rechargeBySms(sms, R.id.btn_dth, 3, "3000000001", "300");
        // The DTH command puts the amount before the subscriber number, unlike the mobile and
        // postpaid commands.
        assertSent("VT 300 3000000001");
        rechargeBySms(sms, R.id.btn_postpaid, 1, "9810012345", "499");
        assertSent("ATP 9810012345 499");
    }

    @Test
    public void transferActivationAndReportsSendTheirCommands() throws Exception {
        Activity sms = smsHome();
        click(sms, R.id.btnbaltrans);
        Dialog transfer = dialog();
        type(transfer, R.id.edt_member_id, "RT3001");
        // The amount is typed with surrounding spaces but sent as "50", so the screen trims it.
        type(transfer, R.id.edtamount, " 50 ");
        click(transfer, R.id.btnSend);
        assertSent("TR.RT3001.50");

        click(sms, R.id.btn_activation);
        Dialog activation = dialog();
        type(activation, R.id.edtname, "Nina");
        type(activation, R.id.edtaddress, "Main Road");
        type(activation, R.id.edtmob, "9000000099");
        click(activation, R.id.btnreset);
        // Activation joins name, address and mobile with dots.
        assertSent("Nina.Main Road.9000000099");

        click(sms, R.id.btn_dayreport);
        Activity day = next(5);
        ReportTest.pickToday(day, R.id.txtdate);
        click(day, R.id.btnShow);
        // The expected command reads the date back from the field, so the test does not depend on
        // its format.
        String date = text(day, R.id.txtdate);
        assertSent("REP " + date);

        click(sms, R.id.btn_changemobile);
        Activity status = next(5);
        ReportTest.pickToday(status, R.id.txtdate);
        type(status, R.id.txtmobno, "9810012345");
        click(status, R.id.btnShow);
        // The status report is the day report's command plus the mobile number. It reuses the day
        // report's date because both pickers chose today.
        assertSent("REP " + date + " 9810012345");
    }

    @Test
    public void withNoReceiverSavedTheUserIsTold() throws Exception {
        // This test skips smsHome, so no receiver is saved here. Sending must show an alert and
        // produce no message.
        Activity start = launchApp();
        click(start, R.id.btn_sms);
        Activity sms = next(5);
        click(sms, R.id.btnbaltrans);
        Dialog transfer = dialog();
        type(transfer, R.id.edt_member_id, "RT3001");
        type(transfer, R.id.edtamount, "50");
        click(transfer, R.id.btnSend);
        assertEquals("Please save the receiver number in Setting first", alertText());
        assertNull(sent());
    }
}
