/*
 * Screen for entering a prepaid mobile recharge. The user types or picks a number, chooses an
 * operator and a circle, and enters an amount. The "type" extra chooses the mode: in SMS mode
 * Common.sendSms sends a short text, and in GPRS mode the recharge goes over HTTP. In GPRS mode
 * the recharge button runs BalCheckTask, and parseJSONBalCheck compares the balance it returns
 * with the amount before asking for confirmation. A Yes runs RechargeTask; parseJSON then shows
 * the server status, adds a local history entry and later starts LoadBalCheckTask, which updates
 * the balance label of the dashboard matching Common.usertype. The spinners read parallel arrays
 * in Common that map each position to a code, and the selection fields (opcode, circlecode, mobno,
 * amount) are shared state read by the background tasks.
 */
package com.beldalix.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.beldalix.AdminActivity;
import com.beldalix.BrowsePlan;
import com.beldalix.Common;
import com.beldalix.DistributorActivity;
import com.beldalix.Log;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends Activity {
    /**
     * Static, so these two fields can be reached from other classes; they hold the views found by
     * the most recent onCreate.
     */
    public static EditText edtMobile, edtAmount;
    Button clear, recharge;
    Spinner sp_Operator;
    String mobileNumber;
    LinearLayout BrowsePlan;
    ProgressDialog pDialog;
    Context localcont = this;
    String operatortype;
    TextView txtBrowseplan;
    /**
     * opcode is set by the operator spinner listener from Common.pre_spinnercode at the selected
     * position, and it is the code sent in the SMS text and in the Operator form field; opName is
     * the lowercased spinner label passed to BrowsePlan.
     */
    String opcode, opName;
    /**
     * circlecode comes from Common.circle_spinnervalue at the circle spinner position; cirName is
     * its lowercase form, sent to BrowsePlan.
     */
    String cirName, circlecode;
    /**
     * mobno and amount are the trimmed field values copied when recharge is pressed; the
     * confirmation dialog and RechargeTask read these copies, not the live fields.
     */
    String mobno;
    String amount;
    /**
     * status holds the last Status value from the balance reply; parseJSONLoadBalCheck and
     * parseJSON declare local variables of the same name that hide this field.
     */
    String msgstring, status = "";
    TextView txtmobilerecharge;
    Animation animVanish;
    /**
     * Holds "SMS" or "GPRS" from the launching intent; SMS is compared ignoring case, while every
     * GPRS check uses equals and so matches only that exact spelling.
     */
    String type;
    ImageView imgPhnBook;
    Spinner sp_Circle;
    /**
     * Both are parsed in parseJSONBalCheck from amount and the balance reply, for the comparison
     * that decides which dialog appears.
     */
    double txtAmount, currentBalance;
    ArrayAdapter<String> mobile, circle;
    /**
     * code, operator and state take the values of the last entry in the operator lookup reply.
     */
    String code = null;
    String operator = null;
    String state = null;
    boolean flag = true;
    //List view code
    ArrayList<Report> reportList = new ArrayList<>();
    /**
     * DOC value of entry 0 in the latest history reply.
     */
    String lastDOC = "";
    /**
     * Entry built when the recharge result dialog is closed; as a field it can be assigned inside
     * the listener's try block and read after it.
     */
    Report rp;
    /**
     * First visible row of the history list, rewritten on every scroll callback.
     */
    int y = 0;
    CheckBox check;
    SwipeRefreshLayout swipeView;
    ReportListAdaptor adapter;
    public ListView listview;
    Typeface tf;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        imgPhnBook = (ImageView) findViewById(R.id.phnbook);
        edtMobile = (EditText) findViewById(R.id.edtMobileNumber);
        edtAmount = (EditText) findViewById(R.id.edtAmount);
        sp_Operator = (Spinner) findViewById(R.id.sp_operator);
        recharge = (Button) findViewById(R.id.btnrecharge);
        clear = (Button) findViewById(R.id.btnclear);
        txtBrowseplan = (TextView) findViewById(R.id.txtBrowsePlan);
        sp_Circle = (Spinner) findViewById(R.id.spcircle);


        listview = (ListView) findViewById(R.id.reachlistMessages);
        // Both callbacks record the first visible row into y, so y follows the list while it
        // scrolls and after it settles.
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

        // One progress dialog is shared by RechargeTask and BalCheckTask; the user cannot cancel
        // it, so it stays until that task's onPostExecute dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        pDialog.setCancelable(false);

        localcont = this;
        // getExtras and the "type" string must both be non-null, otherwise this line or the
        // equalsIgnoreCase below throws and the activity does not start.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");
        operatortype = bundle.getString("rechtype");
        // SMS mode hides plan browsing and the circle choice, because the SMS text carries only
        // the operator code, the number and the amount.
        if (type.equalsIgnoreCase("SMS")) {
            txtBrowseplan.setVisibility(View.GONE);
            sp_Circle.setVisibility(View.GONE);
        }

        animVanish = AnimationUtils.loadAnimation(this, R.anim.anim_vanish);

        // Adapters are built only when both name arrays are loaded; otherwise the spinners stay
        // empty and their selection listeners have no item to report.
        if (Common.pre_spinnername != null && Common.circle_spinnername != null) {
            mobile = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Common.pre_spinnername);
            mobile.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_Operator.setAdapter(mobile);

            circle = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Common.circle_spinnername);
            circle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_Circle.setAdapter(circle);
        }

        sp_Operator.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into the parallel code array, so pre_spinnercode needs at
                // least as many entries as pre_spinnername; choosing position 2 sets opcode to
                // pre_spinnercode[2]. Position 0 also sets a code, which validation rejects by
                // position instead.
                opcode = Common.pre_spinnercode[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_Circle.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same parallel-array rule as the operator spinner, here with circle_spinnervalue,
                // which also feeds getcircleIndex.
                circlecode = Common.circle_spinnervalue[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // First history load; lastFiveResponse does nothing unless type is GPRS.
        lastFiveResponse();

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorScheme(R.color.Green, R.color.red, R.color.blue);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh spinner shows for a fixed 3000 ms, and the reload starts only after
                // it hides, so the list is refetched three seconds after the pull, not when the
                // network replies.
                swipeView.setRefreshing(true);
                Log.d("Swipe", "Refreshing Number");
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(false);
                        lastFiveResponse();
                    }
                }, 3000);
            }
        });

        edtMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted after trimming, but the map lookup below uses the untrimmed
                // text, so a prefix typed with spaces finds no entry.
                int length = s.toString().trim().length();
                String operatorname = null;
                // At exactly four characters two things run: an HTTP lookup of the whole field,
                // whose reply may later change both spinners, and an immediate local match of the
                // prefix in autoOperatorMap. Typing four digits fires once at the fourth, and a
                // fifth digit fires nothing more.
                if (length == 4) {
                    new operator().execute();
                    if (Common.autoOperatorMap.containsKey(s.toString())) {
                        operatorname = Common.autoOperatorMap.get(s.toString());
                        sp_Operator.setSelection(getOperIndexExact(operatorname));
                    }
                }
                // An empty field resets Common.backFromBrowse, the shared marker logged before and
                // after plan browsing.
                if (length == 0) Common.backFromBrowse = false;
                // Below four characters the operator goes back to the placeholder at position 0,
                // so deleting past the prefix undoes an automatic choice.
                if (length < 4) {
                    sp_Operator.setSelection(0);
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(animVanish);
                // Clearing resets the form to its start state and reloads history; both spinners
                // return to position 0, which validation treats as no operator chosen.
                edtMobile.setText("");
                edtAmount.setText("");
                sp_Operator.setSelection(0);
                sp_Circle.setSelection(0);
                edtMobile.requestFocus();
                lastFiveResponse();
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(animVanish);
                if (validation()) {
                    // The fields are copied once here, after validation, and every later step of
                    // this recharge reads these copies.
                    mobno = edtMobile.getText().toString().trim();
                    amount = edtAmount.getText().toString().trim();

                    msgstring = null;
                    if (type.equalsIgnoreCase("SMS")) {
                        // Operator code, number and amount joined by single spaces; for example
                        // opcode "AB", number 5550100199 and amount 50 give "AB 5550100199 50".
                        msgstring = String.format("%s %s %s", opcode, mobno, amount);
                        Common.sendSms(MobileActivity.this, msgstring);
                    } else if (type.equals("GPRS")) {
                        // GPRS mode first fetches the balance; the recharge request itself starts
                        // only from the confirmation dialog built in parseJSONBalCheck.
                        new BalCheckTask().execute();
                    }
                }
            }
        });

        imgPhnBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.e("phone number", "Clicked");
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    // onActivityResult does not check request code 1; it handles any OK result as
                    // a picked phone row.
                    startActivityForResult(i, 1);
                } catch (Exception e) {
                    Toast.makeText(getParent(), "Number is not format" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtBrowseplan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                opName = sp_Operator.getSelectedItem().toString().toLowerCase();
                // circlecode must already be set by the circle spinner, or this line throws before
                // browsePlanValidation can report the missing circle.
                cirName = circlecode.toLowerCase();
                mobileNumber = edtMobile.getText().toString();

                // The form state goes to BrowsePlan in the bundle and this activity finishes, so
                // the form can only be filled again from the extras read at the end of onCreate.
                if (browsePlanValidation()) {

                    Intent intent = new Intent(MobileActivity.this, BrowsePlan.class);
                    Bundle bundeletransfer = new Bundle();
                    Log.i("Before selection ", String.format("Op : %s, Cir: %s, Flag : %b", opName, cirName, Common.backFromBrowse));
                    bundeletransfer.putString("opName", opName);
                    bundeletransfer.putString("cirName", cirName);
                    bundeletransfer.putString("mobileNumber", mobileNumber);
                    intent.putExtras(bundeletransfer);
                    startActivity(intent);
                    MobileActivity.this.finish();
                }
            }
        });

        // Refill path for a start that carries plan details: the extras restore the amount, the
        // number and both spinners.
        Intent intent = getIntent();
        String txtamount = intent.getStringExtra("amount");
        String txtMobileNumber = intent.getStringExtra("mobileNumber");
        String txtopName = intent.getStringExtra("opName");
        String txtcirName = intent.getStringExtra("cirName");
        Log.i("After selection ", String.format("Op : %s, Mob: %s,circle : %s,  Flag : %b", txtopName, txtMobileNumber, txtcirName, Common.backFromBrowse));
        // Only a number longer than two characters triggers the refill; without the extra the form
        // starts empty.
        if (txtMobileNumber != null && txtMobileNumber.length() > 2) {
            edtAmount.setText(txtamount);
            // Setting a full number in one step fires the text watcher at a length other than
            // four, so it neither starts a lookup nor resets the operator chosen below.
            edtMobile.setText(txtMobileNumber);
            // getOperIndex ignores case because opName was lowercased before it was sent;
            // getcircleIndex matches the lowercase circle code by substring.
            int operindex = getOperIndex(txtopName);
            sp_Operator.setSelection(operindex);
            int cirindex = getcircleIndex(txtcirName);
            sp_Circle.setSelection(cirindex);
            recharge.requestFocus();
        }
    }

    private boolean browsePlanValidation() {
        // Requires exactly ten trimmed characters; any other length fails here, before the
        // spinners are checked.
        int len = edtMobile.getText().toString().trim().length();
        if (len == 10) {
            // Position 0 is the placeholder entry, so it counts as no operator even though the
            // listener has set opcode for it.
            if (sp_Operator.getSelectedItemPosition() == 0 || opcode == null) {
                sp_Operator.requestFocus();
                Toast.makeText(localcont, "Please select operator ", Toast.LENGTH_SHORT).show();
                return false;
            } else if (sp_Circle.getSelectedItemPosition() < 0 || circlecode == null) {
                sp_Circle.requestFocus();
                Toast.makeText(localcont, "Please select circle", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }

        } else {
            edtMobile.requestFocus();
            edtMobile.setError("Please enter valid mobile No");
            return false;
        }
    }

    private boolean validation() {

        // Only checks that the text is not empty; any length and any characters pass, unlike the
        // ten-character rule in browsePlanValidation.
        if (edtMobile.getText().toString().length() <= 0) {
            edtMobile.setError("Please enter valid number");
            edtMobile.requestFocus();
            return false;
        }

        // A position below 1 covers both the placeholder at 0 and no selection at -1.
        if (sp_Operator.getSelectedItemPosition() < 1) {
            Toast.makeText(getApplicationContext(), "Please select operator", Toast.LENGTH_SHORT).show();
            sp_Operator.requestFocus();
            return false;
        }

        // The amount is not parsed here; a non-numeric value surfaces later as a
        // NumberFormatException in parseJSONBalCheck, which only logs it.
        if (edtAmount.getText().toString().length() <= 0) {
            edtAmount.setError("Please enter amount");
            edtAmount.requestFocus();
            return false;
        }
        return true;
    }

    public void lastFiveResponse() {
        // Fetches recent recharge messages for Common.lapuid and shows them in the list; only GPRS
        // mode has this history.
        if (type.equals("GPRS")) {
            // Each call binds a new adapter over the same reportList, so the old entries stay on
            // screen until a reply replaces them.
            adapter = new ReportListAdaptor(MobileActivity.this, reportList);
            listview.setAdapter(adapter);

            try {
                String url = Common.COMMON_URL + "LastFiveResponse.asmx/LastFiveResponce" + "?LapuId=" + Common.lapuid;
                JsonArrayRequest jsonObjReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null) {
                            // The list is cleared only when a reply arrives, so a failed request
                            // keeps the previous entries.
                            reportList.clear();
                            try {
                                // Common.resCount receives the number of entries received, so
                                // other code reading Common sees the same count.
                                Common.resCount = response.length();
                                for (int i = 0; i < Common.resCount; i++) {
                                    JSONObject jObj = response.getJSONObject(i);
                                    Report rp = new Report(jObj.getString("DOC"), jObj.getString("Pesan"));
                                    reportList.add(rp);
                                    if (i == 0) lastDOC = jObj.getString("DOC");
                                }
                                // If a JSONException stops the loop part way, reportList keeps the
                                // entries read so far, but notifyDataSetChanged is skipped.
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
                // Without connectivity the request is built but not queued, and the list stays as
                // it was.
                if (Common.internet_status) {
                    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index of the first operator name equal to the argument ignoring case, or 0, the
     * placeholder, when nothing matches; a null name matches nothing and gives 0.
     */
    private int getOperIndex(String operatorname) {
        int pos = 0;
        for (int i = 0; i < Common.pre_spinnername.length; i++) {
            if (Common.pre_spinnername[i].equalsIgnoreCase(operatorname)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Returns the first index whose lowercased circle code contains circlename, or 0 when none
     * does. Matching is by substring, so "ab" would match a code "xabc" listed before "ab".
     */
    private int getcircleIndex(String circlename) {
        int pos = 0;
        for (int i = 0; i < Common.circle_spinnervalue.length; i++) {
            if (Common.circle_spinnervalue[i].toLowerCase().contains(circlename)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Applies the operator lookup reply to both spinners. Each array entry overwrites code,
     * operator and state and sets both selections again, so with several entries the last one
     * decides. An empty array shows a toast, and a null reply from a failed request changes
     * nothing.
     */
    void parseJSONOperator(String jsonObj) {
        if (jsonObj != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonObj);
                if (jsonArray.length() == 0) {
                    Toast.makeText(MobileActivity.this, "Wrong User", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        code = jObject.getString("OPCODE");
                        operator = jObject.getString("ServiceProvider");
                        state = jObject.getString("State");

                        // getIndex needs an exact, case-sensitive label match, otherwise the
                        // operator spinner falls back to position 0.
                        sp_Operator.setSelection(getIndex(sp_Operator, operator));
                        // Circle labels are matched by substring against State; when nothing
                        // matches, position 0 is selected.
                        sp_Circle.setSelection(getCirIndexbySpinner(sp_Circle, state));
                    }
                }
            } catch (JSONException e) {
                Log.e("JSONError", e.getMessage());
            }
        }
    }

    /**
     * Compares each adapter item with equals, so an item matches only when it is a string equal to
     * the reply value; returns 0 when nothing matches.
     */
    private int getIndex(Spinner spinner, String operator) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(operator)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the first position whose label contains state, or 0; a state "North" matches "North
     * East" if that label comes before "North".
     */
    private int getCirIndexbySpinner(Spinner spinner, String state) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            String spin_cir = spinner.getItemAtPosition(i).toString();
            if (spin_cir.contains(state)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Case-sensitive counterpart of getOperIndex, used with names from autoOperatorMap; a null
     * name from a failed map lookup returns 0 and resets the operator to the placeholder.
     */
    private int getOperIndexExact(String oprname) {
        int index = 0;
        for (int i = 0; i < Common.pre_spinnername.length; i++) {
            if (Common.pre_spinnername[i].equals(oprname)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Any OK result is read as a contacts row; a cancelled pick leaves the form unchanged.
        if (resultCode == RESULT_OK) {

            // managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
            Cursor cursor = managedQuery(data.getData(), null, null, null, null);

            if (cursor.moveToFirst()) {

                // The row comes from the Phone content URI used by the picker, which has a NUMBER
                // column; a row without one throws here.
                int numberColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(numberColumnIndex);

                // Strips the formatting and then keeps the last 10 characters. For example, "+1
                // (555) 010-0199" becomes "15550100199", then "5550100199". A shorter number is
                // kept whole.
                number = removeExtraCharacters(number);
                number = number.substring(Math.max(0, number.length() - 10));
                edtMobile.setText(number);
                // Only the first four characters are looked up, as in the text watcher; for a
                // ten-digit number the setText above fired the watcher without a lookup or reset,
                // so this selection stands.
                String ormatched = Common.autoOperatorMap.get(number.substring(0, Math.min(4, number.length())));
                sp_Operator.setSelection(getOperIndexExact(ormatched));
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String removeExtraCharacters(String string) {
        // Removes parentheses, hyphens, spaces and plus signs, one kind at a time; other
        // characters such as dots stay. A null input throws inside the try, is logged, and null is
        // returned.
        try {
            string = string.replace("(", "");
            string = string.replace(")", "");
            string = string.replace("-", "");
            string = string.replace(" ", "");
            string = string.replace("+", "");
        } catch (Exception e) {
            Log.e("Cal Reciever_R", e.toString());
        }
        return string;
    }

    void parseJSONBalCheck(String jsonObj) {
        if (jsonObj != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonObj);
                // The reply is an array of objects with a Status field, and the Status of the last
                // entry is used as the balance.
                if (jsonArray.length() == 0) {
                    Toast.makeText(MobileActivity.this, "Wrong responce", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        status = jObject.getString("Status");
                    }
                    // Both values are parsed as doubles; a non-numeric amount or Status throws
                    // NumberFormatException, which is only logged, so no dialog appears.
                    txtAmount = Double.parseDouble(amount);
                    currentBalance = Double.parseDouble(status);

                    // An equal amount goes on to confirmation: 100 against a balance of 100 is
                    // allowed, and 100.5 against 100 is refused.
                    if (txtAmount > currentBalance) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MobileActivity.this);
                        alertDialog.setTitle("Message");
                        alertDialog.setIcon(R.mipmap.ic_launcher);
                        alertDialog.setMessage("Your current balance is lower than recharge amount.");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MobileActivity.this);
                        alertDialog.setTitle("Please Confirm");
                        alertDialog.setIcon(R.mipmap.ic_launcher);
                        // The number and amount shown are the copies taken at the recharge press,
                        // which are also what RechargeTask sends.
                        alertDialog.setMessage(String.format("Number: %s\nAmount: %s", mobno, amount)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (type.equals("GPRS")) {
                                    // Connectivity is read from the shared flag at the moment Yes
                                    // is tapped, not when the dialog was built.
                                    if (Common.internet_status) {
                                        new RechargeTask().execute();
                                    } else {
                                        pDialog.dismiss();
                                        Toast.makeText(MobileActivity.this, "Internet connection is not available", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                        AlertDialog alert11 = alertDialog.create();
                        alert11.show();
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                Log.e("JSONError", e.getMessage());
            }
        } else {
            // A null reply means BalCheckTask's request failed, and it is reported as a
            // connectivity problem.
            Toast.makeText(MobileActivity.this, "Internet connection is not available", Toast.LENGTH_LONG).show();
        }
    }

    void parseJSONLoadBalCheck(String jsonObj) {
        // This local status hides the field, so this background refresh leaves alone the balance
        // value parseJSONBalCheck uses.
        String status = "";
        if (jsonObj != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonObj);
                if (jsonArray.length() == 0) {
                    Toast.makeText(MobileActivity.this, "Wrong responce", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        status = jObject.getString("Status");
                    }

                    // Writes the new balance into the static label of the dashboard that matches
                    // Common.usertype; any other user type changes nothing, and a null usertype
                    // throws here.
                    if ((Common.usertype).equalsIgnoreCase("Retailer")) {
                        RetailerActivity.txtBalance.setText(status);
                    } else if ((Common.usertype).equalsIgnoreCase("Owner")) {
                        AdminActivity.txtBalance.setText(status);
                    } else if ((Common.usertype).equalsIgnoreCase("Distributer")) {
                        DistributorActivity.txtBalance.setText(status);
                    }
                }
            } catch (JSONException e) {
                Log.e("JSONError", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A null response, from a failed request, shows the recharge failed toast. An empty array or a
     * parse error still shows the dialog, with an empty message.
     */
    void parseJSON(String jsonResponse) {
        String status = "";
        if (jsonResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonResponse);
                if (jsonArray.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Recharge Failed Try after some time!", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        status = jObject.getString("Status");
                    }
                }
            } catch (JSONException e) {
                Log.e("JSONError", e.getMessage());
            }
            // The dialog is built for every non-null reply, so after an empty array the user sees
            // both the failure toast and an empty message.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MobileActivity.this);
            alertDialog.setTitle("Message");
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setMessage(status + "");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // On OK a local entry goes to the top of the history with the current time,
                    // the operator code and the values still in the form; the form is cleared only
                    // afterwards, so the entry can read them.
                    Calendar cal = Calendar.getInstance();
                    // Pattern gives a two-digit day, abbreviated month name, four-digit year and a
                    // 12-hour time with an AM/PM marker.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
                    sdf.format(cal.getTime());
                    try {
                        String currentTime = sdf.format(new Date());
                        rp = new Report(currentTime, "Recharge in Progress." + opcode + " Rs" + edtAmount.getText().toString() + " For " + edtMobile.getText().toString() + " help:5550100100");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Inserted at index 0 of adapter.report, so it shows first; adapter exists
                    // here because parseJSON runs only in GPRS mode, where onCreate already called
                    // lastFiveResponse.
                    adapter.report.add(0, rp);
                    adapter.notifyDataSetChanged();

                    edtMobile.setText("");
                    edtAmount.setText("");
                    sp_Operator.setSelection(0);
                    sp_Circle.setSelection(0);
                    edtMobile.requestFocus();

                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();

            // refresh the shown balance a while after the recharge request
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 20 seconds before starting LoadBalCheckTask, whose own background
                        // step waits another 10, so the dashboard balance refreshes about 30
                        // seconds after the recharge reply.
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new LoadBalCheckTask().execute();

                }
            });
            thread.start();
        } else {
            Toast.makeText(getApplicationContext(), "Recharge Failed Try after some time!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        Thread.currentThread().interrupt();
    }

    //Function for typeface used in this activity
    private void TypefaceSettings() {
        // Loads the font file named by Common.fonts from assets and applies it to both inputs and
        // both buttons; the views must already be bound by findViewById.
        tf = Typeface.createFromAsset(getAssets(), Common.fonts);
        edtMobile.setTypeface(tf);
        edtAmount.setTypeface(tf);
        recharge.setTypeface(tf);
        clear.setTypeface(tf);

    }

    /**
     * Posts the recharge as a URL-encoded form to GPRSRecharge.asmx/Recharge with the operator
     * code, amount and number copied at the recharge press and Common.IMEI as DeviceID. The
     * progress dialog shows from onPreExecute until onPostExecute passes the reply to parseJSON on
     * the UI thread.
     */
    public class RechargeTask extends AsyncTask<Void, Void, String> {
        String url = Common.COMMON_URL + "GPRSRecharge.asmx/Recharge";

        /**
         * Reads the whole body in chunks of up to 4096 bytes until read returns -1 or 0, and turns
         * each chunk into text with the platform default charset.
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

                // These headers carry the registration and recharge ids held in Common; both
                // balance tasks send the same pair.
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("Operator", opcode));
                nameValuePairs.add(new BasicNameValuePair("Amount", amount));
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", mobno));
                nameValuePairs.add(new BasicNameValuePair("DeviceID", Common.IMEI));
                // The body is URL-encoded by UrlEncodedFormEntity, so values with spaces or
                // symbols need no manual escaping; entity and URI are both set before execute.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpPost.setURI(new URI(url));

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure returns null. onPostExecute still dismisses the dialog, and parseJSON
            // then shows the recharge failed toast.
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            parseJSON(result);
        }
    }

    /**
     * Posts to GetBalance with only the two id headers and no body, while the shared progress
     * dialog is shown; parseJSONBalCheck receives the raw reply, or null after any failure.
     */
    public class BalCheckTask extends AsyncTask<Void, Void, String> {
        String url = Common.COMMON_URL + "LoginUser.asmx/GetBalance";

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
            pDialog.setMessage("Please wait..");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Spaces become %20 before URI parsing, because new URI rejects a raw space.
            url = url.replaceAll(" ", "%20");
            String text = null;
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                httpPost.setURI(new URI(url));
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
                Log.e("Result", text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            parseJSONBalCheck(result);
        }
    }

    /**
     * Same balance request as BalCheckTask, but it shows no progress dialog and sleeps 10 seconds
     * on the worker thread first; parseJSONLoadBalCheck gets the reply and updates the dashboard
     * label.
     */
    public class LoadBalCheckTask extends AsyncTask<Void, Void, String> {
        String url = Common.COMMON_URL + "LoginUser.asmx/GetBalance";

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
        protected String doInBackground(Void... params) {
            try {
                // An interrupt ends the wait early, and the request still goes ahead.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            url = url.replaceAll(" ", "%20");
            String text = null;
            Log.e("url", url);
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                httpPost.setURI(new URI(url));
                httpPost.addHeader("Regid", Common.regid);
                httpPost.addHeader("RechargeID", Common.recharge_id);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
                Log.e("Result", text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            parseJSONLoadBalCheck(result);
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Looks up operator and circle for the number in edtMobile with a GET to GetOperator.asmx. The
     * field is read on the worker thread when the task runs, not when it was created, and
     * parseJSONOperator applies the reply.
     */
    public class operator extends AsyncTask<Void, Void, String> {

        String url = Common.COMMON_URL + "GetOperator.asmx/getOperator?MobileNo=";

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
        protected String doInBackground(Void... params) {

            url = url.replaceAll(" ", "%20");
            String text = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                // The trimmed number is appended to MobileNo= as typed; a number with inner spaces
                // makes URI parsing throw, text stays null, and parseJSONOperator then changes
                // nothing.
                httpGet.setURI(new URI(url + edtMobile.getText().toString().trim()));
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
                Log.e("result", text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the spinner changes in parseJSONOperator are made there.
            parseJSONOperator(result);
        }

        @Override
        protected void onPreExecute() {

        }
    }
}
