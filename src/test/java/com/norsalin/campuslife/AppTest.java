package com.norsalin.campuslife;

import android.view.View;
import android.widget.EditText;

import com.norsalin.campuslife.activity.ChargeDetailActivity;
import com.norsalin.campuslife.activity.ChargeListActivity;
import com.norsalin.campuslife.activity.ChargeTimeActivity;
import com.norsalin.campuslife.activity.LoginActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.common.Global;
import com.renvivex.utils.ui.Toast;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import campusserver.CampusServer;

/**
 * Base of the app's tests: a campus server stand-in per test class, the app pointed at it with
 * fresh static state for every test, and helpers to log in and to wait for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded user bound to room 1号楼101 (data/user.json), its password, and the SMS code the server accepts. */
    protected static final String PHONE = "13800000001", PASSWORD = "123456", SMS_CODE = "6666";
    /** The server stand-in of this test class (its state lasts for the class). */
    protected static CampusServer server;
    /** The application Robolectric created for this test. */
    protected CampuslifeApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CampusServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        restartApp();
        Global.getRuntimeCache().setValue(IpCache.class, server.address());
        Global.init(app);
    }

    /** Waits until no server call has been in flight for a few polls, so that no late reply lands in the next test. */
    @After
    public void settle() {
        final int[] quiet = {0};
        waitFor(() -> (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp")
                && t.getState() == Thread.State.RUNNABLE) ? quiet[0] = 0 : ++quiet[0]) >= 5);
    }

    /** A later start of the app: drops the statics a new process would not have and runs onCreate again; saved settings stay. */
    protected void restartApp() {
        for (String field : new String[]{"dataManager", "runtimeCache", "notificationRuntimeCache", "persistenceCache"})
            ReflectionHelpers.setStaticField(Global.class, field, null);
        for (Class<?> c : new Class<?>[]{LoginActivity.class, MainActivity.class, ChargeListActivity.class, ChargeDetailActivity.class, ChargeTimeActivity.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
        ReflectionHelpers.setStaticField(Toast.class, "instance", null);
        CampuslifeApplication.isLogin = false;
        app = (CampuslifeApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
    }

    /** Logs the user in through the real LoginActivity and waits until the login screen has closed. */
    protected void login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
    }

    /** Runs the main looper, while the server's replies arrive on other threads, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        for (ShadowLooper.idleMainLooper(); !condition.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view and returns the text of the toast shown after it (waiting for the server if need be). */
    protected static String clickToast(View view) {
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
