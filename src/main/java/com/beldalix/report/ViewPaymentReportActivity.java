/*
 * Loads a report list for the logged-in user. onCreate shows the view only for type GPRS when
 * Common.internet_status is set, and then runs ReportTask. The task posts to Common.COMMON_URL
 * plus endpoint() with the Regid and RechargeID headers and returns the raw body, or null on
 * failure. parseJSON turns the reply into one column per key and lets RowsAdapter list them.
 * ViewTicketReportActivity reuses this flow by overriding endpoint, keys and labels.
 */
package com.beldalix.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.beldalix.Common;
import com.beldalix.R;
import com.beldalix.adapter.RowsAdapter;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the logged-in user's payment requests sent with Add Payment.
 */
public class ViewPaymentReportActivity extends Activity {

    ListView listview;
    ProgressDialog pDialog;
    String type;

    /**
     * This is appended to Common.COMMON_URL, so it must not start with a separator that the base
     * URL already ends with.
     */
    String endpoint() {
        return "GprsPaymentReport.asmx/ViewPaymentReport";
    }

    /**
     * These are the JSON field names read from each reply element. Every element must carry all of
     * them, or the list is replaced by the reply's Status.
     */
    String[] keys() {
        return new String[]{"Date", "PaymentMode", "Bank", "Amount", "TransNo", "Status"};
    }

    /**
     * Label k names the value from key k, so both arrays must have the same length and order.
     */
    String[] labels() {
        return new String[]{"Date", "Mode", "Bank", "Amount", "Trans No", "Status"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lastfive);

        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        pDialog.setCancelable(false);
        listview = (ListView) findViewById(R.id.list_lastfive);
        // A "type" extra is required because getExtras() is null when the intent has no extras.
        // AppTest.open and the home buttons supply it.
        type = getIntent().getExtras().getString("type");

        // Any type other than GPRS leaves the list empty and sends no request.
        if (type.equalsIgnoreCase("GPRS")) {
            if (Common.internet_status) {
                new ReportTask().execute();
            } else {
                Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    void parseJSON(String in) {
        // A null reply means the request failed in doInBackground. Nothing is shown.
        if (in == null) return;
        try {
            JSONArray array = new JSONArray(in);
            if (array.length() == 0) {
                Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
                return;
            }
            String[] keys = keys();
            // The array is key-major, so each columns[k] is one RowsAdapter column. For example, 3
            // reply elements with 6 keys give a 6 by 3 array.
            String[][] columns = new String[keys.length][array.length()];
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    for (int k = 0; k < keys.length; k++) {
                        columns[k][i] = jo.getString(keys[k]);
                    }
                }
                listview.setAdapter(new RowsAdapter(this, labels(), columns));
            } catch (JSONException e) {
                listview.setAdapter(null);
                Toast.makeText(getApplicationContext(), array.getJSONObject(0).getString("Status"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // This catches a reply that is not a JSON array, as well as a missing Status in the
            // inner fallback.
            Log.e("JSONError", e.getMessage());
        }
    }

    public class ReportTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the UI thread before the request. It is non-cancelable, as
            // set in onCreate.
            pDialog.setMessage("Please wait..");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost http = new HttpPost();
                http.setURI(new URI(Common.COMMON_URL + endpoint()));
                http.addHeader("Regid", Common.regid);
                http.addHeader("RechargeID", Common.recharge_id);
                // The whole response body is read as text whatever the HTTP status, so error pages
                // also reach parseJSON.
                json = EntityUtils.toString(httpClient.execute(http).getEntity());
                Log.e("Result", json);
            } catch (Exception e) {
                // Any failure leaves json null, which parseJSON ignores.
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is hidden before parsing, so a parse failure cannot leave it on screen.
            pDialog.hide();
            parseJSON(result);
        }
    }
}
