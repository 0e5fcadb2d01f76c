package com.beldalix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.beldalix.R;

import java.util.ArrayList;

/**
 * The recent responses list of the recharge screens; rows added to report show after
 * notifyDataSetChanged.
 */
public class ReportListAdaptor extends ArrayAdapter<Report> {

    public ArrayList<Report> report;

    public ReportListAdaptor(Context context, ArrayList<Report> report) {
        super(context, R.layout.list_row, R.id.row_text, report);
        this.report = report;
    }
}
