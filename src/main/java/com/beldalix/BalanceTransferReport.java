/*
 * Shows a member's balance history for a chosen type and day range. The user picks an entry in
 * each spinner, and the selection listeners copy the matching codes into purchasecode and daycode.
 * The button runs validation and the internet check, then starts BalancetransferreportTask. That
 * task posts both codes, with the registration and recharge ids as headers, and reads the whole
 * reply on a background thread. It hands the text to parseJSONDayReport back on the main thread,
 * which fills the date, member and amount arrays and binds them to the list through
 * BalanceTransferReportadapter.
 */
package com.beldalix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.beldalix.adapter.BalanceTransferReportadapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTransferReport extends Activity {

    /**
     * Holds the activity itself, so the list adapter created in parseJSONDayReport gets this
     * screen as its context.
     */
    Context context = this;

    Spinner sp_Type, sp_Days;
    /**
     * Set only by the spinner listeners on the main thread and read by doInBackground on the
     * worker thread; validation makes sure neither placeholder row is chosen before a request goes
     * out.
     */
    String purchasecode, daycode;
    /**
     * Index 0 is the placeholder that validation rejects, so only "Receiver" or "Transfer" is ever
     * posted as the Type field.
     */
    String[] array_type = {"Select Type", "Receiver", "Transfer"};
    ListView listview;
    Button btnChange;
    ProgressDialog pDialog;
    TableRow trBalTrans;
    String[] status, strdate, hours, prebalance, balance, debit, credit, remarks;
    Animation animVanish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer_report);

        sp_Type = (Spinner) findViewById(R.id.sp_type);
        sp_Days = (Spinner) findViewById(R.id.sp_days);
        listview = (ListView) findViewById(R.id.list_lastfive);
        btnChange = (Button) findViewById(R.id.btnShow);

        trBalTrans = (TableRow) findViewById(R.id.trbaltrans);
        // The header row of the result table stays hidden until a request is first started.
        trBalTrans.setVisibility(View.INVISIBLE);

        ArrayAdapter<String> data_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_type);
        data_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Type.setAdapter(data_type);
        sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The listener turns the position back into the label in array_type, so the chosen
                // word itself is sent, not an index.
                purchasecode = array_type[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> data_drs = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Common.day_spinnername);
        data_drs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Days.setAdapter(data_drs);
        sp_Days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Common.day_spinnercode is read at the same position as the label shown from
                // Common.day_spinnername, so both arrays must keep the same order and length.
                daycode = Common.day_spinnercode[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setAnimation(animVanish);

                // Both checks run before any network work. A failed validation shows its own toast
                // and a missing connection shows the long toast below; in either case the header
                // row is left as it was.
                if (validation()) {

                    if (Common.internet_status) {
                        new BalancetransferreportTask().execute();
                        // The row is made visible as soon as the task is queued, before any result
                        // arrives.
                        trBalTrans.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(BalanceTransferReport.this, "Internet connection is not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Position 0 in each spinner is the placeholder, so any index below 1 means no real choice.
     * The type is checked first, so with both unset only the type toast appears.
     */
    private boolean validation() {
        if (sp_Type.getSelectedItemPosition() < 1) {
            Toast.makeText(getApplicationContext(), "Please select type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sp_Days.getSelectedItemPosition() < 1) {
            Toast.makeText(getApplicationContext(), "Please select day", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public class BalancetransferreportTask extends AsyncTask<Void, Void, String> {

        /**
         * Built once per task instance, and a new task is created for every button press.
         */
        String url = Common.COMMON_URL + "BalanceHistory.asmx/MemberBalanceHistory";

        /**
         * Reads 4096-byte chunks until read returns -1 or 0 and decodes each chunk with the
         * platform default charset; n starts at 1 only so the loop is entered. A 10000-byte body
         * is appended as 4096, 4096 and 1808 bytes, and the next read ends the loop.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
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
            super.onPreExecute();
            // A new dialog is made per request and kept in the activity field so onPostExecute can
            // dismiss it. setCancelable(false) keeps the user on this screen until the reply is
            // handled.
            pDialog = new ProgressDialog(BalanceTransferReport.this);
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String text = null;
            // The URI constructor throws on spaces, so they are percent-encoded first.
            url = url.replaceAll(" ", "%20");
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                httpPost.setURI(new URI(url));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // The two ids travel as HTTP headers, while Type and Days go in the form-encoded
                // body.
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);
                nameValuePairs.add(new BasicNameValuePair("Type", purchasecode));
                nameValuePairs.add(new BasicNameValuePair("Days", daycode));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                text = getASCIIContentFromEntity(entity);

                // The raw reply is logged at error level after every successful read.
                Log.e("Result", text);

            } catch (Exception e) {
                // Any failure, from a bad URI to a network error, leaves text null, which
                // parseJSONDayReport turns into the no-connection toast.
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes even when the result is null or
            // unparsable. A screen destroyed meanwhile has already lost the dialog's window.
            if (!isDestroyed())
                pDialog.dismiss();
            parseJSONDayReport(result);
        }
    }

    /**
     * Expects a JSON array. A null result, from a failed request, and an empty array each show a
     * toast. Every element must carry Trans_Date, MemberID and Amount; if one is missing, the list
     * is cleared and the first element's Status is shown instead.
     */
    void parseJSONDayReport(String result) {
        if (result == null) {
            Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONArray resultArray = new JSONArray(result);
            if (resultArray.length() == 0) {
                Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
            }
            else {
                // Each column array is sized to the reply. Only the date, member and amount arrays
                // are filled below and passed to the adapter.
                strdate = new String[resultArray.length()];
                remarks = new String[resultArray.length()];
                credit = new String[resultArray.length()];
                balance = new String[resultArray.length()];
                debit = new String[resultArray.length()];
                hours = new String[resultArray.length()];
                prebalance = new String[resultArray.length()];

                int i = 0;
                try {
                    for (i = 0; i < resultArray.length(); i++) {
                        // getString throws when a key is missing. That jumps straight to the catch
                        // below and drops the whole list, not just one row.
                        JSONObject jsonObject = resultArray.getJSONObject(i);
                        strdate[i] = jsonObject.getString("Trans_Date");
                        remarks[i] = jsonObject.getString("MemberID");
                        balance[i] = jsonObject.getString("Amount");
                    }
                    BalanceTransferReportadapter adapter = new BalanceTransferReportadapter(context, strdate, remarks, balance);
                    listview.setAdapter(adapter);
                } catch (Exception e) {
                    listview.setAdapter(null);
                    // For example, a one-element reply whose object holds only Status fails at i =
                    // 0, and its Status text is shown. If element 0 has no Status either,
                    // getString throws again and the outer catch shows the wrong-response toast.
                    JSONObject jsonObject = resultArray.getJSONObject(0);
                    Toast.makeText(getApplicationContext(), jsonObject.getString("Status"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // A response that is not a JSON array ends here; it is logged and the user gets the
            // same toast as for an empty array.
            Log.e("JSONError", e.getMessage());
            Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
        }
    }
}
