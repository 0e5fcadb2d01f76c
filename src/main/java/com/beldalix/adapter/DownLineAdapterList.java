/*
 * Shows downline members as rows of labelled id, name, mobile and balance lines.
 */
package com.beldalix.adapter;

import android.content.Context;

/**
 * One row per downline member.
 */
public class DownLineAdapterList extends RowsAdapter {

    public DownLineAdapterList(Context context, String[] id, String[] name, String[] mobile, String[] balance) {
        // Element i of each of the four arrays describes the same member.
        super(context, new String[]{"Member ID", "Name", "Mobile", "Balance"}, id, name, mobile, balance);
    }
}
