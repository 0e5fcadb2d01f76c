/*
 * Posts a push registration id to CommonUtilities.SERVER_URL as a form field, sending the user's
 * Regid and RechargeID headers from Common. It reports success only when the server's JSON array
 * reply confirms the update. On success it records the server registration with GCMRegistrar.
 * Every failure ends in false.
 */
package com.beldalix;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Sends the device's push registration id to the server.
 */
public final class ServerUtilities {

    /**
     * Holds only static code, so no instances are made.
     */
    private ServerUtilities() {
    }

    /**
     * Posts the id the way LoginActivity.KeyRegisterTask posts a device id, and marks the device
     * registered on the server when the server says so.
     */
    static boolean register(Context context, String regId) {
        // Any exception ends up in the catch below and gives false. This covers a bad URL, a
        // network failure, or a reply that is not a JSON array.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost();
            request.addHeader("Regid", Common.regid);
            request.addHeader("RechargeID", Common.recharge_id);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("DeviceId", regId));
            // The id travels URL-encoded in the body under the key DeviceId, not as a header.
            request.setEntity(new UrlEncodedFormEntity(param));
            request.setURI(new URI(CommonUtilities.SERVER_URL));
            String result = EntityUtils.toString(httpClient.execute(request).getEntity());
            JSONArray jArray = new JSONArray(result);
            // Only the first element is checked, and its Status must match the text ignoring case.
            // An empty array, or any other Status, falls through to false.
            if (jArray.length() != 0 && jArray.getJSONObject(0).getString("Status")
                    .equalsIgnoreCase("Update deviceid successfully")) {
                // Once this is stored, GCMRegistrar reports the device as registered on the
                // server.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            }
        } catch (Exception e) {
            Log.e(CommonUtilities.TAG, String.valueOf(e));
        }
        return false;
    }
}
