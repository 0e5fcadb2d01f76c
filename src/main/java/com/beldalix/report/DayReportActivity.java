/*
 * Shows one day's recharge report. The user picks a date in a dialog, and the Show button either
 * sends an SMS request or, for any other type, posts the date to the DayRechargeReport web
 * service. The date listener fills the text field and sendDate, and the button handler derives
 * sendDate again from the field before it starts DayeReportTask. That task shows the shared
 * progress dialog and posts the device id and date on a background thread. It then hides the
 * dialog and hands the raw response to parseJSONDayReport, which fills the parallel row arrays and
 * sets the list adapter.
 */
package com.beldalix.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.beldalix.Common;
import com.beldalix.R;
import com.beldalix.adapter.DayReportAdapterList;
import com.beldalix.adapter.Group;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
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

public class DayReportActivity extends Activity {

    /**
     * Comes from the launching intent's "type" extra. "SMS", in any case, sends a text message,
     * and any other value uses the web service.
     */
    String type;
    ListView listview;
    ExpandableListView listView;
    /**
     * Parallel per-row arrays, so index i of each holds one field of row i. parseJSONDayReport
     * fills status through mobno, each sized to the response length.
     */
    String status[];
    String strdate[];
    String operator[];
    String amount[];
    String transid[];
    String balance[];
    String mobno[];
    String smssent[];
    String detail[];
    String refundstat[];
    String statmentid[];

    EditText txtDate;
    Button btnChange, btnCancel;
    /**
     * The date as posted to the server, in ddMMyyyy form. It is set by the date listener and set
     * again by the Show button.
     */
    String sendDate;
    Calendar myCalendar;
    SparseArray<Group> groups = new SparseArray<Group>();
    /**
     * The field initializer runs on the activity instance, so the adapter built during parsing
     * gets the activity as its context.
     */
    Context context = this;
    ProgressDialog pDialog;
    Animation animVanish;
    /**
     * Assigned in onCreate after the click listener that uses it is registered. That listener
     * reads the field only when clicked, and by then it is set.
     */
    DatePickerDialog.OnDateSetListener date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_report);

        animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_vanish);
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        // The dialog can't be cancelled, so the back key can't dismiss it while a request runs.
        // Only onPostExecute hides it.
        pDialog.setCancelable(false);
        listview = (ListView) findViewById(R.id.list_lastfive);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with a "type" extra.
        type = bundle.getString("type");
        txtDate = (EditText) findViewById(R.id.txtdate);
        btnChange = (Button) findViewById(R.id.btnShow);

        /**
         * Initialization of date picker
         */
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh calendar is made on each click, so the picker opens on the current day
                // rather than on the last chosen date.
                myCalendar = Calendar.getInstance();
                new DatePickerDialog(DayReportActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        /**
         * Datepicker
         */
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1. Day and month are padded to two digits,
                // but the year is not. For day 5 and monthOfYear 2 the string starts "0503",
                // followed by the year digits.
                String dateSend = String.format("%02d%02d%d", dayOfMonth,
                        monthOfYear + 1, year);
                sendDate = Common.getTime(dateSend, "ddMMyyyy", "ddMMyyyy");
                // The same value is formatted with the pattern "dd MMMM yyyy" for display. The
                // Show button later reads the field back with that same pattern, so the two
                // patterns must stay matched.
                String sdate = Common.getTime(dateSend, "ddMMyyyy",
                        "dd MMMM yyyy");
                txtDate.setText(sdate);
                // Clears the "Please select date" error that the Show button sets on an empty
                // field.
                txtDate.setError(null);
            }
        };


        /**
         * Animation for show button
         */
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                v.setAnimation(animVanish);

                // Datepicker selected date is empty
                if (txtDate.getText().toString().trim().equals("")) {
                    txtDate.setError("Please select date");
                    txtDate.requestFocus();

                } else if (type.equalsIgnoreCase("SMS")) {
                    // The SMS carries the displayed long-form date, not sendDate.
                    message = "REP " + txtDate.getText().toString();
                    Common.sendSms(DayReportActivity.this, message);

                } else {
                    // Only the Common.internet_status flag is checked. No connectivity test is
                    // made here. The posted date is read back from the field, which keeps its
                    // text when the screen is recreated.
                    sendDate = Common.getTime(txtDate.getText().toString().trim(), "dd MMMM yyyy", "ddMMyyyy");
                    if (Common.internet_status)
                        new DayeReportTask().execute();
                    else {
                        Toast.makeText(DayReportActivity.this, "Internet connection is not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Expects a JSON array of row objects. A null input, such as after a failed request, shows a
     * toast and changes nothing else. An empty array only shows a toast. Text that is not a JSON array is only logged.
     */
    void parseJSONDayReport(String in) {

        try {
            if (in != null) {
                JSONArray array = new JSONArray(in);
                // An empty array means no rows for that date. The list keeps whatever adapter it
                // already had.
                if (array.length() == 0) {
                    Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
                } else {
                    // New arrays are made on each parse, so a new date's report replaces the
                    // previous one entirely.
                    status = new String[array.length()];
                    strdate = new String[array.length()];
                    operator = new String[array.length()];
                    amount = new String[array.length()];
                    transid = new String[array.length()];
                    balance = new String[array.length()];
                    mobno = new String[array.length()];
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            status[i] = jo.getString("Status");
                            strdate[i] = jo.getString("Date Time");
                            operator[i] = jo.getString("Operator");
                            amount[i] = jo.getString("Amount");
                            transid[i] = jo.getString("Sn");
                            balance[i] = jo.getString("Previous Balance");
                            mobno[i] = jo.getString("MobileNo");

                            // A new adapter is built and set on every pass while later entries are
                            // still null. After the last pass, the adapter holds every row.
                            DayReportAdapterList adapter = new DayReportAdapterList(
                                    context, status, strdate, operator, amount,
                                    transid, balance, mobno);

                            listview.setAdapter(adapter);
                        }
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

    public class DayeReportTask extends AsyncTask<Void, Void, String> {

        /**
         * Built once per task instance, and each press of Show creates a new task.
         */
        String url = Common.COMMON_URL
                + "DayReport.asmx/DayRechargeReport";
        String date = String.format("%s", txtDate.getText().toString().trim());

        protected String getASCIIContentFromEntity(HttpEntity entity)
                throws IllegalStateException, IOException {
            // Reads the body in 4096-byte chunks until read returns -1. Each chunk is decoded with
            // the platform default charset and appended.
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

        @Override
        protected String doInBackground(Void... params) {
            // Spaces are encoded because the URI constructor rejects them.
            url = url.replaceAll(" ", "%20");
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost http = new HttpPost();
            String json = null;
            try {
                URI api = new URI(url);
                http.setURI(api);

                // Both headers come from static fields in Common, which must be set before this
                // task runs.
                http.addHeader("Regid", Common.regid);
                http.addHeader("RechargeID", Common.recharge_id);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("DeviceID",
                        Common.IMEI));
                // sendDate is set from the date field by the Show button, which requires the field
                // to be non-empty before this task starts.
                nameValuePair.add(new BasicNameValuePair("Date", sendDate.toString().trim()));
                UrlEncodedFormEntity urlEncodedFormEntity;
                urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                http.setEntity(urlEncodedFormEntity);

                // The status code is not checked, so whatever body the server returns goes to the
                // parser.
                HttpResponse response = httpClient.execute(http);

                json = getASCIIContentFromEntity(response.getEntity());
                Log.e("Result", json);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground. hide keeps the same dialog instance for
            // the next task.
            pDialog.hide();
            parseJSONDayReport(result);
        }

    }

}
