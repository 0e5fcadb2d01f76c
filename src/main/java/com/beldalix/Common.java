/*
 * Holds app-wide state as static fields that any screen can read and write: session details,
 * feature flags, the network status, and paired name and code arrays for spinners. It also holds a
 * few helpers. As a BroadcastReceiver, each broadcast it receives refreshes internet_status
 * through checkInternetConenction. sendSms reads the receiver number kept in SMSActivity and
 * reports the result through show or a toast. getTime converts a date or time string from one
 * pattern to another.
 */
package com.beldalix;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Common extends BroadcastReceiver {

    public static Context context = null;
    public static Map<String, String> autoOperatorMap = new HashMap<String, String>();
    /**
     * Stays false until checkInternetConenction first runs, and it is rewritten on every check.
     */
    public static boolean internet_status = false;
    public static boolean loginflag = false;
    public static boolean logoutflag = false;

    public static boolean report = false;
    public static boolean autoOperator = false;
    public static String fonts = "fonts/Roboto-Bold.ttf";
    public static boolean operator_status = false;

    public static String COMMON_URL = "https://mobile-topup.example/WebServiceses/";

   public static String usercode;
    public static String mobileno;
    public static String name;
    public static String usertype;
    public static String contact;
    public static String parentid;
    public static String usertypeotomax;
    public static String user_name;
    public static String password;
    public static String regid;
    public static String IMEI;
    public static String emailid;
    public static String recharge_id;
    public static String lapuid;
    public static String updateddate;
    public static String loginId;
    public static String recentchanges;
    public static String version;
    public static String versioncode;
    static String playurl = "https://play.google.com/store/apps/details?id=com.beldalix";
    int verCode;

    public static int resCount = 0;

    /**
     * Paired by index with day_spinnercode: the label at position i sends the code at position i,
     * so "Five Days" at index 3 pairs with "4".
     */
    public static String[] day_spinnername = {"Select Day", "Today", "Two Days",
            "Five Days", "Ten Days"};

    public static String[] day_spinnercode = {"-1", "0", "1", "4", "9"};
    public static boolean backFromBrowse = false;

    /**
     * A null ConnectivityManager or a null network array leaves the result false. The loop does
     * not stop at the first match, but one CONNECTED entry is enough to make the result true.
     */
    public static void checkInternetConenction(Context context) {
        // Reset before scanning so that a lost connection reads as false instead of keeping an
        // earlier true.
        internet_status = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();
            if (netInfoArr != null) {
                for (int i = 0; i < netInfoArr.length; i++) {
                    if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        internet_status = true;
                    }
                }
            }
        }

    }

    /**
     * Every delivered broadcast re-runs the check with the context it was delivered on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        checkInternetConenction(context);
    }

    /**
     * Sends an SMS-mode command to the receiver number saved in SMSActivity's Setting dialog, and
     * tells the user whether it went.
     */
    public static void sendSms(Context context, String message) {
        // A null or empty number stops here with a dialog, so nothing is handed to SmsManager.
        if (SMSActivity.receiver == null || SMSActivity.receiver.length() == 0) {
            show(context, "Please save the receiver number in Setting first");
            return;
        }
        try {
            // No sent or delivery intents are passed, so the toast only means the call returned
            // without throwing. It does not confirm delivery.
            SmsManager.getDefault().sendTextMessage(SMSActivity.receiver, null, message, null, null);
            Toast.makeText(context, "Message sent", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from sending is shown to the user as its message text.
            show(context, e.getMessage());
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only the OK button closes it.
     * If building or showing the dialog throws, the exception message is shown as a toast instead.
     */
    public static void show(Context context, String msg) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Message");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(msg).setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the empty string on any failure. For example, "\"14:30\"" read with "HH:mm" and
     * written with "hh:mm a" gives "02:30 PM" under an English default locale.
     */
    public static String getTime(String time, String inputPattern,
                                 String outputPattern) {
        String str = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        // A null time throws inside this block. Parse failures from SimpleDateFormat are java.text
        // exceptions, so the generic catch below handles them, and str stays "".
        try {
            time = time.replaceAll("\"", "");
            android.util.Log.i("In time ", time);
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            android.util.Log.i("ParseException Error ", e.toString());
        } catch (Exception e) {
            android.util.Log.i("Error in date", e.toString());
        }
        return str;
    }

    /**
     * Paired by index with circle_spinnervalue. Index 0 is the prompt, with value "-1", and index
     * 5 "Delhi NCR" pairs with "delhi-ncr".
     */
    public static String[] circle_spinnername = {"Select circle",
            "Andhra Pradesh & Telangana", "Assam", "Bihar & Jharkhand",
            "Chennai", "Delhi NCR", "Gujarat", "Himachal Pradesh", "Haryana",
            "Jammu & Kashmir", "Karnataka", "Kerala", "Kolkata",
            "Maharashtra & Goa", "Madhya Pradesh & Chhattisgarh", "Mumbai",
            "North East", "Odisha", "Punjab", "Rajasthan", "Tamil Nadu",
            "Uttar Pradesh East", "Uttar Pradesh West & Uttarakhand",
            "West Bengal"};

    public static String[] circle_spinnervalue = {"-1", "andra-pradesh-telangana",
            "assam", "bihar-jharkhand", "chennai", "delhi-ncr", "gujarat",
            "himachal-pradesh", "haryana", "jammu-kashmir", "karnataka",
            "kerala", "kolkata", "maharashtra-goa",
            "madhya-pradesh-chhattisgarh", "mumbai", "north-east", "odisha",
            "punjab", "rajasthan", "tamil-nadu", "uttar-pradesh-east",
            "uttar-pradesh-west-uttarakhand", "west-bengal"};

    /**
     * This array and the arrays below stay null until something assigns them, so any reader must
     * handle null.
     */
    public static String[] pre_spinnername = null;

    public static String[] pre_spinnercode = null;

    public static String[] dth_spinnername = null;

    public static String[] dth_spinnercode = null;

    public static String[] data_spinnername = null;

    public static String[] data_spinnercode = null;

    public static String[] post_spinnername = null;

    public static String[] post_spinnercode = null;
    public static String[] preSmsCode = null;

    public static String[] dthSmsCode = null;

    public static String[] dataSmsCode = null;

    public static String[] postSmsCode = null;

    public static String[] special_spinnername = null;
    public static String[] special_spinnercode = null;
    public static String[] specialSmsCode = null;
    public static String[] circle_code = null;
    public static String[] circle_name = null;

}
