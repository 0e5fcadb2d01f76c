/*
 * Shows the day report's recharges with the same seven labels, in the same order, as the last-ten
 * report.
 */
package com.beldalix.adapter;

import android.content.Context;

/**
 * One row per recharge of the day report.
 */
public class DayReportAdapterList extends RowsAdapter {

    public DayReportAdapterList(Context context, String[] status, String[] date, String[] operator,
                                String[] amount, String[] transid, String[] balance, String[] mobno) {
        // The arguments must follow the order of MessageAdapterList.LABELS: status, date,
        // operator, amount, trans id, balance, mobile.
        super(context, MessageAdapterList.LABELS, status, date, operator, amount, transid, balance, mobno);
    }
}
