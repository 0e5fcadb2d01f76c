/*
 * Shows the recharge transactions returned by the Last10RechargeDetails service. onCreate fetches
 * them only when the "type" extra equals "GPRS" in any case and Common.internet_status is set.
 * Other types leave the list empty. LastTenTask sends a GET with just the Regid and RechargeID
 * headers, hides the progress dialog when done, and passes the body to parseJSON. parseJSON fills
 * parallel row arrays and sets one MessageAdapterList on the list.
 */
package com.beldalix.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.beldalix.Common;
import com.beldalix.R;
import com.beldalix.adapter.MessageAdapterList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastTenActivity extends Activity {

    String type, operatortype;
    ListView listview;
    /**
     * Parallel per-row arrays. parseJSON fills status through mobno, each sized to the response
     * length.
     */
    String status[];
    String date[];
    String operator[];
    String amount[];
    String transid[];
    String balance[];
    String mobno[];
    String smssent[];
    String refundstat[];
    String statmentid[];
    String detail[];
    ProgressDialog pDialog;

    /**
     * The field initializer runs on the activity instance, so toasts and the adapter get the
     * activity as context.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lastfive);

        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        pDialog.setCancelable(false);
        listview = (ListView) findViewById(R.id.list_lastfive);
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");
        operatortype = bundle.getString("rechtype");

        // A null "type" extra makes equalsIgnoreCase throw a NullPointerException, which this
        // catch prints instead of letting it crash the activity.
        try {
            // Only GPRS mode fetches. Any other type shows the empty list with no request and no
            // message.
            if (type.equalsIgnoreCase("GPRS")) {
                if (Common.internet_status)
                    new LastTenTask().execute();
                else {
                    pDialog.hide();
                    Toast.makeText(LastTenActivity.this, "Internet connection is not available", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Expects a JSON array of row objects. Null input, from a failed request, shows a toast. An empty array shows "Wrong
     * User". Text that is not a JSON array is only logged.
     */
    void parseJSON(String in) {

        try {
            if (in != null) {
                JSONArray array = new JSONArray(in);
                // An empty array is reported as "Wrong User", and any previous adapter stays.
                if (array.length() == 0) {
                    Toast.makeText(context, "Wrong User", Toast.LENGTH_LONG).show();
                } else {
                    status = new String[array.length()];
                    date = new String[array.length()];
                    operator = new String[array.length()];
                    amount = new String[array.length()];
                    transid = new String[array.length()];
                    balance = new String[array.length()];
                    mobno = new String[array.length()];
                    // A row missing any key stops the loop and jumps to the catch, so no partial
                    // list is shown.
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            status[i] = jo.getString("Status");
                            date[i] = jo.getString("Date Time");
                            operator[i] = jo.getString("Operator");
                            amount[i] = jo.getString("Amount");
                            transid[i] = jo.getString("Sn");
                            balance[i] = jo.getString("Previous Balance");
                            mobno[i] = jo.getString("MobileNo");
                        }
                        // Created after the loop, so the adapter only sees fully filled arrays.
                        MessageAdapterList adapter = new MessageAdapterList(
                                context, status, date, operator, amount, transid,
                                balance, mobno);

                        listview.setAdapter(adapter);
                    } catch (Exception e) {
                        listview.setAdapter(null);
                        JSONObject jo = array.getJSONObject(0);
                        Toast.makeText(getApplicationContext(),
                                jo.getString("Status"), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            Log.e("JSONError", e.getMessage());
        }

    }

    public class LastTenTask extends AsyncTask<Void, Void, String> {

        String url = Common.COMMON_URL
                + "GPRSLast10Trans.asmx/Last10RechargeDetails";

        /**
         * Reads the body 4096 bytes at a time until end of stream, decoding each chunk with the
         * default charset.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity)
                throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            StringBuffer out = new StringBuffer();
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0)
                    out.append(new String(b, 0, n));
            }
            return out.toString();
        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("Please wait..");
            pDialog.show();
        }

        /**
         * The GET has no body and no space encoding and carries only the two headers, so url must
         * already be a valid URI.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet http = new HttpGet();
            String json = null;
            try {
                URI api = new URI(url);
                http.setURI(api);

                http.addHeader("Regid", Common.regid);
                http.addHeader("RechargeID", Common.recharge_id);

                HttpResponse response = httpClient.execute(http);
                // The HTTP status is not checked, so error bodies reach parseJSON like any other
                // text.
                json = getASCIIContentFromEntity(response.getEntity());
                Log.e("Result", json);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.hide();
            parseJSON(result);
        }

    }
}
