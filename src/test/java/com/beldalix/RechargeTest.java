/*
 * Exercises the mobile, DTH, datacard and postpaid recharge screens end to end against the test
 * server. The flows covered are operator lookup from a typed number, the balance check before the
 * confirm dialog, the recharge and its status, the refreshed balance on the home screen, a
 * low-balance refusal, a failed balance check or recharge, and a number filled from a picked
 * contact. The `recharge` helper holds the shared sequence of amount, confirm alert and status
 * alert, followed by a check that both fields are cleared. `Contacts` is a ContentProvider
 * registered under the contacts authority, so a pick result resolves to a row the test controls.
 */
package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.beldalix.recharge.DTHActivity;
import com.beldalix.recharge.MobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RechargeTest extends AppTest {

    /**
     * Returns the spinner's selected item as text; with nothing selected `String.valueOf` yields
     * "null".
     */
    static String selected(Activity activity, int spinner) {
        return String.valueOf(((Spinner) activity.findViewById(spinner)).getSelectedItem());
    }

    /** Balance check, confirm, recharge and its status, as the recharge screens run them. */
    static void recharge(Activity screen, String number, String amount, String status) throws Exception {
        // The number must already be in the field; only the amount is typed here.
        type(screen, R.id.edtAmount, amount);
        click(screen, R.id.btnrecharge);
        // The confirm alert, with the number and amount on separate lines, appears only after the
        // balance check passes.
        AlertDialog confirm = waitForAlert("Number: " + number + "\nAmount: " + amount, 10);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The status alert text comes from the server's recharge reply and is dismissed with OK.
        press(waitForAlert(status, 10), AlertDialog.BUTTON_POSITIVE);
        // Both fields are cleared after a successful recharge, leaving the screen ready for the
        // next one.
        assertEquals("", text(screen, R.id.edtMobileNumber));
        assertEquals("", text(screen, R.id.edtAmount));
    }

    @Test
    public void mobileRechargeFindsTheOperatorThenRechargesAndRefreshesTheBalance() throws Exception {
        launchApp();
        Activity home = login("RT3001", "ret123");
        click(home, R.id.btn_mobile);
        Activity mobile = next(5);
        EditText number = (EditText) mobile.findViewById(R.id.edtMobileNumber);
        // The number is entered in two edits, so the lookup has to react to the edit that
        // completes it, not only to the first one.
        number.setText("9810");
        number.append("012345");
        waitFor("the operator and circle", 10, () -> selected(mobile, R.id.sp_operator).equals("Airtel")
                && selected(mobile, R.id.spcircle).equals("Delhi NCR"));

        recharge(mobile, "9810012345", "100", "Recharge of Rs 100.00 for 9810012345 is successful. Txn TXN1001");
        ListView recent = (ListView) mobile.findViewById(R.id.reachlistMessages);
        // The newest row in the recent list is the in-progress line written when the recharge is
        // sent.
        assertTrue(rows(recent.getAdapter()).get(0).endsWith("Recharge in Progress.AT Rs100 For 9810012345 help:5550100100"));
        // The account starts at 1000 and loses the 100 recharged, leaving 900.
        assertEquals(900.0, server.users.get("RT3001").balance, 0.001);
        // The home screen's static balance view is refreshed some time later, hence the long wait.
        waitFor("the refreshed balance", 45, () -> RetailerActivity.txtBalance.getText().toString().equals("900.00"));

        // Clearing reloads the recent list, which then holds a single row with the final success
        // status.
        click(mobile, R.id.btnclear);
        waitFor("the recent responses", 10, () -> rows(recent.getAdapter()).size() == 1
                && rows(recent.getAdapter()).get(0).contains("Recharge Success.AT Rs100.00 For 9810012345 Txn:TXN1001"));
    }

    @Test
    public void rechargeAboveTheBalanceShowsTheLowBalanceAlert() throws Exception {
        launchApp();
        Activity home = login("RT3002", "ret456");
        click(home, R.id.btn_mobile);
        Activity mobile = next(5);
        click(mobile, R.id.btnrecharge);
        // Pressing recharge with no number flags the number field before anything reaches the
        // server.
        assertEquals("Please enter valid number", String.valueOf(error(mobile, R.id.edtMobileNumber)));
        type(mobile, R.id.edtMobileNumber, "9820012345");
        ((Spinner) mobile.findViewById(R.id.sp_operator)).setSelection(2);
        type(mobile, R.id.edtAmount, "600");
        click(mobile, R.id.btnrecharge);
        // This account holds 500, so 600 is refused and the server balance stays unchanged.
        waitForAlert("Your current balance is lower than recharge amount.", 10);
        assertEquals(500.0, server.users.get("RT3002").balance, 0.001);
    }

    /** The host's contacts provider, holding one phone number, or none. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by the test before each pick; null makes the query return no rows.
         */
        static String number;
        /**
         * Counts queries across picks, so a screen that keeps re-querying fails fast instead of
         * looping.
         */
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A fourth query throws, failing the test at the call that asked again.
            if (++queries > 3) throw new IllegalStateException("the contact is asked for again and again");
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // One row per pick when a number is set, with only the phone-number column.
            if (number != null) cursor.addRow(new Object[]{number});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheNumber() throws Exception {
        launchApp();
        // Registering under ContactsContract.AUTHORITY routes the screen's contact query to
        // `Contacts`.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MobileActivity mobile = open(MobileActivity.class, "GPRS");
        click(mobile, R.id.phnbook);
        // The phone-book button starts an ACTION_PICK for a result, which the test answers by
        // hand.
        Intent pick = shadowOf(mobile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1"));
        // The digits of this number are 919810012345, twelve in all; the field must end up with
        // the last ten, 9810012345.
        Contacts.number = "+91 (981) 001-2345";
        shadowOf(mobile).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("9810012345", text(mobile, R.id.edtMobileNumber));

        // a short number is kept whole, and a contact with no number leaves the field as it is
        Contacts.number = "555 01";
        shadowOf(mobile).receiveResult(pick, Activity.RESULT_OK, picked);
        // "555 01" has five digits, fewer than ten, so all of them are kept, giving 55501.
        assertEquals("55501", text(mobile, R.id.edtMobileNumber));
        Contacts.number = null;
        // The counter is reset so the query limit starts fresh for the last pick.
        Contacts.queries = 0;
        shadowOf(mobile).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("55501", text(mobile, R.id.edtMobileNumber));
    }

    @Test
    public void rechargeScreensTellAFailedBalanceCheckOrRecharge() throws Exception {
        launchApp();
        login("RT3001", "ret123");
        // Kept so the real value can be restored after the expired-id step.
        String regid = Common.regid;
        Class<?>[] screens = {MobileActivity.class, DTHActivity.class};
        // The two screens' failure toasts differ by one word; index i matches `screens[i]`.
        String[] failed = {"Recharge Failed Try after some time!", "Recharge Failed Try after same time!"};
        for (int i = 0; i < screens.length; i++) {
            // Each round ends with the server stopped, so the second round restarts it first.
            if (i > 0) startStandIns();
            // Clearing earlier alerts lets `alert()` below see only what this round shows.
            clearAlerts();
            Activity screen = open(screens[i].asSubclass(Activity.class), "GPRS");
            ((Spinner) screen.findViewById(R.id.sp_operator)).setSelection(2);
            type(screen, R.id.edtMobileNumber, "9820012345");
            type(screen, R.id.edtAmount, "10");

            // a balance service that answers with text stops the recharge without closing the screen
            Common.regid = "expired";
            click(screen, R.id.btnrecharge);
            // After everything settles, no alert must be showing and the screen stays open.
            settle();
            assertNull(alert());
            Common.regid = regid;

            click(screen, R.id.btnrecharge);
            AlertDialog confirm = waitForAlert("Number: 9820012345\nAmount: 10", 10);
            // Stopping the server after the confirm appears makes the recharge call fail with the
            // screen's own toast, and the next attempt fail earlier at the connection check.
            server.stop();
            press(confirm, AlertDialog.BUTTON_POSITIVE);
            waitForToast(failed[i], 10);
            click(screen, R.id.btnrecharge);
            waitForToast("Internet connection is not available", 10);
        }
    }

    @Test
    public void dthDatacardAndPostpaidCheckTheBalanceThenRechargeThroughTheirOwnOperators() throws Exception {
        launchApp();
        Activity home = login("DS2001", "dist123");
        // The three home buttons open the same DTHActivity, each with its own operator list;
        // position 2 gives a different name and code for each.
        int[] buttons = {R.id.btn_dth, R.id.btn_datacard, R.id.btn_postpaid};
        String[] operators = {"Dish TV", "Jio Fi", "Vodafone Postpaid"};
        String[] codes = {"DT", "JFD", "VFP"};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            DTHActivity screen = (DTHActivity) next(5);
            Spinner operator = (Spinner) screen.findViewById(R.id.sp_operator);
            operator.setSelection(2);
            // Draining the looper lets the selection listener run before the selected item is
            // read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(operators[i], String.valueOf(operator.getSelectedItem()));
            type(screen, R.id.edtMobileNumber, "30000000" + i);
            // 20000 is above the distributor's 10000 balance, so the low-balance alert must come
            // first.
            type(screen, R.id.edtAmount, "20000");
            click(screen, R.id.btnrecharge);
            press(waitForAlert("Your current balance is lower than recharge amount.", 10), AlertDialog.BUTTON_POSITIVE);
            // Amounts 100, 101 and 102 are recharged across the three rounds, 303 in total.
            recharge(screen, "30000000" + i, "10" + i, "Recharge of Rs 10" + i + ".00 for 30000000" + i + " is successful");
            ListView recent = (ListView) screen.findViewById(R.id.reachlistMessages);
            assertTrue(rows(recent.getAdapter()).get(0).contains("Recharge in Progress." + codes[i] + " Rs10" + i + " For 30000000" + i));
        }
        // 10000 minus 303 leaves 9697, the figure the home screen must show once refreshed.
        assertEquals(10000.0 - 303, server.users.get("DS2001").balance, 0.001);
        waitFor("the refreshed balance", 70, () -> DistributorActivity.txtBalance.getText().toString().equals("9697.00"));
    }
}
