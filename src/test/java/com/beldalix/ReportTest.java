/*
 * Checks the report screens against server data seeded by `did`, which calls the server's `answer`
 * for a user directly instead of going through the UI. The helpers open a screen from a home
 * button, wait for a list adapter to fill and read its rows, pick today in a DatePickerDialog, and
 * select spinner items with the main looper drained. The tests cover last recharges, the day
 * report across a recreate, number status, purchase and balance-transfer reports, the downline,
 * adding and viewing a payment around a server stop and restart, and tickets.
 */
package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.beldalix.report.DayReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ReportTest extends AppTest {

    /** Something the user did before: a call straight to the server. */
    static void did(String user, String endpoint, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        // Arguments come as key, value pairs; an odd count throws at the last key because its
        // value index is out of range.
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        server.answer(endpoint, p, server.users.get(user));
    }

    static Activity openFromHome(Activity home, int button) throws Exception {
        click(home, button);
        // The screen is the next activity started within five seconds of the click.
        return next(5);
    }

    static List<String> listed(Activity screen, int list, int seconds) throws Exception {
        ListView view = (ListView) screen.findViewById(list);
        // Waits for a non-null, non-empty adapter, so an empty report times out rather than
        // returning an empty list.
        waitFor("report rows", seconds, () -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return rows(view.getAdapter());
    }

    static void pickToday(Activity screen, int field) throws Exception {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        LocalDate today = LocalDate.now();
        // DatePicker months are zero-based while `getMonthValue` runs 1 to 12, so month 3 becomes
        // 2.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Draining the main looper runs the spinner's selection listener before the next step.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void rechargeReportsListTheUsersRecharges() throws Exception {
        // Two recharges are seeded for RT3001 and one for RT3002; only RT3001's two should be
        // listed.
        did("RT3001", "Recharge", "Operator", "AT", "Amount", "50", "MobileNumber", "9810011111");
        did("RT3001", "Recharge", "Operator", "VF", "Amount", "20", "MobileNumber", "9820022222");
        did("RT3002", "Recharge", "Operator", "JO", "Amount", "30", "MobileNumber", "7000033333");
        Activity home = login("RT3001", "ret123");

        List<String> lastTen = listed(openFromHome(home, R.id.btn_lastfifteen), R.id.list_lastfive, 10);
        assertEquals(2, lastTen.size());
        assertTrue(lastTen.get(0).startsWith("Status: Success\nDate: "));
        // Rows are newest first: the 20 recharge is row 0, with balance 1000 minus 50 minus 20,
        // giving 950.
        assertTrue(lastTen.get(0).endsWith("\nOperator: Vodafone\nAmount: 20.00\nTrans ID: TXN1002\nBalance: 950.00\nMobile: 9820022222"));

        click(home, R.id.btn_dayreport);
        ActivityController<DayReportActivity> dayScreen = Robolectric.buildActivity(DayReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity day = dayScreen.get();
        click(day, R.id.btnShow);
        // Show without a date flags the date field.
        assertEquals("Please select date", String.valueOf(error(day, R.id.txtdate)));
        pickToday(day, R.id.txtdate);
        // the picked date outlives a rotation
        day = dayScreen.recreate().get();
        click(day, R.id.btnShow);
        assertEquals(2, listed(day, R.id.list_lastfive, 10).size());

        Activity status = openFromHome(home, R.id.btn_changemobile);
        pickToday(status, R.id.txtdate);
        type(status, R.id.txtmobno, "9810011111");
        click(status, R.id.btnShow);
        List<String> found = listed(status, R.id.list_lastfive, 10);
        assertEquals(1, found.size());
        // Filtering by one mobile number leaves only the 50 recharge made to it.
        assertTrue(found.get(0).contains("Operator: Airtel\nAmount: 50.00\nTrans ID: TXN1001"));

        type(status, R.id.txtmobno, "9999999999");
        click(status, R.id.btnShow);
        // A number with no recharges gives a toast instead of a list.
        waitForToast("No recharge found", 10);
    }

    @Test
    public void lastTenWithNoRechargesShowsTheToast() throws Exception {
        Activity home = login("RT3002", "ret456");
        openFromHome(home, R.id.btn_lastfifteen);
        // This account has no recharges, and the screen answers with a toast rather than an empty
        // list.
        waitForToast("Wrong User", 10);
    }

    @Test
    public void purchaseReportListsEntriesAndTotals() throws Exception {
        // A 200 transfer credits RT3001 before its 50 recharge, so the credit row shows a balance
        // of 1200.
        did("DS2001", "UserBalanceTransfer", "MemberId", "RT3001", "Amount", "200");
        did("RT3001", "Recharge", "Operator", "AT", "Amount", "50", "MobileNumber", "9810011111");
        Activity home = login("RT3001", "ret123");
        Activity purchase = openFromHome(home, R.id.btn_purchase);
        click(purchase, R.id.btnShow);
        assertEquals("Please select type", toast());
        choose(purchase, R.id.sp_type, 2);
        choose(purchase, R.id.sp_days, 1);
        click(purchase, R.id.btnShow);
        List<String> rows = listed(purchase, R.id.list_lastfive, 10);
        // Only the transfer is listed for the chosen type and day range, so total credit is 200.00
        // and debit 0.00.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).endsWith("\nRemarks: Transfer from DS2001\nCredit: 200.00\nBalance: 1200.00\nDebit: 0.00"));
        waitFor("the totals", 10, () -> text(purchase, R.id.txttotalcredit).equals("200.00"));
        assertEquals("0.00", text(purchase, R.id.txttotaldebit));
    }

    @Test
    public void balanceTransferReportAndDownlineListTheMembers() throws Exception {
        did("DS2001", "UserBalanceTransfer", "MemberId", "RT3002", "Amount", "75");
        Activity home = login("DS2001", "dist123");
        Activity report = openFromHome(home, R.id.btn_baltransferreport);
        choose(report, R.id.sp_type, 2);
        click(report, R.id.btnShow);
        // With a type chosen but no day, the screen asks for the day; type is checked before day.
        assertEquals("Please select day", toast());
        choose(report, R.id.sp_days, 1);
        click(report, R.id.btnShow);
        List<String> rows = listed(report, R.id.list_lastfive, 10);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).endsWith("\nMember ID: RT3002\nAmount: 75.00"));

        List<String> downline = listed(openFromHome(home, R.id.btn_downline), R.id.down_list, 10);
        assertEquals(2, downline.size());
        // RT3002 started at 500 and received 75, giving 575 on its downline row.
        assertEquals("Member ID: RT3002\nName: Raj Retailer\nMobile: 9000000004\nBalance: 575.00", downline.get(1));
    }

    @Test
    public void addedPaymentAppearsInThePaymentReport() throws Exception {
        Activity home = login("RT3001", "ret123");
        openFromHome(home, R.id.btn_viewpayment);
        // Before any payment is added, the payment report answers with a toast.
        waitForToast("Wrong responce", 10);

        Activity pay = openFromHome(home, R.id.btn_addpayment);
        click(pay, R.id.btnPay);
        // Pay with no mode chosen is refused before any other field is checked.
        assertEquals("Select payment mode", toast());
        choose(pay, R.id.sp_paymentmode, 1);
        choose(pay, R.id.sp_bank, 1);
        type(pay, R.id.edtAmount, "500");
        pickToday(pay, R.id.edtDate);
        type(pay, R.id.edtTransId, "TX77");
        // With the server stopped the payment fails with a toast and the typed amount is kept, so
        // the same form can be resent after the restart.
        server.stop();
        click(pay, R.id.btnPay);
        waitForToast("Try after same time!", 10);
        assertEquals("500", text(pay, R.id.edtAmount));
        startStandIns();
        click(pay, R.id.btnPay);
        waitForAlert("Payment request of Rs 500 received", 10);

        List<String> payments = listed(openFromHome(home, R.id.btn_viewpayment), R.id.list_lastfive, 10);
        // Today's date as two-digit day, two-digit month and four-digit year with no separators,
        // the form the report prints.
        String today = String.format("%1$td%1$tm%1$tY", java.util.Calendar.getInstance());
        assertEquals("Date: " + today + "\nMode: Cash\nBank: ICICI-A/C: XXXXXXXXXXXX\nAmount: 500\nTrans No: TX77\nStatus: Pending", payments.get(0));
    }

    @Test
    public void ticketReportListsTheUsersTickets() throws Exception {
        Activity home = login("RT3001", "ret123");
        List<String> tickets = listed(openFromHome(home, R.id.btn_ticket), R.id.list_lastfive, 10);
        assertEquals(1, tickets.size());
        // The single ticket row comes straight from the server's seeded data for this user.
        assertEquals("Ticket No: TK501\nDate: 01-12-2026\nMobile: 9810012345\nAmount: 100.00\nStatus: Open", tickets.get(0));
    }
}
