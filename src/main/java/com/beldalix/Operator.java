/*
 * Fills static arrays on Common with operator names and codes, one name/code pair for each of four
 * service types. The source is the local Operator table when it has rows, otherwise a web service
 * whose reply also refills that table. All of this runs from the constructor, so creating an
 * Operator starts the loading. When Common.autoOperator is false and Common.internet_status is
 * true, it also fetches provider/code pairs into the autoOperator table and loads them into
 * Common.autoOperatorMap. Volley requests finish asynchronously, so the arrays and map may still
 * be growing after the constructor returns.
 */
package com.beldalix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.database.sqlhandler;
import com.beldalix.recharge.VolleySingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Operator extends ContextWrapper {
    String operatortype;
    sqlhandler sqlhandler;
    String name, code;

    /**
     * The context serves both as the ContextWrapper base, used by the ProgressDialogs and
     * getApplicationContext, and as cxt for toasts and the request queue.
     */
    public Operator(sqlhandler sh, Context c) {
        super(c);
        this.sqlhandler = sh;
        cxt = c;
        try {
            start();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    Context cxt;

    /**
     * Returns the Operator row count, or -1 if anything throws. That includes a null cursor from
     * selectQuery, which fails on moveToFirst. start treats 0 and -1 alike and goes to the web
     * service.
     */
    private int getCount() {

        int cnt = 0;

        try {
            Cursor cur = sqlhandler.selectQuery("SELECT count(1) FROM Operator");
            cur.moveToFirst();
            cnt = cur.getInt(0);
            cur.close();
        } catch (Exception ex) {
            Toast.makeText(cxt, "Loading error" + ex.getMessage(), Toast.LENGTH_LONG).show();
            cnt = -1;
        }
        return cnt;
    }

    private void start() throws InterruptedException {
        if (getCount() <= 0) {
            getOperatorFromWebService();
        } else {
            readOperatorFromSQLite();
        }

        Log.i("Operator Loading", "Completed");

        // getAutoOperator only queues a request, so the loadAutoOperator call right after reads
        // whatever is already in the table. The response handler calls loadAutoOperator again once
        // it has refilled the table.
        if (!Common.autoOperator && Common.internet_status) {
            getAutoOperator();
            loadAutoOperator();
        }

    }


    private void getOperatorFromWebService() {

        try {

            String url = Common.COMMON_URL + "GPRSOperators.asmx/GetOperatorByService";

            // The table and arrays are cleared before the request is sent. Without internet the
            // request is never queued, leaving an empty table and prompt-only arrays, so the next
            // start sees a count of 0 and fetches again.
            sqlhandler.executeQuery("DELETE FROM Operator");

            setFirstValue();

            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (response.length() != 0) {
                        try {
                            String query, serviceid;

                            Log.i("Operator from WS  ", "" + response.length());

                            JSONObject json_data;


                            for (int i = 0; i < response.length(); i++) {

                                json_data = response.getJSONObject(i);

                                // Doubling single quotes keeps names containing an apostrophe
                                // valid inside the SQL string literals. Each row is both stored
                                // and appended to the arrays, so the cache and the spinners match.
                                query = String.format("INSERT INTO Operator (operator_name,code,type) values('%s','%s','%s')", json_data.getString("OPERATOR_NAME").replace("'", "''"), json_data.getString("OPCODE").replace("'", "''"), json_data.getString("service_id").replace("'", "''"));

                                serviceid = json_data.getString("service_id");

                                writeArray(serviceid, json_data.getString("OPERATOR_NAME"), json_data.getString("OPCODE"));

                                sqlhandler.executeQuery(query);

                            }

                        } catch (Exception e1) {
                            Toast.makeText(cxt, "Error" + e1.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(cxt, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            if (Common.internet_status) {
                VolleySingleton.getInstance(cxt).addToRequestQueue(request);
            }

        } catch (Exception ex) {
            Toast.makeText(cxt, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each of the eight arrays becomes a one-element array holding "Select Operator" or code "0".
     * The prompt always sits at index 0, and real operators start at index 1.
     */
    private void setFirstValue() {

        Common.pre_spinnername = new String[1];
        Common.pre_spinnercode = new String[1];

        Common.dth_spinnername = new String[1];
        Common.dth_spinnercode = new String[1];

        Common.data_spinnername = new String[1];
        Common.data_spinnercode = new String[1];

        Common.post_spinnername = new String[1];
        Common.post_spinnercode = new String[1];

        Common.pre_spinnername[0] = "Select Operator";
        Common.pre_spinnercode[0] = "0";

        Common.dth_spinnername[0] = "Select Operator";
        Common.dth_spinnercode[0] = "0";

        Common.data_spinnername[0] = "Select Operator";
        Common.data_spinnercode[0] = "0";

        Common.post_spinnername[0] = "Select Operator";
        Common.post_spinnercode[0] = "0";


    }

    // Service id 1 = prepaid, 2 = DTH, 3 = data card, 4 = postpaid
    private void writeArray(String serviceid, String name, String code) {

        // Each match copies the name and code arrays one element longer and writes to the new last
        // slot, keeping the pair index-aligned. A service id outside "1" to "4" is ignored, so
        // that operator appears in no spinner.
        if (serviceid.equalsIgnoreCase("1")) {
            Common.pre_spinnername = Arrays.copyOf(Common.pre_spinnername, Common.pre_spinnername.length + 1);
            Common.pre_spinnercode = Arrays.copyOf(Common.pre_spinnercode, Common.pre_spinnercode.length + 1);

            Common.pre_spinnername[Common.pre_spinnername.length - 1] = name;
            Common.pre_spinnercode[Common.pre_spinnercode.length - 1] = code;
        } else if (serviceid.equalsIgnoreCase("2")) {
            Common.dth_spinnername = Arrays.copyOf(Common.dth_spinnername, Common.dth_spinnername.length + 1);
            Common.dth_spinnercode = Arrays.copyOf(Common.dth_spinnercode, Common.dth_spinnercode.length + 1);

            Common.dth_spinnername[Common.dth_spinnername.length - 1] = name;
            Common.dth_spinnercode[Common.dth_spinnercode.length - 1] = code;
        } else if (serviceid.equalsIgnoreCase("3")) {
            Common.data_spinnername = Arrays.copyOf(Common.data_spinnername, Common.data_spinnername.length + 1);
            Common.data_spinnercode = Arrays.copyOf(Common.data_spinnercode, Common.data_spinnercode.length + 1);

            Common.data_spinnername[Common.data_spinnername.length - 1] = name;
            Common.data_spinnercode[Common.data_spinnercode.length - 1] = code;
        } else if (serviceid.equalsIgnoreCase("4")) {
            Common.post_spinnername = Arrays.copyOf(Common.post_spinnername, Common.post_spinnername.length + 1);
            Common.post_spinnercode = Arrays.copyOf(Common.post_spinnercode, Common.post_spinnercode.length + 1);

            Common.post_spinnername[Common.post_spinnername.length - 1] = name;
            Common.post_spinnercode[Common.post_spinnercode.length - 1] = code;

        }

    }

    /**
     * The type column holds the service id written by the web-service path, so writeArray sorts
     * the rows the same way both times.
     */
    private void readOperatorFromSQLite() {
        try {
            Cursor cursor = sqlhandler.selectQuery("SELECT operator_name,code,type FROM Operator");
            cursor.moveToFirst();

            setFirstValue();

            // Common.operator_status is set true only on this path, when cached rows exist.
            if (cursor.moveToFirst() && cursor != null && cursor.getCount() != 0) {
                Common.operator_status = true;
                String nm, cd, type;
                do {
                    nm = cursor.getString(cursor.getColumnIndex("operator_name"));
                    cd = cursor.getString(cursor.getColumnIndex("code"));
                    type = cursor.getString(cursor.getColumnIndex("type"));

                    writeArray(type, nm, cd);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(cxt, "Loading error" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the autoOperator table from the web service and then rebuilds the map. The old
     * rows are deleted only when the reply is non-empty, so an empty reply keeps the previous
     * contents.
     */
    void getAutoOperator() {

        try {
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(true);
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setCancelable(false);
            pDialog.setMessage("Loading Operator...");
            pDialog.show();

            String url = Common.COMMON_URL + "GetAllOperatorCode.asmx/getAllOperatorDetails";


            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (response.length() != 0) {
                        try {
                            Log.e("Responce", response.toString());

                            String query;
                            sqlhandler.executeQuery("DELETE FROM autoOperator");

                            JSONObject json_data;

                            for (int i = 0; i < response.length(); i++) {

                                json_data = response.getJSONObject(i);


                                // This INSERT lists no columns, so it relies on the table's column
                                // order of ServiceProvider, then code.
                                query = "INSERT INTO autoOperator values('" + json_data.getString("ServiceProvider").replace("'", "''") + "','" + json_data.getString("CODE").replace("'", "''") + "')";
                                sqlhandler.executeQuery(query);

                            }
                            loadAutoOperator();
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    pDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                }
            });
            if (Common.internet_status) {
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds Common.autoOperatorMap from the table, keyed by code with the service provider as
     * value, so a repeated code keeps the last row read. Common.autoOperator becomes true only
     * when rows exist, which stops start from fetching the table again.
     */
    public void loadAutoOperator() {
        try {
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(true);
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setCancelable(false);
            pDialog.setMessage("Loading Operator...");
            pDialog.show();
            Common.autoOperatorMap.clear();

            Cursor cursor = sqlhandler.selectQuery("SELECT * FROM autoOperator");

            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                Common.autoOperator = true;

                do {

                    operatortype = cursor.getString(cursor.getColumnIndex("ServiceProvider"));
                    // The name field here holds the code column, which becomes the map key.
                    name = cursor.getString(cursor.getColumnIndex("code"));

                    Common.autoOperatorMap.put(name, operatortype);


                } while (cursor.moveToNext());

            }
            cursor.close();
            pDialog.hide();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
