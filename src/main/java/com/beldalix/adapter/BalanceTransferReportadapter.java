package com.beldalix.adapter;

import android.content.Context;

/**
 * One row per balance transfer: date, member id and amount.
 */
public class BalanceTransferReportadapter extends RowsAdapter {

    public BalanceTransferReportadapter(Context context, String[] strdate, String[] remarks, String[] balance) {
        super(context, new String[]{"Date", "Member ID", "Amount"}, strdate, remarks, balance);
    }
}
