/*
 * Base class of the app's Robolectric tests, run by AppRunner with the RealTabHost shadows. Before
 * each test it starts a fresh local web server from StandInServer, so every test sees the same
 * data, reuses one GreenMail SMTP server, and resets Common's operator state. After each test it
 * waits for queued AsyncTasks and stops the Volley queue. The static helpers drive screens as a
 * user would: launch or log in, type and click, then poll the main looper with waitFor until an
 * alert, toast, list or started activity appears.
 */
package com.beldalix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldalix.recharge.VolleySingleton;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StandInServer;

/**
 * Runs the app as its host would, against the stand-in web service (fresh state every test) and an
 * SMTP server on this machine.
 */
@RunWith(AppRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTest {

    // These are static so they outlive a single test instance. The server is replaced each test,
    // while the mail server is started once and then reused.
    static StandInServer server;
    static GreenMail mail;

    @Before
    public void startStandIns() throws Exception {
        // Stopping the previous server before starting a new one frees its port and drops any
        // changes an earlier test made, such as balances and passwords.
        if (server != null) server.stop();
        server = StandInServer.start(StandInServer.DATA, StandInServer.KEY_STORE);
        if (mail == null) {
            // The mail server listens on port 587, the same port as SendMailTask.SMTP_PORT, and
            // only on the loopback address.
            mail = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
            mail.start();
        }
        // Purging the mailboxes keeps one test's mails out of the next, because the server itself
        // is never restarted.
        mail.purgeEmailFromAllMailboxes();
        // The account that sends mail is registered with the server's mailFrom as both address and
        // login, using server.mailPassword.
        mail.setUser(server.mailFrom, server.mailFrom, server.mailPassword);
        Common.checkInternetConenction(RuntimeEnvironment.getApplication());
        // These are static fields, so values left by one test would otherwise carry into the next.
        Common.autoOperator = false;
        Common.autoOperatorMap.clear();
    }

    /** The app's AsyncTasks share one serial executor: let the queued ones finish. */
    @After
    public void drainAsyncTasks() throws Exception {
        // A one-element array lets the lambda, which runs on the executor's thread, set a flag
        // that this thread reads.
        final boolean[] done = {false};
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this flag is set only
        // after every task queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor("the queued background tasks", 60, () -> done[0]);
    }

    /** Lets the queued tasks finish and hands their results to the screens. */
    void settle() throws Exception {
        // Draining first lets background work finish. Idling the main looper afterwards runs what
        // that work posted back, such as onPostExecute.
        drainAsyncTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void dropVolley() throws Exception {
        // instance is private and static, so reflection is the only way the test can read and
        // clear it.
        Field field = VolleySingleton.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object volley = field.get(null);
        if (volley != null) {
            Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(volley)).stop();
            // With instance null again, the next getInstance call builds a new queue for the next
            // test.
            field.set(null, null);
        }
    }

    /** Lets the main looper run until the condition holds, for at most the given seconds. */
    static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // For example, 10 seconds gives a deadline 10000 ms ahead. Polling every 50 ms allows
        // about 200 checks.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check, so main-thread callbacks can change the state
            // the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        // This throws an AssertionError, which fails the test with the awaited item in its
        // message.
        fail("Timed out waiting for " + what);
    }

    static <T extends Activity> T open(Class<T> cls, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        Bundle b = new Bundle();
        // The extra is wrapped in a Bundle so the screen's getExtras() is non-null, as
        // ViewPaymentReportActivity requires.
        b.putString("type", type);
        intent.putExtras(b);
        // setup() runs the lifecycle through create, start and resume, so onCreate has already run
        // when the activity is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next activity the app starts, and starts it as the host does. */
    static Activity next(int seconds) throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        // getNextStartedActivity removes each intent it returns.
        waitFor("an activity to start", seconds, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // A null intent fails here with a clear assertion instead of an NPE on getComponent.
        assertNotNull(intent);
        // The class is resolved from the intent's explicit component, so the intent must name an
        // activity class.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent the home screen starts the app with. */
    static Intent launcher() {
        // This asks the package manager for the launcher intent of the app's package, as a home
        // screen does.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.beldalix");
    }

    /** Starts the app from its launcher activity, as a user does, up to the mode chooser. */
    static Activity launchApp() throws Exception {
        // The returned controller is not kept. The splash screen only needs to run its own code.
        Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        // The wait ends once Common.post_spinnername holds more than one entry, which means the
        // operator lists have arrived.
        waitFor("operators", 10, () -> Common.post_spinnername != null && Common.post_spinnername.length > 1);
        return next(10);
    }

    /** Logs in from the login screen and returns the home screen it opens. */
    static Activity login(String user, String password) throws Exception {
        // The login screen is built directly instead of being reached from launchApp, so tests can
        // log in without the splash step.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtuname, user);
        type(login, R.id.edtpassword, password);
        click(login, R.id.btnlogin);
        // The home screen differs by user type, so the caller gets the started activity as a plain
        // Activity.
        return next(10);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs anything the click handler posted to the main looper before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** The latest shown alert that is not a progress dialog, or null. */
    static AlertDialog alert() {
        // The list is walked from the end so the most recently shown dialog wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // ProgressDialog extends AlertDialog, so it is excluded explicitly. Dismissed dialogs
            // are skipped through isShowing.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    static String alertText() {
        AlertDialog alert = alert();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Waits for an alert whose message contains the text, and returns it. */
    static AlertDialog waitForAlert(String text, int seconds) throws Exception {
        // alertText() is called twice, so an alert that changes between the two calls is just
        // checked again on the next poll.
        waitFor("an alert with " + text, seconds, () -> alertText() != null && alertText().contains(text));
        return alert();
    }

    static void press(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text, int seconds) throws Exception {
        // This compares the latest toast for exact equality, not containment as alerts use.
        waitFor("a toast " + text, seconds, () -> text.equals(toast()));
    }

    /** The rows a list shows. */
    static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list instead of failing. Each item is turned into text
        // with String.valueOf.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    static void clearAlerts() {
        // Both shadow registries are reset, so alert() and dialog() no longer see dialogs shown
        // earlier in the test.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
    }

    static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
