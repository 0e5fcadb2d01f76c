/*
 * Shows recharge plans as rows of labelled amount, validity and description lines.
 */
package com.beldalix.adapter;

import android.content.Context;

/**
 * One row per recharge plan.
 */
public class BrowsePlansAdapterList extends RowsAdapter {

    public BrowsePlansAdapterList(Context context, String[] strAmount, String[] strValidity, String[] strDescription) {
        // The three arrays are read by index, so element i of each belongs to the same plan.
        super(context, new String[]{"Amount", "Validity", "Description"}, strAmount, strValidity, strDescription);
    }
}
