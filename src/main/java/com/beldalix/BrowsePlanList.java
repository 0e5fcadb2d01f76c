/*
 * Loads recharge plans for one tab of the plan browser and lists them. onCreateView reads the plan
 * category from the fragment arguments, and the mobile number, operator, circle and circle
 * position from the host activity's intent. It then starts BrowsPlansTask, which posts the number,
 * operator and circle to a fixed plan service on a background thread. parseResult takes the child
 * array matching the category from each object of the reply, fills the amount, validity and
 * description arrays, and binds them through BrowsePlansAdapterList. Tapping a row sends the
 * chosen amount and the original inputs back to MobileActivity and closes the browser.
 */
package com.beldalix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldalix.adapter.BrowsePlansAdapterList;
import com.beldalix.recharge.MobileActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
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

public class BrowsePlanList extends Fragment {

    /**
     * Copied from the host activity's intent. They serve both as request fields and as the extras
     * handed back when a row is tapped.
     */
    String opName, cirName, mobileNumber;
    String strUrl;
    ProgressDialog pDialog;
    String itemString;
    ListView listView;
    Bundle extras, b;
    /**
     * Column arrays shared between parseResult and the item click listener, which reads strAmount
     * at the tapped position.
     */
    String[] strAmount, strValidity, strDescription;
    /**
     * Bundle.getInt returns 0 when "cirPos" is absent, so the value stays 0 in that case.
     */
    int circlePos = 0;


    String plan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.browse_listview, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // A fresh dialog is tied to the current activity each time the view is built.
        if (pDialog != null) {
            pDialog = null;
        }

        pDialog = new ProgressDialog(getActivity());
        b = getArguments();
        // The category chooses which child array parseResult reads, and it is compared there
        // without regard to case.
        plan = b.getString("plans");
        extras = getActivity().getIntent().getExtras();
        opName = extras.getString("opName");
        cirName = extras.getString("cirName");
        mobileNumber = extras.getString("mobileNumber");
        circlePos = extras.getInt("cirPos");
        // The request starts from onCreateView, so the plans are fetched again each time this
        // fragment's view is recreated.
        new BrowsPlansTask().execute();

        return rootView;
    }

    void parseResult(String result) {
        // Only a null reference stops here. After a failed request the task passes the text
        // "null", which JSONArray rejects, and the outer catch logs it.
        if (result == null) return;
        try {
            JSONArray resultArray = new JSONArray(result);
            Log.i("Result of browse plan", result);

            try {
                // The column arrays are replaced for each top-level object, so when the reply
                // holds several objects the list shows only the last one's plans.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    Log.i("Result of browse plan", jsonObject.toString());

                    // Each branch maps a category to its key. Full and talktime both read "Topup",
                    // 2g reads "TwoG" and 3g reads "ThreeG"; Local, STD, ISD and other read
                    // "Local", "STD", "ISD" and "Other". A category matching none leaves the
                    // arrays as they were, which is null if nothing was parsed before.
                    // getJSONArray throws on a missing key, and the inner catch then skips the
                    // rest of the loop and the adapter.
                    if(plan.equalsIgnoreCase("full") || plan.equalsIgnoreCase("talktime")) {
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("Topup");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        // Each row is itself an array: index 0 is the amount, 1 the validity and 3
                        // the description, and index 2 is never read. If a row fails, the loop
                        // moves on and that slot stays partly or wholly null. A row with only
                        // three entries, for example, keeps its amount and validity but gets a
                        // null description.
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    } else if(plan.equalsIgnoreCase("2g")) {
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("TwoG");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    } else if(plan.equalsIgnoreCase("3g")) {
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("ThreeG");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    } else if(plan.equalsIgnoreCase("Local")) {
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("Local");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    } else if(plan.equalsIgnoreCase("STD")) {
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("STD");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    } else if(plan.equalsIgnoreCase("ISD")) {
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("ISD");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    } else if(plan.equalsIgnoreCase("other")) {

                        // The category test ignores case, but the JSON key must be exactly
                        // "Other".
                        JSONArray jsonArrayChild = jsonObject.getJSONArray("Other");
                        strAmount = new String[jsonArrayChild.length()];
                        strValidity = new String[jsonArrayChild.length()];
                        strDescription = new String[jsonArrayChild.length()];
                        for (int childCount = 0; childCount < jsonArrayChild.length(); childCount++) {
                            try {
                                JSONArray jsonarray = jsonArrayChild.getJSONArray(childCount);
                                strAmount[childCount] = jsonarray.getString(0);
                                strValidity[childCount] = jsonarray.getString(1);
                                strDescription[childCount] = jsonarray.getString(3);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                // The adapter is built once, after every object is read, from whatever arrays the
                // last matching branch produced.
                BrowsePlansAdapterList adapterList = new BrowsePlansAdapterList(getActivity(), strAmount, strValidity, strDescription);
                listView.setAdapter(adapterList);

               // Reattached on each parse. It reads the field arrays at tap time, so position
               // indexes the same arrays the adapter was built from.
               listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                   @Override
                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // replaceAll treats the pattern as a regex whose dot matches any character,
                       // so "Rs. 199" becomes "199"; amounts without that prefix pass through
                       // unchanged.
                       itemString = strAmount[position].replaceAll("Rs. ", "");
                       // The shared flag in Common is set to true before the switch, recording
                       // that a plan was picked from this list.
                       Common.backFromBrowse = true;
                       Intent intent = new Intent(getActivity(), MobileActivity.class);
                       intent.putExtra("amount", itemString);
                       intent.putExtra("mobileNumber", mobileNumber);
                       intent.putExtra("opName", opName);
                       intent.putExtra("cirName", cirName);
                       // The circle position read in onCreateView goes back unchanged, or as 0 if
                       // the intent had none.
                       intent.putExtra("cirPos", circlePos);
                       Bundle bundle = new Bundle();
                       bundle.putString("type", "GPRS");
                       intent.putExtras(bundle);
                       startActivity(intent);
                       // Finishing the host activity closes the whole plan browser, not just this
                       // tab.
                       getActivity().finish();
                   }
               });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            Log.e("JSONError", e.getMessage());
        }
    }

    private class BrowsPlansTask extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // The dialog built in onCreateView is reused and shown on the main thread before the
            // request begins.
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * The same chunked reader as in BalanceTransferReport. It reads 4096 bytes at a time until
         * read returns -1 or 0 and decodes each chunk with the default charset.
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
        protected String doInBackground(Void... params) {

            String text = null;
            try {
                // The endpoint is a fixed address, not one built from Common.COMMON_URL. No
                // headers are added, so the three form fields make up the whole request.
                strUrl = "https://www.planprovider.example/RechargePlan.asmx/GetRechargePlan1";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("MobileNo", mobileNumber));
                nameValuePairs.add(new BasicNameValuePair(
                        "OperatorIRefName", opName));
                nameValuePairs.add(new BasicNameValuePair("StateIRefName",
                        cirName));

                // Log.i throws on a null message, so a null opName or cirName ends the request in
                // the catch below before anything is sent.
                Log.i("info of browse plan", opName);
                Log.i("circle of browse plan", cirName);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpPost.setURI(new URI(strUrl));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                text = getASCIIContentFromEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf turns a null text into the four-character string "null", so
            // onPostExecute always gets a non-null value.
            return String.valueOf(text);
        }

        @Override
        protected void onPostExecute(String result) {
            // hide() takes the dialog off screen but keeps the object for reuse, and the reply is
            // then parsed on the main thread.
            pDialog.hide();
            parseResult(result);
        }
    }
}
