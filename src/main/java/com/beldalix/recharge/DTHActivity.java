/*
 * Runs a DTH recharge screen where the user enters a number, picks an operator and enters an
 * amount. In SMS mode the request is formatted as text and handed to Common.sendSms. In GPRS mode
 * BalCheckTask fetches the balance, parseJSONBalCheck checks it against the amount and asks for
 * confirmation, and RechargeTask posts the recharge, whose reply parseJSON shows. About 30 seconds
 * later LoadBalCheckTask writes the new balance into the home activity that matches
 * Common.usertype. The tasks share the fields mobno, amount and opcode, set by the recharge click,
 * and the progress dialog pDialog. A Volley request fills the recent-response list on create, on
 * clear and on swipe.
 */
package com.beldalix.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.beldalix.AdminActivity;
import com.beldalix.Common;
import com.beldalix.DistributorActivity;
import com.beldalix.R;
import com.beldalix.RetailerActivity;
import com.beldalix.adapter.Report;
import com.beldalix.adapter.ReportListAdaptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

/**
 * The click handlers, the AsyncTasks and the Volley callback all share state through these
 * instance fields, so a field set in one step is read by a later step.
 */
public class DTHActivity extends Activity {
    Context localcont = this;
    /**
     * These are static, so they always point at the views of the most recently created instance of
     * this screen.
     */
    public static EditText edtMobile, edtAmount;
    Spinner sp_Operator;
    Button recharge, clear;
    /**
     * type selects the SMS or GPRS path and comes from the "type" intent extra; opcode follows the
     * spinner position.
     */
    String opcode, type, operatortype, circlecode;
    /**
     * Holds the "Status" text of the last element in the balance reply, which is parsed as the
     * balance.
     */
    String status = "";
    double txtAmount, currentBalance;
    public ListView listview;
    /**
     * Trimmed copies of the inputs, taken once validation passes; the confirm dialog and
     * RechargeTask read these and not the live fields.
     */
    String amount, mobno;
    String msgstring;
    boolean flag = true;
    ArrayAdapter<String> mobile;
    CheckBox check;
    Animation animVanish;
    TextView txtmobilerecharge;
    ReportListAdaptor adapter;
    SwipeRefreshLayout swipeView;
    /**
     * Backing list for the report adapter; the Volley callback clears and refills it, and
     * parseJSON inserts at its head.
     */
    ArrayList<Report> reportList = new ArrayList<>();
    Report rp;
    /**
     * Set to the "DOC" of element 0 in the latest recent-response reply.
     */
    String lastDOC = "";
    /**
     * Kept equal to the list's first visible position by the scroll listener below.
     */
    int y = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);
        edtMobile = (EditText) findViewById(R.id.edtMobileNumber);
        edtAmount = (EditText) findViewById(R.id.edtAmount);
        sp_Operator = (Spinner) findViewById(R.id.sp_operator);
        recharge = (Button) findViewById(R.id.btnrecharge);
        clear = (Button) findViewById(R.id.btnclear);
        listview = (ListView) findViewById(R.id.reachlistMessages);
        // Both callbacks store the current first visible position in y, so it tracks scrolling as
        // it happens, not only when scrolling stops.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int priorFirst = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                y = listview.getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                y = listview.getFirstVisiblePosition();
            }
        });

        // Built here, before any task can run, because BalCheckTask and RechargeTask show and
        // dismiss this same instance; setCancelable(false) keeps the user from closing it while a
        // request is running.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        pDialog.setCancelable(false);

        localcont = this;
        // The launching intent must carry extras, because type is read from them here and the
        // SMS/GPRS branches later depend on it.
        Bundle b = getIntent().getExtras();
        type = b.getString("type");
        operatortype = b.getString("rechtype");
        animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_vanish);

        // Names fill the spinner, and the selection listener looks up operatorCodes() at the same
        // position, so the two arrays must stay index-aligned.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Operator.setAdapter(adapter);
        // Loads the recent responses once at start; in SMS mode this does nothing.
        lastFiveResponse();
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorScheme(R.color.Green,R.color.red, R.color.blue);
        // The spinner is shown for a fixed 3 s on the main thread through a Handler, then hidden
        // just as the reload is queued; the reload's reply arrives after the spinner is gone.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                Log.d("Swipe", "Refreshing Number");
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(false);
                        // refresh complete
                        lastFiveResponse();
                    }
                }, 3000);
            }
        });
        sp_Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index-aligned lookup: choosing the third entry, position 2, sets opcode to
                // operatorCodes()[2].
                opcode = operatorCodes()[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Resets both inputs and the spinner to entry 0, the entry the recharge validation
        // rejects, and then reloads the list.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animVanish);
                edtMobile.setText("");
                edtAmount.setText("");
                sp_Operator.setSelection(0);
                edtMobile.requestFocus();
                lastFiveResponse();
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animVanish);
                // The checks run in order (number, operator, amount) and stop at the first
                // failure; the number and amount are only checked for being non-empty, not for
                // format.
                if (edtMobile.getText().toString().length() <= 0) {
                    edtMobile.setError("Please enter valid number");
                    edtMobile.requestFocus();
                } else if (sp_Operator.getSelectedItemPosition() < 1) {
                    Toast.makeText(getApplicationContext(),
                            "Please select operator", Toast.LENGTH_SHORT).show();
                    sp_Operator.requestFocus();
                } else if (edtAmount.getText().toString().length() <= 0) {
                    edtAmount.setError("Please enter amount");
                    edtAmount.requestFocus();
                } else {
                    mobno = edtMobile.getText().toString().trim();

                    amount = edtAmount.getText().toString().trim();
                    msgstring = null;
                    // The SMS text is three space-separated fields; opcode "VT" puts the amount
                    // before the number. For example amount "300" and number "12345" give "VT 300
                    // 12345", but with code "XX" they give "XX 12345 300".
                    if (type.equalsIgnoreCase("SMS")) {
                        if (opcode.equalsIgnoreCase("VT")) {
                            msgstring = String.format("%s %s %s", opcode,
                                    amount, mobno);
                            Log.e("D2h", msgstring);
                        }
                        else
                        {
                            msgstring = String.format("%s %s %s", opcode,
                                    mobno, amount);
                        }
                        Common.sendSms(DTHActivity.this, msgstring);
                    } else {
                        // Any non-SMS type starts with a balance check; the recharge itself is
                        // posted only after the confirm dialog.
                        new BalCheckTask().execute();
                    }
                }
            }
        });
    }

    /** The operators this screen recharges; the data card and postpaid screens give theirs. */
    String[] operatorNames() {
        return Common.dth_spinnername;
    }

    /**
     * Must be at least as long as operatorNames(), because the spinner position is used directly
     * as an index here.
     */
    String[] operatorCodes() {
        return Common.dth_spinnercode;
    }

    /**
     * Runs only in GPRS mode. It gives the list a new adapter over the same reportList, then
     * queues a GET for the recent responses of Common.lapuid when Common.internet_status is true;
     * otherwise the list keeps its current contents.
     */
    public void  lastFiveResponse() {
        if(type.equals("GPRS")) {
            // Replaces the adapter field each time, so parseJSON always inserts into the adapter
            // the list is showing.
            adapter = new ReportListAdaptor(this, reportList);
            listview.setAdapter(adapter);
            try {
                String mobile = String.format("%sLastFiveResponse.asmx/LastFiveResponce?LapuId=%s", Common.COMMON_URL, Common.lapuid);
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(mobile,new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null) {
                            // Clearing happens only once a non-null reply arrives, so a failed
                            // request leaves the old rows in place.
                            reportList.clear();

                            try {
                                // The count is also stored in Common.resCount, where code outside
                                // this screen can read it.
                                Common.resCount = response.length();
                                for (int i = 0; i < Common.resCount; i++) {
                                    JSONObject currentResponse = response.getJSONObject(i);
                                    Report rp = new Report(currentResponse.getString("DOC"), currentResponse.getString("Pesan"));
                                    reportList.add(rp);
                                    // Element 0 is taken as the latest entry, and its DOC is kept
                                    // in lastDOC.
                                    if (i == 0) {
                                        lastDOC =  currentResponse.getString("DOC");
                                    }

                                }
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                // With no connection flagged, the request is built but never queued.
                if(Common.internet_status){
                    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonArrayRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The balance is the "Status" of the last array element. A recharge equal to the balance is
     * allowed; only a strictly larger amount shows the low-balance alert. For example, balance
     * "500.00" with amount "500" goes on to the confirm dialog. A null json, from a failed request,
     * shows a toast after the progress dialog has been dismissed.
     */
    void parseJSONBalCheck(String json) {
        if (json != null) {
            try {
                JSONArray jArry = new JSONArray(json);

                // An empty array shows a toast and opens neither dialog.
                if (jArry.length() == 0) {
                    Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
                } else {
                    // Each pass overwrites status, so only the last element's "Status" is used as
                    // the balance.
                    for (int i = 0; i < jArry.length(); i++) {

                        JSONObject jObj = jArry.getJSONObject(i);

                        status = jObj.getString("Status");
                    }
                    // amount passed only the non-empty check, so text such as "12a" throws
                    // NumberFormatException here, which the catch below logs, and no dialog opens.
                    txtAmount = Double.parseDouble(amount);
                    // "Status" must be numeric text. Any other text, such as an error message,
                    // throws a NumberFormatException that is caught below with JSONException.
                    currentBalance = Double.parseDouble(status);

                    // Strict comparison: amount "600" against balance "500.00" gives 600 > 500 and
                    // the low-balance alert; "500" against "500.00" does not.
                    if (txtAmount > currentBalance) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle("Message");
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setMessage("Your current balance is lower than recharge amount.");
                        alert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });

                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    } else {
                        // Non-cancelable, so the user has to answer Yes or No before going on.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("Please Confirm");
                        dialog.setIcon(R.mipmap.ic_launcher);
                        dialog.setMessage(String.format("Number: %s\nAmount: %s", mobno, amount)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (type.equals("GPRS")) {
                                            if (Common.internet_status) {
                                                // RechargeTask reads opcode, amount and mobno when
                                                // it runs in the background, so these fields must
                                                // not change between confirmation and the post.
                                                new RechargeTask().execute();
                                            } else {
                                                pDialog.dismiss();

                                                Toast.makeText(DTHActivity.this,
                                                        "Internet connection is not available",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                }
            } catch (JSONException | NumberFormatException e) {

                Log.e("JSONError", e.getMessage());

            }
        } else {
            Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the last element's "Status" as the balance and writes it into the static txtBalance of
     * RetailerActivity, AdminActivity or DistributorActivity, chosen by Common.usertype ignoring
     * case. Any other user type gets no update, and a null json is ignored without any message.
     */
    void parseJSONLoadBalCheck(String json) {
        String balance = "";
        if (json != null) {
            try {
                JSONArray jArry = new JSONArray(json);

                if (jArry.length() == 0) {
                    Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < jArry.length(); i++) {
                        JSONObject jObj = jArry.getJSONObject(i);
                        balance = jObj.getString("Status");
                    }

                    // The user types are compared as written, including the spelling
                    // "Distributer", so Common.usertype has to hold exactly these values apart
                    // from case.
                    if(Common.usertype.equalsIgnoreCase("Retailer"))
                    {
                        RetailerActivity.txtBalance.setText(balance);
                    }
                    else if(Common.usertype.equalsIgnoreCase("Owner"))
                    {
                        AdminActivity.txtBalance.setText(balance);
                    }
                    else if(Common.usertype.equalsIgnoreCase("Distributer"))
                    {
                        DistributorActivity.txtBalance.setText(balance);
                    }
                }
            } catch (JSONException e) {

                Log.e("JSONError", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the "Status" of the last array element. The alert still appears, with empty text, when
     * the array is empty or the JSON fails to parse. A null json, from a failed request, shows the
     * recharge failed toast and schedules no balance refresh.
     */
    void parseJSON(String json) {
        // Starts empty, so the alert below shows an empty message when nothing is parsed.
        String responce="";
        if (json != null) {
            try {
                JSONArray jArry = new JSONArray(json);

                // After this toast control still reaches the alert and the delayed balance
                // refresh.
                if (jArry.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Recharge Failed Try after same time!", Toast.LENGTH_LONG).show();
                } else {
                    // As in the balance parse, the last element's "Status" wins.
                    for (int i = 0; i < jArry.length(); i++) {
                        JSONObject jObj = jArry.getJSONObject(i);
                        responce = jObj.getString("Status");
                    }
                }
            } catch (JSONException e) {
                Log.e("JSONError", e.getMessage());
            }
            // Built outside the try, so any non-null reply, even unparsable text, opens this alert
            // and schedules the balance refresh.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Message");
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setMessage("" + responce);
            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Calendar c = Calendar.getInstance();
                            // The pattern gives day, abbreviated month name, four-digit year, then
                            // 12-hour time with an AM/PM marker.
                            SimpleDateFormat simpleDate = new SimpleDateFormat(
                                    "dd-MMM-yyyy hh:mm:ss aa");
                            simpleDate.format(c.getTime());
                            try {
                                java.util.Date date = new java.util.Date();
                                String currentDateTime = simpleDate
                                        .format(date);
                                // The row is built from opcode and the current text of the inputs,
                                // so it has to be made before the fields are cleared below.
                                rp = new Report(currentDateTime,
                                        "Recharge in Progress." + opcode
                                                + " Rs" + edtAmount.getText().toString() + " For " + edtMobile.getText().toString() + " help:5550100123");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Inserting at index 0 shows the new row at the top of the list until
                            // the next reload replaces the list.
                            adapter.report.add(0, rp);
                            adapter.notifyDataSetChanged();
                            // Clearing the inputs and resetting the spinner happens only when the
                            // user presses OK, not when the alert is dismissed in any other way.
                            edtMobile.setText("");
                            edtAmount.setText("");
                            sp_Operator
                                    .setSelection(0);
                            edtMobile.requestFocus();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            // refresh the balance after a delay
            Thread timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new LoadBalCheckTask().execute();
                }
            });
            timeThread.start();
        } else {
            Toast.makeText(getApplicationContext(), "Recharge Failed Try after same time!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        Thread.currentThread().interrupt();
    }

    /**
     * Loads the typeface named by Common.fonts from assets and applies it to both inputs and the
     * recharge button.
     */
    private void TypefaceSettings() {
        Typeface font = Typeface.createFromAsset(getAssets(), Common.fonts);
        edtMobile.setTypeface(font);
        edtAmount.setTypeface(font);
        recharge.setTypeface(font);
    }

    /**
     * One progress dialog shared by BalCheckTask and RechargeTask, created in onCreate;
     * LoadBalCheckTask does not use it.
     */
    ProgressDialog pDialog;

    /**
     * Posts the recharge as form fields Operator, Amount, MobileNumber and DeviceID, with Regid
     * and RechargeID headers. Any exception leaves the result null, for which parseJSON shows the
     * recharge failed toast after the progress dialog is dismissed.
     */
    public class RechargeTask extends AsyncTask<Void, Void, String> {
        /**
         * The endpoint is fixed when the task is built; the form fields are read later, in
         * doInBackground.
         */
        String url;

        public RechargeTask() {
            url = Common.COMMON_URL + "GPRSRecharge.asmx/Recharge";
        }

        /**
         * Reads 4096-byte chunks until read returns no bytes, turns each chunk into a String with
         * the platform default charset, and appends it, so the whole body comes back as one
         * string.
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
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            pDialog.setMessage("Please wait..");
            pDialog.show();
            Log.e("url", url);
        }

        @Override
        protected String doInBackground(Void... params) {
            String text = null;
            try {
                url.replaceAll(" ", "%20");
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();

                // Both headers come from Common and identify the caller to the service; the
                // balance tasks send the same pair.
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("Operator", opcode));
                nameValuePairs.add(new BasicNameValuePair("Amount", amount));
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", mobno));
                nameValuePairs.add(new BasicNameValuePair("DeviceID",
                        Common.IMEI));
                // The four fields are sent URL-encoded as the POST body; the values are the
                // snapshots taken when the recharge was validated.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpPost.setURI(new URI(url));

                // The body is read whatever the HTTP status is, so an error page reaches parseJSON
                // as text and makes the JSON parse fail.
                HttpResponse response = httpClient.execute(httpPost);
                text = getASCIIContentFromEntity(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the result alert or toast does not open under the
            // spinner.
            pDialog.dismiss();
            parseJSON(result);
        }
    }

    /**
     * Posts an empty body with the two identity headers to the balance endpoint and hands the
     * reply, or null on any exception, to parseJSONBalCheck, which decides whether the confirm
     * dialog opens.
     */
    public class BalCheckTask extends AsyncTask<Void, Void, String> {
        String url;

        public BalCheckTask() {
            url = Common.COMMON_URL + "LoginUser.asmx/GetBalance";
        }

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

        @Override
        protected String doInBackground(Void... params) {
            String text = null;
            // Spaces are encoded because the URI constructor below throws URISyntaxException on
            // them, which would end with a null result.
            url = url.replaceAll(" ", "%20");
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                httpPost.setURI(new URI(url));
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);
                HttpResponse response = httpClient.execute(httpPost);
                text = getASCIIContentFromEntity(response.getEntity());
                Log.e("Result", text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so a null result's toast and the dialogs that follow
            // appear without the spinner.
            pDialog.dismiss();
            parseJSONBalCheck(result);
        }
    }
    /**
     * Background balance refresh started from parseJSON's delay thread: it shows no progress
     * dialog, sleeps 10 s, then makes the same request as BalCheckTask and passes the reply to
     * parseJSONLoadBalCheck.
     */
    public class LoadBalCheckTask extends AsyncTask<Void, Void, String> {
        String url;

        public LoadBalCheckTask() {
            url = Common.COMMON_URL + "LoginUser.asmx/GetBalance";
        }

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

        }

        @Override
        protected String doInBackground(Void... params) {
            String text = null;
            try {
                // An interrupted sleep is only logged, and the request still goes ahead at once.
                Thread.sleep(10000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            url = url.replaceAll(" ", "%20");
           Log.e("url",url);
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                httpPost.setURI(new URI(url));
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);
                // Any failure here, including an unreachable host, leaves text null, and the home
                // screen's balance label keeps its old value.
                HttpResponse response = httpClient.execute(httpPost);
                text = getASCIIContentFromEntity(response.getEntity());
                Log.e("Result",text);
            } catch (Exception e) {

                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is dismissed here because this task never showed the progress dialog.
            parseJSONLoadBalCheck(result);
        }
    }
}
