/*
 * Shows fund transfers of the purchase report as rows of labelled date, remarks, credit, balance
 * and debit lines.
 */
package com.beldalix.adapter;

import android.content.Context;

/**
 * One row per fund transfer of the purchase report.
 */
public class PurchaseAdapterList extends RowsAdapter {

    public PurchaseAdapterList(Context context, String[] strdate, String[] remarks, String[] credit,
                               String[] balance, String[] debit) {
        // The labels follow the argument order, so debit comes last even though balance is given
        // before it.
        super(context, new String[]{"Date", "Remarks", "Credit", "Balance", "Debit"},
                strdate, remarks, credit, balance, debit);
    }
}
