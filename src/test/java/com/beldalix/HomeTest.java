/*
 * Exercises the home screens after login: the header, the balance refresh, balance check, password
 * change, balance transfer, retailer activation, the help dialog's call and mail intents, and that
 * each home button opens its screen with type GPRS. Results are checked in the screens and, where
 * data changes, in the users of the local server.
 */
package com.beldalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next activity
     * started after the previous check.
     */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void headerShowsIdNameBalanceAndTicker() throws Exception {
        Activity owner = login("OW1001", "own123");
        assertEquals("OW1001 - Ravi Owner", text(owner, R.id.name));
        // The balance is read from the static AdminActivity.txtBalance label, since the owner's
        // home is an AdminActivity.
        waitFor("the balance", 10, () -> "50000.00".equals(AdminActivity.txtBalance.getText().toString()));
        waitFor("the ticker", 10, () -> text(owner, R.id.txtnotification).equals("DTH recharges are processed within 10 minutes."));
    }

    @Test
    public void homesKeepTheirBalanceWhenTheServiceAnswersWithText() throws Exception {
        // Each entry holds the login, the password and the balance expected on that user's home.
        String[][] users = {{"RT3001", "ret123", "1000.00"}, {"DS2001", "dist123", "10000.00"}};
        for (String[] user : users) {
            Activity home = login(user[0], user[1]);
            // The home screen is rebuilt from the same intent so its start-up balance request runs
            // again.
            ActivityController<? extends Activity> again = Robolectric.buildActivity(home.getClass(), home.getIntent()).setup();
            settle();
            assertEquals(user[2], text(again.get(), R.id.balance));
            // From here on, requests carry a Regid that the login did not return.
            Common.regid = "expired";
            // Pausing and resuming reruns the screen's resume path with that Regid. The label must
            // still show the earlier balance.
            again.pause().resume();
            settle();
            assertEquals(user[2], text(again.get(), R.id.balance));
        }
    }

    @Test
    public void balanceCheckShowsTheBalance() throws Exception {
        Activity home = login("RT3001", "ret123");
        click(home, R.id.btn_balcheck);
        waitForAlert("Your balance is 1000.00", 10);
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        Activity home = login("DS2001", "dist123");
        click(home, R.id.btn_changepass);
        Dialog change = dialog();
        // Submitting an empty form must stop at the old password field's error.
        click(change, R.id.btnChange);
        assertEquals("Please enter password", String.valueOf(((EditText) change.findViewById(R.id.edtOldpasswod)).getError()));
        type(change, R.id.edtOldpasswod, "nope");
        type(change, R.id.edtNewPassword, "fresh1");
        click(change, R.id.btnChange);
        waitForAlert("Old password is wrong", 10);
        type(change, R.id.edtOldpasswod, "dist123");
        type(change, R.id.edtNewPassword, "fresh1");
        click(change, R.id.btnChange);
        waitForAlert("Password changed successfully", 10);
        // The new password must now work for a real login, which again opens a DistributorActivity
        // home.
        assertTrue(login("DS2001", "fresh1") instanceof DistributorActivity);
    }

    @Test
    public void balanceTransferMovesBalanceToADownlineMember() throws Exception {
        Activity home = login("DS2001", "dist123");
        click(home, R.id.btn_baltransfer);
        Dialog transfer = dialog();
        AutoCompleteTextView member = (AutoCompleteTextView) transfer.findViewById(R.id.edt_member_id);
        // The suggestion adapter is set only once the downline list arrives, so the test waits for
        // it.
        waitFor("member suggestions", 10, () -> member.getAdapter() != null);
        assertEquals("RT3001 - Rita Retailer", member.getAdapter().getItem(0));

        type(transfer, R.id.edtamount, "250");
        // Sending with an amount but no picked member must be refused with a toast.
        click(transfer, R.id.btnSend);
        assertEquals("Please select Member", toast());

        // typing filters the suggestions to the second member, whose tap must pick that member
        member.requestFocus();
        // Typing text narrows the suggestions to one member. That suggestion is then picked
        // through the drop-down, as a tap would.
        member.setText("Raj");
        waitFor("the filtered suggestions", 10, () -> member.getAdapter().getCount() == 1);
        member.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        member.setListSelection(0);
        // performCompletion takes the selected suggestion, the one at list position 0.
        member.performCompletion();
        click(transfer, R.id.btnSend);
        waitForAlert("Rs 250.00 transferred to RT3002 - Raj Retailer", 10);
        // The sender starts at 10000.00, so moving 250 leaves 9750.
        assertEquals(9750.0, server.users.get("DS2001").balance, 0.001);
        // The receiver's balance must rise by the same 250, to 750.
        assertEquals(750.0, server.users.get("RT3002").balance, 0.001);
    }

    @Test
    public void activationAddsARetailer() throws Exception {
        Activity home = login("DS2001", "dist123");
        click(home, R.id.btn_activation);
        Dialog activation = dialog();
        // Submitting the empty form must stop at the name field's error.
        click(activation, R.id.btnreset);
        assertEquals("Please Enter Name", String.valueOf(((EditText) activation.findViewById(R.id.edtname)).getError()));
        type(activation, R.id.edtname, "Nina Shop");
        type(activation, R.id.edtaddress, "Main Road");
        type(activation, R.id.edtmob, "9000000099");
        type(activation, R.id.edtpin, "4321");
        click(activation, R.id.btnreset);
        waitForAlert("Status : User Nina Shop activated with login id", 10);
        stub.StandInServer.User added = null;
        // The new user is found by its mobile number, since its login id is assigned by the
        // server.
        for (stub.StandInServer.User u : server.users.values()) if (u.mobile.equals("9000000099")) added = u;
        // The new retailer must hang under the distributor who activated it. Its password must be
        // the PIN typed in the form.
        assertEquals("DS2001", added.parent);
        assertEquals("4321", added.password);
    }

    @Test
    public void helpDialogCallsAndMails() throws Exception {
        Activity home = login("RT3001", "ret123");
        click(home, R.id.btn_help);
        Dialog help = dialog();
        click(help, R.id.txtphnno);
        Intent call = nextIntent();
        // Tapping the phone number must dial directly with ACTION_CALL and a tel: URI.
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:+915550100100", call.getDataString());
        click(help, R.id.txtemail);
        Intent chooser = nextIntent();
        // The mail tap starts a chooser, so the real ACTION_SEND intent is the one inside
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@mobile-topup.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void everyButtonOpensItsScreenInGprsMode() throws Exception {
        // launchApp runs first so the operator lists are loaded before the recharge screens are
        // started.
        launchApp();
        Activity home = login("DS2001", "dist123");
        // Buttons and screen names are paired by index, with twelve of each. The class names are
        // relative to com.beldalix.
        int[] buttons = {R.id.btn_mobile, R.id.btn_dth, R.id.btn_datacard, R.id.btn_postpaid, R.id.btn_downline,
                R.id.btn_changemobile, R.id.btn_lastfifteen, R.id.btn_dayreport, R.id.btn_viewpayment,
                R.id.btn_purchase, R.id.btn_ticket, R.id.btn_baltransferreport};
        String[] screens = {"recharge.MobileActivity", "recharge.DTHActivity", "recharge.DatacardActivity",
                "recharge.PostpaidActivity", "report.DownlineListActivity", "report.SeachMobileReportActivity",
                "report.LastTenActivity", "report.DayReportActivity", "report.ViewPaymentReportActivity",
                "report.PurchaseReportActivity", "report.ViewTicketReportActivity", "BalanceTransferReport"};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Intent opened = nextIntent();
            assertEquals("com.beldalix." + screens[i], opened.getComponent().getClassName());
            assertEquals("GPRS", opened.getStringExtra("type"));
            // Starting each screen runs its onCreate with the intent the home built.
            start(opened);
        }
        click(home, R.id.btn_addpayment);
        // The Add Payment button is checked only for its target class, not for a type extra.
        assertEquals(AddPaymentActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
