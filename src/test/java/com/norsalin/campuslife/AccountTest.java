/*
 * Drives the login, registration and password-reset screens under Robolectric against a test
 * server. The tests check the toasts shown for bad input and the values that success leaves in the
 * runtime cache and Global. Each test builds its screens itself and reads results from views,
 * toasts, the runtime cache and the activities the app starts.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.norsalin.campuslife.activity.ForgetPasswordActivity;
import com.norsalin.campuslife.activity.IpActivity;
import com.norsalin.campuslife.activity.LoginActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.RegActivity;
import com.norsalin.campuslife.activity.WebviewActivity;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.cache.UserIDCache;
import com.norsalin.campuslife.common.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J2-J6: server address, register, log in, auto-login, reset password. */
public class AccountTest extends AppTest {
    @Test
    public void serverAddressIsSetOnIpScreen() {
        // An empty cached address before Global.init is the case in which the IP screen is
        // expected to show the default address.
        Global.getRuntimeCache().setValue(IpCache.class, "");
        Global.init(app);
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_ip).performClick();
        IpActivity ip = open(IpActivity.class);
        assertEquals(app.getString(R.string.default_ip), text(ip, R.id.ip));
        type(ip, R.id.ip, server.address());
        ip.findViewById(R.id.ip_submit).performClick();
        assertEquals(server.address(), Global.getRuntimeCache().getValue(IpCache.class));
        assertTrue(ip.isFinishing());
        // Logging in afterwards shows that the typed address reaches the test server.
        login(PHONE, PASSWORD);
    }

    @Test
    public void registerChecksFieldsThenNewUserLogsIn() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        reg.findViewById(R.id.reg_agreement).performClick();
        WebviewActivity agreement = open(WebviewActivity.class);
        assertEquals("校园生活用户协议", text(agreement, R.id.webview_title));

        type(reg, R.id.reg_username, "13900000009");
        reg.findViewById(R.id.reg_sms_get).performClick();
        // An SMS code is requested but not typed, so submit must stop at the missing code before
        // checking the passwords.
        assertEquals("请输入短信验证码", clickToast(reg.findViewById(R.id.reg_submit)));
        type(reg, R.id.reg_sms, SMS_CODE);
        type(reg, R.id.reg_password, "abcdef");
        // The second password differs only in its last letter, so submit is expected to reject the
        // mismatch.
        type(reg, R.id.reg_password_2, "abcdeg");
        assertEquals("两次输入密码不一致", clickToast(reg.findViewById(R.id.reg_submit)));
        type(reg, R.id.reg_password_2, "abcdef");
        ((CheckBox) reg.findViewById(R.id.reg_agree)).setChecked(true);
        reg.findViewById(R.id.reg_submit).performClick();
        // Registration completes asynchronously, so the test waits for the screen to close before
        // logging in with the new account.
        waitFor(reg::isFinishing);
        login("13900000009", "abcdef");
    }

    @Test
    public void registerAsksForPhoneAndCountdownEndsWithScreen() {
        ActivityController<RegActivity> screen = Robolectric.buildActivity(RegActivity.class).setup();
        RegActivity reg = screen.get();
        type(reg, R.id.reg_sms, SMS_CODE);
        type(reg, R.id.reg_password, "abcdef");
        type(reg, R.id.reg_password_2, "abcdef");
        ((CheckBox) reg.findViewById(R.id.reg_agree)).setChecked(true);
        // Every field except the phone is filled, so only the missing phone can cause this toast.
        assertEquals("请输入手机号", clickToast(reg.findViewById(R.id.reg_submit)));
        type(reg, R.id.reg_username, "1390000");
        // Seven digits is short of the 11-digit number typed next.
        assertEquals("手机号长度不足", clickToast(reg.findViewById(R.id.reg_submit)));

        type(reg, R.id.reg_username, "13900000009");
        reg.findViewById(R.id.reg_sms_get).performClick();
        // Destroying the screen and then advancing the main looper by one second checks that the
        // countdown has stopped, since its label must still read 60 seconds.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60秒", text(reg, R.id.reg_sms_get));
    }

    @Test
    public void loginShowsServerNoteThenOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, PHONE);
        type(login, R.id.login_password, "wrong");
        // A wrong password must show the server's message as a toast.
        assertEquals("密码错误", clickToast(login.findViewById(R.id.login_submit)));
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        next(MainActivity.class);
        assertTrue(CampuslifeApplication.isLogin);
        // A successful login must cache the user id the server returned and point the management
        // URL at the test server's service URL.
        assertEquals("1", Global.getRuntimeCache().getValue(UserIDCache.class));
        assertEquals(server.serviceUrl(), Global.ManageServerUrl);
    }

    @Test
    public void laterStartLogsInWithSavedUser() {
        login(PHONE, PASSWORD);
        restartApp();
        // Activities started by the first login are cleared, so the assertion below sees only what
        // this MainActivity starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> CampuslifeApplication.isLogin);
        // No activity is started, which means the saved user logged in without the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resetPasswordThenLoginWithNewOne() {
        ActivityController<ForgetPasswordActivity> screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        ForgetPasswordActivity forget = screen.get();
        type(forget, R.id.reg_sms, SMS_CODE);
        type(forget, R.id.reg_password, "654321");
        assertEquals("请输入手机号", clickToast(forget.findViewById(R.id.reg_submit)));
        type(forget, R.id.reg_username, "13800000002");
        forget.findViewById(R.id.reg_sms_get).performClick();
        // Submitting the phone, the code and the new password must reset the password at once and
        // close the screen.
        assertEquals("密码修改成功", clickToast(forget.findViewById(R.id.reg_submit)));
        assertTrue(forget.isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60秒", text(forget, R.id.reg_sms_get));
        // The new password must then work for login.
        login("13800000002", "654321");
    }
}
