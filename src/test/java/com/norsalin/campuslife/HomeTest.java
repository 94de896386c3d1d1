/*
 * Covers the home tab, notifications, the mine tab, profile edits, room binding, code scanning,
 * settings and feedback against the seeded server. main and mine log a user in, build MainActivity
 * and clear the started-screen queue, so tests see only the screens their own clicks open. Some
 * tests replace a server form handler to return DES-encrypted replies, which the app decrypts, or
 * an empty body, to drive failure paths. Others hold the server's lock to delay a reply. Wheel
 * pickers are driven by synthetic touches and read through their data field.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsalin.campuslife.activity.ACBindActivity;
import com.norsalin.campuslife.activity.BindActivity;
import com.norsalin.campuslife.activity.ConfigActivity;
import com.norsalin.campuslife.activity.LoginActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.NotificationDetailActivity;
import com.norsalin.campuslife.activity.PayActivity;
import com.norsalin.campuslife.activity.ScanActivity;
import com.norsalin.campuslife.activity.UserConfigActivity;
import com.norsalin.campuslife.activity.UserPasswordActivity;
import com.norsalin.campuslife.activity.UserPhoneActivity;
import com.norsalin.campuslife.activity.WebviewActivity;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.AvatarCache;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.cache.PhoneCache;
import com.norsalin.campuslife.cache.RoomnameCache;
import com.norsalin.campuslife.cache.SexCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DES;
import com.norsalin.campuslife.common.Global;
import com.renvivex.android.function.feedback.baichuan.CBSFeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.smssdk.SMSSDK;

/** J7-J17: home tab, notifications, mine tab, profile, room binding, settings, feedback. */
public class HomeTest extends AppTest {
    /**
     * A second seeded user with no bound account, used for the unbound home screen and for binding
     * by code.
     */
    private static final String PHONE2 = "13800000002";

    @Test
    public void homeShowsBannerAccountAndOpensEachTool() {
        MainActivity main = main(PHONE);
        // There are eleven active tiles: ten tools plus the trailing 更多 tile.
        waitFor(() -> tiles(main).size() == 11);
        // Balance, room and repair-count texts are joined so that one assertion covers the whole
        // header.
        assertEquals("56.80 1号楼101 张三", text(main, R.id.fragment_main_balance) + " " + text(main, R.id.fragment_main_room_name) + " " + text(main, R.id.fragment_main_repair_count));

        // The banner's first child holds its pages, and the seed provides two of them.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitFor(() -> pages.getChildCount() == 2);
        // 横幅图片由服务器按自己的地址发出, 加载后显示
        ImageView picture = (ImageView) pages.getChildAt(0);
        // Glide's request model is read by reflection, and it begins with this test's server
        // address, so the image is fetched from that server.
        assertTrue(ReflectionHelpers.<String>getField(picture.getTag(), "model").startsWith("http://" + server.address() + "/"));
        waitFor(() -> picture.getDrawable() != null);
        pages.getChildAt(1).performClick();
        // Clicking the second page opens WebviewActivity with that page's link in its url extra.
        assertEquals("http://127.0.0.1/adver2.html", next(WebviewActivity.class).getStringExtra("url"));

        StringBuilder opened = new StringBuilder();
        List<View> tiles = tiles(main);
        // Only the first ten tiles open screens. Each click's intent is taken off the queue at
        // once, so one tile's screen is never mistaken for the next tile's.
        for (View tile : tiles.subList(0, 10)) {
            tile.performClick();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            String screen = intent.getComponent().getClassName();
            // Only the part of the url before the first & is kept, so query parameters after it
            // stay out of the comparison.
            opened.append(text(tile, R.id.item_name)).append(' ').append(screen.substring(screen.lastIndexOf('.') + 1))
                    .append(intent.hasExtra("url") ? " " + intent.getStringExtra("url").split("&")[0] : "").append('\n');
        }
        assertEquals("水控 ControlWaterActivity\n电控 ControlElecActivity\n空调 AircControlActivity\n缴费 PayActivity\n"
                + "报修 RepairActivity\n充电 ChargeListActivity\n宿舍管理 WebviewActivity http://127.0.0.1/dorm/\n"
                + "门禁 WebviewActivity http://www.baidu.com\n校车 MapActivity\n电费查询 WebviewActivity http://127.0.0.1/elecquery/?uid=20240001\n", opened.toString());
        assertEquals("更多", text(tiles.get(10), R.id.item_name));
        // The last tile opens nothing and only shows a toast.
        assertEquals("更多精彩,敬请期待...", clickToast(tiles.get(10)));
    }

    @Test
    public void unboundHomeOffersCardBindingButNoPayment() throws Exception {
        MainActivity main = main(PHONE2);
        waitFor(() -> tiles(main).size() == 11);
        // For an unbound user the unbind banner shows and the balance and room read as
        // placeholders.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_unbind).getVisibility());
        assertEquals("-- --", text(main, R.id.fragment_main_balance) + " " + text(main, R.id.fragment_main_room_name));
        main.findViewById(R.id.fragment_main_unbind_bind).performClick();
        // The binding page's url carries the second user's id.
        assertEquals("http://127.0.0.1/jacount/bind?userid=2", next(WebviewActivity.class).getStringExtra("url"));
        // Tile 3 is 缴费; without a bound account it shows a refusal toast instead of opening
        // PayActivity.
        assertEquals("未绑定水电账户或该楼栋还未开通手机支付", clickToast(tiles(main).get(3)));
        // 服务器没给出绑定页时说明失败
        String none = DES.encryptDES("{\"state\":1,\"data\":{\"result1\":[]}}");
        // From here on every ChargeService call gets that reply.
        server.form("ChargeService", (form, s) -> none);
        assertEquals("获取信息失败", clickToast(main.findViewById(R.id.fragment_main_unbind_bind)));
    }

    @Test
    public void notificationsAreCountedListedOpenedAndCleared() {
        MainActivity main = main(PHONE);
        TextView badge = main.findViewById(R.id.main_notification_point);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Two seeded notifications are unread.
        assertEquals("2", badge.getText().toString());
        // isLoading is read by reflection; waiting on it ensures the first notification load has
        // finished before the tab is opened.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(main, "isLoading"));
        main.findViewById(R.id.main_tab_notification).performClick();
        // Opening the tab starts another load, so the test waits for it too.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(main, "isLoading"));
        ViewGroup list = main.findViewById(R.id.fragment_notification_list);
        assertEquals(2, list.getChildCount());
        assertEquals("缴费通知", text(list.getChildAt(0), R.id.item_name));

        list.getChildAt(1).performClick();
        NotificationDetailActivity detail = open(NotificationDetailActivity.class);
        assertEquals("停水通知 后勤处 1号楼周六上午停水", text(detail, R.id.notification_title) + " " + text(detail, R.id.notification_author) + " " + text(detail, R.id.notification_content));
        // Opening a notification clears its unread point, while the other one keeps its point.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.item_point).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_point).getVisibility());

        // 已读到的消息 (setmaxmsgid) 不再发来, 清空后列表保持为空
        main.findViewById(R.id.fragment_notification_clear).performClick();
        waitFor(() -> !(boolean) ReflectionHelpers.getField(main, "isLoading"));
        // After clearing, the list stays empty and the badge is hidden.
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void readMarkIsRetriedOnEveryLoad() throws Exception {
        MainActivity main = main(PHONE);
        waitFor(() -> !(boolean) ReflectionHelpers.getField(main, "isLoading"));
        // 服务器给出新消息, 却总是记不下已读到的 id (setmaxmsgid)
        String news = DES.encryptDES("{\"state\":1,\"data\":{\"result1\":[{\"maxmsgid\":\"9\"}],\"result2\":[]}}");
        int[] marks = {0};
        // Each order is DES-encrypted in the form's order field. Anything other than setmaxmsgid
        // gets the news reply, while setmaxmsgid gets an empty body and is counted.
        server.form("UserService", (form, s) -> {
            try {
                if (!DES.decryptDES(form.get("order")).contains("setmaxmsgid"))
                    return news;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            marks[0]++;
            return "";
        });
        for (int load = 1; load <= 2; load++) {
            main.loadNotification();
            waitFor(() -> !(boolean) ReflectionHelpers.getField(main, "isLoading"));
        }
        // Two loads give eight setmaxmsgid calls, four per load, so the read mark is tried again
        // within each load and once more on the next load.
        assertEquals(8, marks[0]);
    }

    @Test
    public void mineShowsUserThenLogsOut() {
        MainActivity main = mine(PHONE);
        assertEquals("张三 1号楼101 解除绑定", text(main, R.id.fragment_mine_name) + " " + text(main, R.id.fragment_mine_room_name) + " " + text(main, R.id.fragment_mine_room_bind));
        main.findViewById(R.id.fragment_mine_logout).performClick();
        next(LoginActivity.class);
        // Logging out empties the phone number in the runtime cache.
        assertEquals("", Global.getRuntimeCache().getValue(PhoneCache.class));
    }

    @Test
    public void roomIsUnboundThenBoundOnWheels() {
        MainActivity main = mine(PHONE);
        main.findViewById(R.id.fragment_mine_room_bind).performClick();
        // Confirms the unbind dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(main, R.id.fragment_mine_room_bind).equals("绑定房间"));
        assertEquals("未绑定", text(main, R.id.fragment_mine_room_name));
        main.findViewById(R.id.main_tab_main).performClick();
        // The home tab picks up the change and shows its unbind banner.
        waitFor(() -> main.findViewById(R.id.fragment_main_unbind).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.fragment_mine_room_bind).performClick();
        ACBindActivity bind = open(ACBindActivity.class);
        WheelPicker builds = bind.findViewById(R.id.wheel_picker_build), rooms = bind.findViewById(R.id.wheel_picker_room);
        // The room wheel fills with the first building's rooms once they load.
        waitFor(() -> items(rooms).equals("[1号楼101, 1号楼102]"));
        assertEquals("[1号楼, 2号楼, 3号楼]", items(builds));
        // Tapping two rows below the selection picks the third building, which has no rooms.
        tap(builds, 2);
        waitFor(() -> items(rooms).equals("[暂无数据]"));
        // Submitting with only the 暂无数据 placeholder does nothing, and the screen stays open.
        bind.findViewById(R.id.bind_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(bind.isFinishing());
        // Tapping one row above goes back to the second building.
        tap(builds, -1);
        waitFor(() -> items(rooms).equals("[2号楼201]"));
        bind.findViewById(R.id.bind_submit).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The new room name is stored in the runtime cache, and the home tab then shows it with
        // that room's balance.
        assertEquals("2号楼201", Global.getRuntimeCache().getValue(RoomnameCache.class));
        main.findViewById(R.id.main_tab_main).performClick();
        waitFor(() -> text(main, R.id.fragment_main_room_name).equals("2号楼201"));
        assertEquals("8.00", text(main, R.id.fragment_main_balance));
        Activity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // PayActivity reads the same new balance.
        waitFor(() -> text(pay, R.id.pay_money_left).equals("8.00"));
    }

    @Test
    public void unbindAnsweredAfterLeavingIsNoFailure() {
        login(PHONE, PASSWORD);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.main_tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        screen.get().findViewById(R.id.fragment_mine_room_bind).performClick();
        // Resetting here makes sure any toast from the unbind reply is the one detected.
        ShadowToast.reset();
        // 服务器回答前要拿它自己的锁: 用户确认解除后离开页面, 回复才到
        synchronized (server) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            screen.pause().stop().destroy();
        }
        // The reply still lands after the screen is destroyed and clears the account id. Idling
        // then runs whatever the reply posted, and no failure toast may appear.
        waitFor(() -> "".equals(Global.getRuntimeCache().getValue(ACIDCache.class)));
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedToast("解除绑定失败"));
    }

    @Test
    public void quickBuildingTapsBindTheRoomShown() {
        login(PHONE, PASSWORD);
        ACBindActivity bind = Robolectric.buildActivity(ACBindActivity.class).setup().get();
        WheelPicker builds = bind.findViewById(R.id.wheel_picker_build), rooms = bind.findViewById(R.id.wheel_picker_room);
        waitFor(() -> items(rooms).equals("[1号楼101, 1号楼102]"));
        // the second building's rooms are still on their way when the first is picked again
        tap(builds, 1);
        tap(builds, -1);
        // Waits until both replies have been handled.
        waitForCalls();
        // Reads the room the wheel actually shows, taken from its data at the current position.
        Object shown = ((List<?>) ReflectionHelpers.getField(rooms, "data")).get(rooms.getCurrentItemPosition());
        bind.findViewById(R.id.bind_submit).performClick();
        waitFor(bind::isFinishing);
        // Whichever reply landed last, the bound room must be the one on screen.
        assertEquals(shown, Global.getRuntimeCache().getValue(RoomnameCache.class));
    }

    @Test
    public void nicknameAndSexAreWhatTheNextLoginReturns() {
        login(PHONE, PASSWORD);
        UserConfigActivity config = Robolectric.buildActivity(UserConfigActivity.class).setup().get();
        assertEquals("张三 男", text(config, R.id.user_config_username) + " " + text(config, R.id.user_config_sex));
        config.findViewById(R.id.user_config_item_username).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("小张");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(config, R.id.user_config_username).equals("小张"));
        config.findViewById(R.id.user_config_item_sex).performClick();
        AlertDialog sexes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sex dialog is 女; choosing it also closes the dialog.
        shadowOf(sexes).clickOnItem(1);
        waitFor(() -> text(config, R.id.user_config_sex).equals("女"));
        assertFalse(sexes.isShowing());

        // Logging in again refetches the profile, so the cache holds what the server stored, where
        // 2 stands for 女.
        login(PHONE, PASSWORD);
        assertEquals("小张", Global.getRuntimeCache().getValue(UsernameCache.class));
        assertEquals(2, Global.getRuntimeCache().getValue(SexCache.class));
    }

    @Test
    public void avatarFromCameraIsUploadedAndKept() throws Exception {
        login(PHONE, PASSWORD);
        UserConfigActivity config = Robolectric.buildActivity(UserConfigActivity.class).setup().get();
        // With no photo written, the upload fails.
        assertEquals("头像上传失败", shoot(config, config.findViewById(R.id.user_config_item_avatar), null));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG serves as the camera's photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals("头像上传成功", shoot(config, config.findViewById(R.id.user_config_item_avatar), png.toByteArray()));
        // 头像框交给 Glide 加载的正是返回的地址, 它给出上传的照片
        String url = ReflectionHelpers.getField(config.findViewById(R.id.user_config_avatar).getTag(), "model");
        try (InputStream in = new URL(url).openStream()) {
            // Fetching the returned address gives back exactly the uploaded bytes.
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
        // 服务器没给出地址时原头像不变
        server.form("UploadAvatar", (form, s) -> "");
        assertEquals("头像上传失败", shoot(config, config.findViewById(R.id.user_config_item_avatar), png.toByteArray()));
        // The cached avatar keeps the earlier address, and the next login brings back the same
        // one.
        assertEquals(url, Global.getRuntimeCache().getValue(AvatarCache.class));
        login(PHONE, PASSWORD);
        assertEquals(url, Global.getRuntimeCache().getValue(AvatarCache.class));
    }

    @Test
    public void passwordIsChanged() {
        login(PHONE, PASSWORD);
        UserPasswordActivity screen = Robolectric.buildActivity(UserPasswordActivity.class).setup().get();
        View submit = screen.findViewById(R.id.user_password_submit);
        // With an empty form, the old password is asked for first.
        assertEquals("请输入原密码", clickToast(submit));
        type(screen, R.id.user_password_old, "wrong");
        type(screen, R.id.user_password_new, "654321");
        // The server rejects the wrong old password.
        assertEquals("原密码错误", clickToast(submit));
        type(screen, R.id.user_password_old, PASSWORD);
        assertEquals("密码修改成功", clickToast(submit));
        assertTrue(screen.isFinishing());
        // Logging in with the new password shows the server stored it, since login times out
        // otherwise.
        login(PHONE, "654321");
    }

    @Test
    public void phoneIsChangedWithSmsCode() {
        login(PHONE, PASSWORD);
        ActivityController<UserPhoneActivity> controller = Robolectric.buildActivity(UserPhoneActivity.class).setup();
        UserPhoneActivity screen = controller.get();
        type(screen, R.id.user_phone_old, PHONE);
        type(screen, R.id.user_phone_new, "13900000077");
        screen.findViewById(R.id.user_phone_sms_get).performClick();
        // SMSSDK records each code request as the country code and the number, and the latest
        // request is for the new phone.
        assertEquals("86 13900000077", SMSSDK.REQUESTS.get(SMSSDK.REQUESTS.size() - 1));
        // The button turns into a countdown that starts at 60 seconds.
        assertEquals("60秒", text(screen, R.id.user_phone_sms_get));
        View submit = screen.findViewById(R.id.user_phone_submit);
        // Without the password, submit only prompts for it.
        assertEquals("请输入您的密码", clickToast(submit));
        type(screen, R.id.user_phone_password, PASSWORD);
        type(screen, R.id.user_phone_sms, SMS_CODE);
        assertEquals("新手机号绑定成功", clickToast(submit));
        assertTrue(screen.isFinishing());
        // The screen is destroyed while the countdown runs, and a second of idle time later the
        // label still reads 60秒, so the countdown stopped with the screen.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60秒", text(screen, R.id.user_phone_sms_get));
        // The server now knows the user by the new phone number.
        login("13900000077", PASSWORD);
    }

    @Test
    public void bindByScannedCode() throws Exception {
        login(PHONE2, PASSWORD);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        // Submitting with no code prompts for one.
        assertEquals("请输入编码", clickToast(bind.findViewById(R.id.bind_submit)));
        bind.findViewById(R.id.bind_scan).performClick();
        Intent intent = next(ScanActivity.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // 相机送来一帧 (NV21, 亮度在前) 印着编码 1002 的二维码
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("1002", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds width×height luminance bytes followed by half as many chroma bytes.
        // Only the luminance part is filled, dark for set QR modules, and the chroma bytes stay
        // zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++)
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        // Feeding the frame to the preview callback makes the scanner decode it and finish with a
        // result.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // The scanner's result code and intent are passed back to the bind screen as its activity
        // result.
        shadowOf(bind).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("1002", text(bind, R.id.bind_id));
        bind.findViewById(R.id.bind_submit).performClick();
        waitFor(bind::isFinishing);
        // Binding code 1002 binds the user to the seeded room 1号楼102.
        assertEquals("1号楼102", Global.getRuntimeCache().getValue(RoomnameCache.class));
    }

    @Test
    public void configShowsAddressAndVersion() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The config screen shows the address from the runtime cache followed by the version.
        assertEquals(server.address() + " V 1.0", text(config, R.id.config_url) + " " + text(config, R.id.config_version));
        Global.getRuntimeCache().setValue(IpCache.class, "");
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // When the cached address is empty, the screen falls back to the default_ip string
        // resource.
        assertEquals(app.getString(R.string.default_ip), text(config, R.id.config_url));
    }

    @Test
    public void feedbackRowOpensFeedbackScreen() {
        MainActivity main = mine(PHONE);
        main.findViewById(R.id.fragment_mine_feedback).performClick();
        ActivityController<CBSFeedbackActivity> feedback = Robolectric.buildActivity(CBSFeedbackActivity.class, next(CBSFeedbackActivity.class)).setup();
        // The screen hosts the same fragment instance that FeedbackAPI hands out.
        assertSame(FeedbackAPI.getFeedbackFragment(), feedback.get().getSupportFragmentManager().findFragmentById(R.id.cbs_feedback_activity_fragment));
        // 转屏重建后表单仍只有一份
        feedback.recreate();
        assertEquals(1, ((ViewGroup) feedback.get().findViewById(R.id.cbs_feedback_activity_fragment)).getChildCount());
    }

    // 登录后打开主页面 (已打开页面的记录清空)
    private MainActivity main(String phone) {
        login(phone, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing drops the screens started during login and start-up, so only screens opened by
        // the test's own clicks remain.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private MainActivity mine(String phone) {
        MainActivity main = main(phone);
        main.findViewById(R.id.main_tab_mine).performClick();
        // The looper is idled so the mine tab's content is shown.
        ShadowLooper.idleMainLooper();
        return main;
    }

    // 首页的服务格子 (带 isused "1" 的 tag 的)
    private static List<View> tiles(Activity main) {
        List<View> tiles = new ArrayList<>();
        ViewGroup grid = main.findViewById(R.id.fragment_main_tools);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) grid.getChildAt(i)).getChildCount(); j++) {
                    View tile = ((ViewGroup) grid.getChildAt(i)).getChildAt(j);
                    // Only tiles whose tag Map has isused "1" count, so spacer or inactive cells
                    // are skipped.
                    if (tile.getTag() instanceof Map && "1".equals(((Map<?, ?>) tile.getTag()).get("isused")))
                        tiles.add(tile);
                }
        return tiles;
    }

    private static String items(WheelPicker picker) {
        // Gives the picker's data list in its string form, for example "[1号楼, 2号楼, 3号楼]".
        return String.valueOf((Object) ReflectionHelpers.getField(picker, "data"));
    }

    // 在滚轮上点选中项下方 (负数: 上方) 第 rows 行
    private static void tap(WheelPicker picker, int rows) {
        // y is the picker's centre plus rows times twice the fontsize_bind dimension, truncated to
        // int; with rows -1 the tap lands that far above the centre.
        float y = picker.getHeight() / 2f + rows * 2 * (int) picker.getResources().getDimension(R.dimen.fontsize_bind);
        // A down and an up at the same point with no movement between them counts as a tap.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
