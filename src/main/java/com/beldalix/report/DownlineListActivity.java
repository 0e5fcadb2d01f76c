/*
 * Loads a member list from the UserDownline service as soon as the screen opens. onCreate starts
 * DownlineListTask when Common.internet_status is set; otherwise only a toast appears. The task
 * shows the progress dialog and posts Common.lapuid with the Regid and RechargeID headers. It then
 * hides the dialog and passes the raw body to parseJSONDownlineList. The parser fills four
 * parallel arrays, one entry per member, and binds them to the list through a single adapter.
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
import com.beldalix.adapter.DownLineAdapterList;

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

public class DownlineListActivity extends Activity {

    String type;
    ListView listview;
    String txtAmt, txtBalance;
    /**
     * Parallel arrays, where index i of each holds one member's id, name, mobile number and
     * balance.
     */
    String id[];
    String name[];
    String mobile[];
    String balance[];
    DownLineAdapterList adapter;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_list);
        listview = (ListView) findViewById(R.id.down_list);
        Bundle bundle = getIntent().getExtras();
        // getExtras must not be null here, so callers have to pass extras.
        type = bundle.getString("type");

        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        // Can't be cancelled, so it stays up until onPostExecute hides it.
        pDialog.setCancelable(false);

        // The request runs once per onCreate, so recreating the activity, for example on rotation,
        // fetches the list again.
        if (Common.internet_status)
            new DownlineListTask().execute();
        else {
            Toast.makeText(DownlineListActivity.this, "Internet connection is not available", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Expects a JSON array of objects with the keys "Member ID", "Member Name", "MobileNo" and
     * "Balance". Null input, from a failed request, and an empty array each show a toast. A row
     * missing any key throws a JSONException, so parsing stops, the error is only logged, and no
     * adapter is set.
     */
    void parseJSONDownlineList(String in) {

        try {
            if (in != null) {
                JSONArray array = new JSONArray(in);
                if (array.length() == 0) {
                    Toast.makeText(this, "Wrong responce", Toast.LENGTH_LONG).show();
                } else {
                    // Sized to the row count, so every index is filled before the adapter is
                    // built.
                    id = new String[array.length()];
                    name = new String[array.length()];
                    mobile = new String[array.length()];
                    balance = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        id[i] = jo.getString("Member ID");
                        name[i] = jo.getString("Member Name");
                        mobile[i] = jo.getString("MobileNo");
                        balance[i] = jo.getString("Balance");

                    }
                    // Built once after the loop, so it only sees fully filled arrays. It receives
                    // the application context rather than the activity.
                    adapter = new DownLineAdapterList(
                            getApplicationContext(), id, name, mobile,
                            balance);
                    listview.setAdapter(adapter);
                }
            } else {
                Toast.makeText(this, "Internet connection is not available", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            Log.e("JSONError", e.getMessage());
        }

    }

    public class DownlineListTask extends AsyncTask<Void, Void, String> {

        String url = Common.COMMON_URL
                + "DownlineService.asmx/UserDownline";

        /**
         * Joins the body 4096 bytes at a time until read reports end of stream. Each chunk is
         * decoded separately with the default charset.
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

        @Override
        protected String doInBackground(Void... params) {
            // Encodes spaces so that the URI constructor accepts the URL.
            url = url.replaceAll(" ", "%20");
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost http = new HttpPost();
            String json = null;
            try {

                URI api = new URI(url);
                http.setURI(api);

                http.addHeader("Regid", Common.regid);
                http.addHeader("RechargeID", Common.recharge_id);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // The only form field, taken from Common.
                nameValuePair.add(new BasicNameValuePair("LapuId", Common.lapuid));
                UrlEncodedFormEntity urlEncodedFormEntity;
                urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                http.setEntity(urlEncodedFormEntity);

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
            // Hides the dialog before parsing, so toasts and the list appear without it.
            pDialog.hide();
            parseJSONDownlineList(result);
        }

    }
}
