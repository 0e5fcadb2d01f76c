package com.beldalix.report;

/**
 * Lists the logged-in user's complaint tickets; the payment report's screen over the ticket
 * report.
 */
public class ViewTicketReportActivity extends ViewPaymentReportActivity {

    @Override
    String endpoint() {
        return "GprsTicketReport.asmx/ViewTicketReport";
    }

    @Override
    String[] keys() {
        return new String[]{"TicketNo", "Date", "MobileNo", "Amount", "Status"};
    }

    @Override
    String[] labels() {
        return new String[]{"Ticket No", "Date", "Mobile", "Amount", "Status"};
    }
}
