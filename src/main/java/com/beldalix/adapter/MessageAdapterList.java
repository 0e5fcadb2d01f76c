/*
 * Shows recharge reports with one labelled line per field. DayReportAdapterList shares its labels.
 */
package com.beldalix.adapter;

import android.content.Context;

/**
 * One row per recharge of the last-ten and recharge-status reports.
 */
public class MessageAdapterList extends RowsAdapter {

    /**
     * This array is package-visible so DayReportAdapterList can reuse it. Its order fixes which
     * argument each label names.
     */
    static final String[] LABELS = {"Status", "Date", "Operator", "Amount", "Trans ID", "Balance", "Mobile"};

    public MessageAdapterList(Context context, String[] status, String[] date, String[] operator,
                              String[] amount, String[] transid, String[] balance, String[] mobno) {
        super(context, LABELS, status, date, operator, amount, transid, balance, mobno);
    }
}
