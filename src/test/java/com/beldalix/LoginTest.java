/*
 * Drives the login screen through Robolectric against the `server` and `mail` objects inherited
 * from AppTest. It checks which home each role reaches, field validation and a refused password,
 * and the remembered login picked up by the splash screen. It also covers password change, logout,
 * and the forgotten-password mail. Each test builds its own activity, then waits with a timeout
 * for the toast, alert, activity or mail it expects, so asynchronous replies can land before
 * anything is asserted.
 */
package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    @Test
    public void eachRoleReachesItsHome() throws Exception {
        // Owner, distributor and retailer accounts each land on a different home activity; `login`
        // hands back the activity that was started.
        assertTrue(login("OW1001", "own123") instanceof AdminActivity);
        assertTrue(login("DS2001", "dist123") instanceof DistributorActivity);
        Activity retailer = login("RT3001", "ret123");
        assertTrue(retailer instanceof RetailerActivity);
        // The retailer home is started with a "type" extra of "GPRS", the same value the recharge
        // tests pass to `open`.
        assertEquals("GPRS", retailer.getIntent().getStringExtra("type"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty only the user-name error is checked; the password error is
        // expected only once a name has been typed.
        click(login, R.id.btnlogin);
        assertEquals("Please Enter User Name", String.valueOf(error(login, R.id.edtuname)));
        type(login, R.id.edtuname, "RT3001");
        click(login, R.id.btnlogin);
        assertEquals("Please Enter the Password", String.valueOf(error(login, R.id.edtpassword)));
        type(login, R.id.edtpassword, "wrong");
        click(login, R.id.btnlogin);
        // A wrong password is refused with a toast, and no activity is started, so the user stays
        // on the login screen.
        waitForToast("Wrong Username or password", 10);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginOpensTheHomeOnTheNextLaunchAndLogoutReturnsToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtuname, "RT3001");
        type(login, R.id.edtpassword, "ret123");
        ((CheckBox) login.findViewById(R.id.chklogin)).setChecked(true);
        click(login, R.id.btnlogin);
        assertTrue(next(10) instanceof RetailerActivity);

        // a new process starts with none of the in-memory session
        Common.lapuid = null;
        Common.loginId = null;
        // The splash screen must rebuild the session from what the checked box stored, reaching
        // RetailerActivity and restoring `Common.lapuid` to "RT3001".
        Robolectric.buildActivity(SplashScreen.class).setup();
        Activity home = next(5);
        assertTrue(home instanceof RetailerActivity);
        assertEquals("RT3001", Common.lapuid);
        click(home, R.id.btn_changepass);
        Dialog change = dialog();
        type(change, R.id.edtOldpasswod, "ret123");
        type(change, R.id.edtNewPassword, "fresh1");
        click(change, R.id.btnChange);
        waitForAlert("Password changed successfully", 10);
        // The new password is checked on the server's user record, not just by the alert text.
        assertEquals("fresh1", server.users.get("RT3001").password);

        // Logout must start LoginActivity, finish the home, and store "logoutStatus" as false; the
        // read defaults to true, so a missing key would fail the check.
        shadowOf(home).clickMenuItem(R.id.logout);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(home.getSharedPreferences("loginPrefs", 0).getBoolean("logoutStatus", true));
    }

    @Test
    public void forgotPasswordMailsTheResetMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnforgetpass);
        Dialog forget = dialog();
        // With both reset fields empty, the id field is flagged first with "Enter Name".
        click(forget, R.id.btnreset);
        assertEquals("Enter Name", String.valueOf(((android.widget.EditText) forget.findViewById(R.id.edtregid)).getError()));

        type(forget, R.id.edtregid, "RT3001");
        type(forget, R.id.edtregismoble, "9000000003");
        click(forget, R.id.btnreset);
        // An id and mobile number matching the account bring a status alert naming the registered
        // address; the mail is sent separately, so the inbox is polled for it afterwards.
        waitForAlert("Status : Password sent to your registered e-mail rita@mobile-topup.example", 10);
        waitFor("the reset mail", 15, () -> mail.getReceivedMessages().length == 1);
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("rita@mobile-topup.example", sent.getAllRecipients()[0].toString());
        assertEquals("Reset Password", sent.getSubject());
        // The reset mail carries the account's current password in its body.
        assertTrue(String.valueOf(sent.getContent()).contains("the password of login RT3001 is ret123"));
        waitForToast("Mail sent", 10);
    }

    @Test
    public void forgotPasswordForAnUnknownUserSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnforgetpass);
        Dialog forget = dialog();
        type(forget, R.id.edtregid, "RT3001");
        // The mobile number does not match the account, so the server answers "Wrong User".
        type(forget, R.id.edtregismoble, "9999999999");
        click(forget, R.id.btnreset);
        waitForToast("Wrong User", 10);
        // The absence of a mail cannot be polled for, so a fixed pause gives a late send time to
        // arrive before the empty inbox is asserted.
        Thread.sleep(500);
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
