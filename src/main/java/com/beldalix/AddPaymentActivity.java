/*
 * Collects a payment record (mode, bank, amount, date and transaction id) in a form and posts it
 * as form fields to a web service. It then shows the status string from the JSON reply in a
 * dialog. The two spinner listeners keep paymentCode and bankCode in step with the selections, and
 * the date picker fills edtDate. Pressing Pay checks the fields in turn and starts a paymentTask,
 * which reads those fields and hands the reply to parseJSON. Pressing OK in the result dialog
 * resets the form.
 */
package com.beldalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

public class AddPaymentActivity extends Activity {

    Spinner sp_paymentmode, sp_bank;
    EditText edtTransID, edtAmount, edtDate;
    Button btnPay, btnClear;

    /**
     * Index 0 of each array is a prompt entry, which the Pay checks reject. For any other choice,
     * the label text itself becomes the value sent to the server.
     */
    String[] paymentMode = {"Select Payment Mode", "Cash", "DD", "Cheque", "Online"};
    String[] bank = {"Select Bank", "ICICI-A/C: XXXXXXXXXXXX", "Cash"};

    ArrayAdapter<String> paymentAdapter, bankAdapter;

    ProgressDialog pDialog;

    /**
     * Each holds the selected spinner label, not its position, and is sent as the PaymentMode and
     * Bank fields.
     */
    String paymentCode, bankCode;
    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        // One dialog is shared by every paymentTask run. It is not cancelable, so it stays up
        // until onPostExecute dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        pDialog.setCancelable(false);

        sp_paymentmode = (Spinner) findViewById(R.id.sp_paymentmode);
        sp_bank = (Spinner) findViewById(R.id.sp_bank);

        edtTransID = (EditText) findViewById(R.id.edtTransId);
        edtAmount = (EditText) findViewById(R.id.edtAmount);
        edtDate = (EditText) findViewById(R.id.edtDate);

        btnPay = (Button) findViewById(R.id.btnPay);
        btnClear = (Button) findViewById(R.id.btnClear);

        paymentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paymentMode);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_paymentmode.setAdapter(paymentAdapter);


        bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bank);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_bank.setAdapter(bankAdapter);

        // Each tap opens the picker at today's date. The listener field date is assigned further
        // down, but that assignment is still inside onCreate, so it is set before any tap can run
        // this.
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCalendar = Calendar.getInstance();
                new DatePickerDialog(AddPaymentActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String sDay, sMonth;

                // DatePicker months are zero-based, so one is added before padding; day 5 with
                // month index 2 gives "05" and "03".
                monthOfYear = monthOfYear + 1;
                if (dayOfMonth < 10) {
                    sDay = "0" + dayOfMonth;
                } else {
                    sDay = "" + dayOfMonth;
                }

                if (monthOfYear < 10) {
                    sMonth = "0" + monthOfYear;
                } else {
                    sMonth = "" + monthOfYear;
                }

                // Joins the parts with no separators, giving DDMMYYYY, for example "0503" followed
                // by the four-digit year.
                String date = sDay + "" + sMonth + "" + year;

                edtDate.setText(date);
            }

        };

        sp_paymentmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array that backs the adapter, so this is the visible
                // label.
                paymentCode = paymentMode[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bankCode = bank[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing one is reported. Amount, date
                // and transaction id are only checked for being empty, not for their format.
                if (sp_paymentmode.getSelectedItemPosition() < 1) {
                    Toast.makeText(AddPaymentActivity.this, "Select payment mode", Toast.LENGTH_LONG).show();
                } else if (sp_bank.getSelectedItemPosition() < 1) {
                    Toast.makeText(AddPaymentActivity.this, "Select bank", Toast.LENGTH_LONG).show();
                } else if (edtAmount.getText().toString().length() <= 0) {
                    edtAmount.setError("Enter amount");
                    edtAmount.requestFocus();
                } else if (edtDate.getText().toString().length() <= 0) {
                    edtDate.setError("Enter date");
                    edtDate.requestFocus();
                } else if (edtTransID.getText().toString().length() <= 0) {
                    edtTransID.setError("Enter transaction id");
                    edtTransID.requestFocus();
                } else {
                    // A fresh task is created on each press because an AsyncTask instance can be
                    // executed only once.
                    new paymentTask().execute();
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to position 0 puts both spinners back on their prompt entries, which
                // the Pay checks treat as unselected.
                sp_paymentmode.setSelection(0);
                sp_bank.setSelection(0);

                edtAmount.setText("");
                edtDate.setText("");
                edtTransID.setText("");

                edtAmount.requestFocus();
            }
        });
    }

    /**
     * Sends one payment to the server. onPreExecute and onPostExecute run on the UI thread, and
     * the HTTP call runs in doInBackground on a worker thread.
     */
    public class paymentTask extends AsyncTask<Void, Void, String> {
        String url = Common.COMMON_URL + "GprsAddPayment.asmx/AddPayment";

        /**
         * This initializer runs when the task is constructed in the Pay handler, so the date is
         * captured then, while amount and transaction id are read from the views inside
         * doInBackground.
         */
        String date = String.format("%s", edtDate.getText().toString().trim());

        /**
         * Reads the body in 4096-byte chunks until read returns -1 at end of stream, decoding each
         * chunk with the platform default charset.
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
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the request throws, so parseJSON then fails to parse, shows the
            // retry toast and keeps the form.
            String responce = "";

            // The URI constructor rejects raw spaces, so they are escaped before the URI is built.
            url = url.replaceAll(" ", "%20");

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost();
                httppost.setURI(new URI(url));
                // Sends the values held in Common.regid and Common.recharge_id as request headers
                // alongside the form body.
                httppost.addHeader("Regid", Common.regid);
                httppost.addHeader("RechargeID", Common.recharge_id);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("PaymentMode", paymentCode));
                nameValuePairs.add(new BasicNameValuePair("Bank", bankCode));
                nameValuePairs.add(new BasicNameValuePair("Amount", edtAmount.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("TransNo", edtTransID.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("Date", date));

                // UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                responce = getASCIIContentFromEntity(entity);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responce;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing before parsing ensures the progress dialog is gone whichever path
            // parseJSON takes.
            pDialog.dismiss();
            parseJSON(result);
        }
    }

    /**
     * Expects a JSON array of objects that each carry a "Status" string. The loop overwrites
     * status on each element, so the last element's value is shown. Non-array text, or an element
     * without "Status", raises JSONException. That leads to the toast and an early return that
     * leaves the form filled. A null response does nothing at all.
     */
    void parseJSON(String response) {
        if (response != null) {

            String status = "";

            try {

                JSONArray arr = new JSONArray(response);

                if (arr.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Try after same time!", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json_data = null;
                    for (int i = 0; i < arr.length(); i++) {
                        json_data = arr.getJSONObject(i);
                        status = json_data.getString("Status");
                    }
                }

            } catch (JSONException e) {
                Log.e("JSONError", e.getMessage());
                Toast.makeText(getApplicationContext(), "Try after same time!", Toast.LENGTH_LONG).show();
                return;
            }

            // Show the status returned by the server
            AlertDialog.Builder adb = new AlertDialog.Builder(AddPaymentActivity.this);
            adb.setTitle("Message");
            adb.setIcon(R.mipmap.ic_launcher);
            // The dialog also shows after an empty array, with an empty message in that case.
            adb.setMessage(status + "");
            // The reset runs only when OK is pressed, so entries survive until the user
            // acknowledges the message.
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    edtAmount.setText("");
                    edtTransID.setText("");
                    edtDate.setText("");

                    sp_paymentmode.setSelection(0);
                    sp_bank.setSelection(0);
                }
            });
            AlertDialog ad = adb.create();
            ad.show();
        }
    }
}
