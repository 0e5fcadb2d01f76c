/*
 * Sends one plain-text mail through authenticated SMTP in the background, showing a non-cancelable
 * progress dialog until it finishes. The arguments are read by position: the sender address, the
 * password, a List of recipient addresses, the subject, and the body. The send result, true or
 * false, picks the closing toast.
 */
package com.beldalix.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a message from the sender's account over Gmail's SMTP service (port 587, STARTTLS when
 * offered). Arguments: from address, from password, list of recipients, subject, body.
 */
public class SendMailTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * This is the host and port that JavaMail connects to, on port 587, which is the SMTP
     * submission port.
     */
    static final String SMTP_HOST = "smtp.gmail.com";
    static final String SMTP_PORT = "587";

    private final Activity activity;
    private ProgressDialog pDialog;

    public SendMailTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built here on the UI thread, before the background work starts.
        // onPostExecute later dismisses the same instance.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Sending mail..");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Boolean doInBackground(Object... args) {
        // The casts run outside the try, so the arguments must have exactly these types at these
        // positions.
        final String from = (String) args[0];
        final String password = (String) args[1];
        List<String> to = (List<String>) args[2];
        Properties props = new Properties();
        props.put("mail.smtp.host", SMTP_HOST);
        props.put("mail.smtp.port", SMTP_PORT);
        // With auth set to true, the session logs in with the Authenticator below. With
        // starttls.enable, the connection is upgraded to TLS when the server offers it.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // Both values are in milliseconds. A connect or read that stalls for 10 seconds fails the
        // send instead of leaving the dialog up.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        // from and password are final so the anonymous Authenticator can return them when the
        // session needs credentials.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // Every address becomes a TO recipient. A malformed address throws AddressException,
            // which ends in false.
            for (String address : to) {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
            }
            message.setSubject((String) args[3]);
            message.setText((String) args[4]);
            // Transport.send connects, sends to every recipient and closes. Any rejection throws,
            // and the catch turns it into false.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            Log.e("SendMailTask", String.valueOf(e));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // This runs on the UI thread with the value returned by doInBackground.
        pDialog.dismiss();
        Toast.makeText(activity, sent ? "Mail sent" : "Mail could not be sent", Toast.LENGTH_LONG).show();
    }
}
