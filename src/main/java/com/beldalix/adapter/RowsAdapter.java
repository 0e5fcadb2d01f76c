/*
 * Builds an ArrayAdapter from parallel value arrays. Each index becomes one list row whose lines
 * pair a label with that index's value from each array. Every row is a single String shown in
 * R.id.row_text of R.layout.list_row.
 */
package com.beldalix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.beldalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over parallel value arrays: one list row per index, one labelled line per array.
 */
public class RowsAdapter extends ArrayAdapter<String> {

    public RowsAdapter(Context context, String[] labels, String[]... columns) {
        super(context, R.layout.list_row, R.id.row_text, rows(labels, columns));
    }

    private static List<String> rows(String[] labels, String[][] columns) {
        List<String> rows = new ArrayList<String>();
        // The first column alone sets the row count, and a null first column gives an empty list.
        // The other columns need at least that many entries, and labels needs one entry per
        // column, or indexing fails.
        int count = columns[0] == null ? 0 : columns[0].length;
        for (int i = 0; i < count; i++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < columns.length; c++) {
                // Lines are joined with a newline. For example, labels {Amount, Validity} with
                // columns {{"10"}, {"NA"}} give the single row "Amount: 10\nValidity: NA".
                if (c > 0) row.append('\n');
                row.append(labels[c]).append(": ").append(columns[c][i]);
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
