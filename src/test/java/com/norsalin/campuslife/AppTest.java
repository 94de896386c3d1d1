/*
 * Gives every test a fresh campus server on a free port and resets the app's static state so each
 * test begins like a new process. It then points the app's runtime cache at that server before
 * Global is initialised. Tests drive real activities through Robolectric: login types the
 * credentials and clicks submit, and waitFor idles the main looper while OkHttp replies arrive on
 * background threads. next and open take the screens the app starts off the application's
 * started-activity queue. settle waits for all calls to go quiet before it stops the server, so a
 * late reply cannot reach the next test.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norsalin.campuslife.activity.ChargeDetailActivity;
import com.norsalin.campuslife.activity.ChargeListActivity;
import com.norsalin.campuslife.activity.ChargeTimeActivity;
import com.norsalin.campuslife.activity.LoginActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.common.Global;
import com.renvivex.utils.ui.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import campusserver.CampusServer;

/**
 * Base of the app's tests: a campus server stand-in seeded afresh for every test, the app pointed
 * at it with fresh static state, and helpers to log in, wait for the server's replies and find
 * what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded user bound to room 1号楼101 (data/user.json), its password, and the SMS code the server accepts. */
    protected static final String PHONE = "13800000001", PASSWORD = "123456", SMS_CODE = "6666";
    /** The server stand-in of this test, started from the seed data. */
    protected CampusServer server;
    /** The application Robolectric created for this test. */
    protected CampuslifeApplication app;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the server take any free port, and the tests reach it only through
        // server.address().
        server = CampusServer.start(0);
        // restartApp nulls Global's cache fields, so the server address must be written after it
        // and not before.
        restartApp();
        Global.getRuntimeCache().setValue(IpCache.class, server.address());
        Global.init(app);
    }

    /** Waits for the server calls in flight, so that no late reply lands in the next test, then stops the server. */
    @After
    public void settle() {
        waitForCalls();
        server.stop();
    }

    /** Waits until no server call has been in flight for a few polls (their replies handled). */
    protected static void waitForCalls() {
        // quiet is a one-element array so the lambda can keep a count across polls. It drops back
        // to 0 whenever any OkHttp thread is RUNNABLE and grows by one on each idle poll. The wait
        // therefore ends only after five quiet polls in a row, which is about four 10 ms sleeps in
        // waitFor.
        final int[] quiet = {0};
        waitFor(() -> (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp")
                && t.getState() == Thread.State.RUNNABLE) ? quiet[0] = 0 : ++quiet[0]) >= 5);
    }

    /** A later start of the app: drops the statics a new process would not have and runs onCreate again; saved settings stay. */
    protected void restartApp() {
        // These Global fields are nulled by reflection, so the next start does not reuse objects
        // left over from the previous test.
        for (String field : new String[]{"dataManager", "runtimeCache", "notificationRuntimeCache", "persistenceCache"})
            ReflectionHelpers.setStaticField(Global.class, field, null);
        Global.ManageServerUrl = "";
        // Each of these screens keeps a static instance, and clearing it stops a screen from an
        // earlier test from being reached through it.
        for (Class<?> c : new Class<?>[]{LoginActivity.class, MainActivity.class, ChargeListActivity.class, ChargeDetailActivity.class, ChargeTimeActivity.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
        // The Toast helper's static instance would otherwise carry over between tests.
        ReflectionHelpers.setStaticField(Toast.class, "instance", null);
        // The login flag is static too, so every test starts logged out.
        CampuslifeApplication.isLogin = false;
        app = (CampuslifeApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already created the application; calling onCreate again replays start-up
        // on the cleared statics.
        app.onCreate();
    }

    /** Logs the user in through the real LoginActivity and takes the MainActivity it opens off the started screens. */
    protected void login(String phone, String password) {
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are typed into.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, password);
        // The login screen finishes only once the server's reply has been handled, and that is
        // what the next wait watches for.
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        // Taking the MainActivity intent off the queue means later calls to next see only screens
        // started after login.
        next(MainActivity.class);
    }

    /** Runs the main looper, while the server's replies arrive on other threads, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The looper is idled before the first check, so a condition that queued main-thread work
        // already satisfies passes without sleeping. Each later pass runs the reply callbacks that
        // network threads posted in the meantime.
        for (ShadowLooper.idleMainLooper(); !condition.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives the network threads time to post their replies before the
                // next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view and returns the text of the toast shown after it (waiting for the server if need be). */
    protected static String clickToast(View view) {
        // Resetting first means a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks source, picks 拍摄 in the source dialog and lets the camera save photo to the file the screen asks for (null: nothing saved); returns the toast that follows. */
    protected static String shoot(Activity screen, View source, byte[] photo) throws IOException {
        source.performClick();
        // Item 0 of the source dialog is 拍摄, the camera option.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The screen started the camera for a result, and that intent carries the target file Uri
        // in EXTRA_OUTPUT.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        if (photo != null)
            Files.write(Paths.get(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
        ShadowToast.reset();
        // RESULT_OK is delivered for the same intent the screen started, so the screen sees a
        // completed capture.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the TextView id below root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id on the screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Types text into the EditText id on the screen. */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the next screen the app starts (the latest one) and checks that it is screen. */
    protected Intent next(Class<? extends Activity> screen) {
        // peek leaves the intent queued so the wait does not consume it, and
        // getNextStartedActivity then removes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Class names are compared, so an unexpected screen fails the test right here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the next screen, which must be screen, with the intent the app built. */
    protected <T extends Activity> T open(Class<T> screen) {
        // The activity is built with the exact intent the app started, so any extras the app put
        // on it reach the screen.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** Waits until the list (the RecyclerView stand-in keeps its rows in one layout) shows count rows and returns row index. */
    protected static View row(Activity screen, int list, int index, int count) {
        // The list's first child is the layout that holds the rows. Waiting for the full count
        // means the wait passes only once the whole reply is shown, not a partial list.
        ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(list)).getChildAt(0);
        waitFor(() -> rows.getChildCount() == count);
        return rows.getChildAt(index);
    }

    /** Waits until the home screen shows the tool labelled name (its tag's modalname) and returns it. */
    protected static View tool(Activity main, String name) {
        // The one-element array lets the lambda hand the found view back out.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(main.getWindow().getDecorView(), name)) != null);
        return found[0];
    }

    private static View find(View view, String name) {
        // This is a depth-first search: a view matches when its tag is a Map whose modalname
        // equals name. The first match in child order wins, and null comes back when nothing
        // matches.
        if (view.getTag() instanceof Map && name.equals(((Map<?, ?>) view.getTag()).get("modalname")))
            return view;
        // The loop condition also checks for ViewGroup, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null)
                return found;
        }
        return null;
    }
}
