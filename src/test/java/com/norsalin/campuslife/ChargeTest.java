/*
 * Drives the charging screens against the seeded server: site counts, charger states, starting a
 * charge from a scanned or typed code, paying a short balance, the home tool, monthly history and
 * timed charging. Most tests log in, build a screen directly and go through the code dialog with
 * choose or typeCode. When a charge starts, the screen finishes and the next started screen is
 * ChargeDetailActivity, whose location text appears once the charge status reply is shown.
 * PayTask's test switch decides whether payment succeeds, and it is always reset in a finally
 * block.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alipay.sdk.app.PayTask;
import com.norsalin.campuslife.activity.ChargeDetailActivity;
import com.norsalin.campuslife.activity.ChargeHistoryActivity;
import com.norsalin.campuslife.activity.ChargeHistoryDetailActivity;
import com.norsalin.campuslife.activity.ChargeListActivity;
import com.norsalin.campuslife.activity.ChargeListDetailActivity;
import com.norsalin.campuslife.activity.ChargePaymentActivity;
import com.norsalin.campuslife.activity.ChargeTimeActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.ScanActivity;
import com.renvivex.utils.ui.LoadingFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J37-J42: 充电站和充电桩, 扫码或输入编码开始充电, 余额不足时支付, 首页充电工具, 充电记录, 按时充电. */
public class ChargeTest extends AppTest {
    @Test
    public void sitesListTheirChargersByState() {
        login(PHONE, PASSWORD);
        ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
        // Waits for both seeded sites; on the first row the free count and the fault count each
        // read one position.
        View site = row(list, R.id.charge_list, 0, 2);
        assertEquals("1号楼车棚", text(site, R.id.item_name));
        assertEquals("1位", text(site, R.id.item_free));
        assertEquals("1位", text(site, R.id.item_error));
        // Clicking the row starts the site screen, and open hands that same intent, with its
        // extras, to the new activity.
        site.performClick();
        ChargeListDetailActivity detail = open(ChargeListDetailActivity.class);
        assertEquals("1号楼车棚", text(detail, R.id.charge_list_detail_title));
        // The seeded chargers of this site come back in order: one free, one charging, one faulty.
        String[] states = {"空闲", "充电中", "故障"};
        for (int i = 0; i < states.length; i++)
            assertEquals(states[i], text(row(detail, R.id.charge_list_detail_list, i, 3), R.id.item_state));
    }

    @Test
    public void scannedOrTypedCodeStartsCharge() {
        login(PHONE, PASSWORD);
        // The site intent is built by hand with the id and name extras that the site screen reads.
        Intent site = new Intent(app, ChargeListDetailActivity.class).putExtra("id", "2").putExtra("name", "2号楼车棚");
        ChargeListDetailActivity detail = Robolectric.buildActivity(ChargeListDetailActivity.class, site).setup().get();
        // Item 0 is scan, so choose returns null here and the screen starts ScanActivity instead.
        choose(detail, 0);
        // Sending back a result that carries a code makes the site screen start the charge, then
        // finish and open the charge detail.
        shadowOf(detail).receiveResult(next(ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("id", "20010001"));
        waitFor(detail::isFinishing);
        assertEquals("2号楼车棚 1号桩", location(open(ChargeDetailActivity.class)));

        ChargeListDetailActivity again = Robolectric.buildActivity(ChargeListDetailActivity.class, site).setup().get();
        View input = choose(again, 1);
        // Confirming an empty input only shows the prompt toast and leaves the dialog open, as the
        // next assertion checks.
        assertEquals("请输入序列号后八位", clickToast(input.findViewById(R.id.dialog_confirm)));
        assertTrue(input.isShown());
        ((EditText) input.findViewById(R.id.dialog_input)).setText("20010002");
        input.findViewById(R.id.dialog_confirm).performClick();
        waitFor(again::isFinishing);
        assertEquals("2号楼车棚 2号桩", location(open(ChargeDetailActivity.class)));
    }

    @Test
    public void shortBalanceIsPaidByAlipay() {
        // This seeded user's balance is too low, so the typed code leads to the payment screen
        // instead of starting a charge.
        login("13800000002", PASSWORD);
        ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
        typeCode(list, "20010001");
        Intent pay = next(ChargePaymentActivity.class);
        ChargePaymentActivity payment = Robolectric.buildActivity(ChargePaymentActivity.class, pay).setup().get();
        // The screen states the shortfall of 3.7 that came back from the server.
        assertEquals("您的余额不足,3.7元可选择其他方式付款", text(payment, R.id.charge_payment_text));
        // With the test switch off, payment fails: a toast appears, the payment screen closes, and
        // the list's loading overlay is lifted so the list can be used again.
        assertEquals("支付未完成", clickToast(payment.findViewById(R.id.submit)));
        assertTrue(payment.isFinishing());
        assertFalse(((LoadingFrameLayout) list.findViewById(R.id.charge_list_loading)).isLoading());

        // The switch is turned on so payment succeeds, and the finally block restores the failing
        // default for later tests.
        PayTask.setPaidForTest(true);
        try {
            // A new payment screen is built from the same intent because the first one has already
            // finished.
            payment = Robolectric.buildActivity(ChargePaymentActivity.class, pay).setup().get();
            assertEquals("已开始充电", clickToast(payment.findViewById(R.id.submit)));
        } finally {
            PayTask.setPaidForTest(false);
        }
        // A successful payment starts the charge and also closes the list screen behind it.
        assertTrue(list.isFinishing());
        assertEquals("2号楼车棚 1号桩", location(open(ChargeDetailActivity.class)));
    }

    @Test
    public void siteScreenLiftsItsOverlayForPayment() {
        login("13800000002", PASSWORD);
        Intent site = new Intent(app, ChargeListDetailActivity.class).putExtra("id", "2").putExtra("name", "2号楼车棚");
        ChargeListDetailActivity detail = Robolectric.buildActivity(ChargeListDetailActivity.class, site).setup().get();
        typeCode(detail, "20010001");
        next(ChargePaymentActivity.class);
        // On the same short-balance path from a site screen, that screen's own overlay must also
        // come down once payment opens.
        assertFalse(((LoadingFrameLayout) detail.findViewById(R.id.charge_list_detail_loading)).isLoading());
    }

    @Test
    public void homeToolOpensListUntilChargeStarts() {
        login(PHONE, PASSWORD);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tool is kept so it can be clicked again after a charge has started.
        View tool = tool(main, "充电");
        tool.performClick();
        ChargeListActivity list = open(ChargeListActivity.class);
        typeCode(list, "10010001");
        waitFor(list::isFinishing);
        next(ChargeDetailActivity.class);
        // With a charge running, the same tool now opens the charge detail instead of the list.
        tool.performClick();
        assertEquals("1号楼车棚 1号桩", location(open(ChargeDetailActivity.class)));
    }

    @Test
    public void historyByMonthOpensRecordDetail() {
        login(PHONE, PASSWORD);
        ChargeHistoryActivity history = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
        // The out figure reads 0 for the starting month, which marks the first history load as
        // shown.
        waitFor(() -> text(history, R.id.user_bill_out).equals("0"));
        history.findViewById(R.id.user_bill_month).performClick();
        // A condition that is already true just idles the main looper once, so the month picker
        // fragment gets added before it is looked up.
        waitFor(() -> true);
        View picker = history.getSupportFragmentManager().findFragmentByTag("monPicker").getView();
        ((NumberPicker) picker.findViewById(R.id.dialog_year)).setValue(2024);
        ((NumberPicker) picker.findViewById(R.id.dialog_month)).setValue(3);
        // Confirming sets the month label at once and reloads the records for the chosen month.
        picker.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("03月", text(history, R.id.user_bill_month));
        // The chosen month has two seeded records, and the header then shows 2 and 7.50 for it.
        View record = row(history, R.id.charge_history_list, 0, 2);
        assertEquals("2", text(history, R.id.user_bill_out));
        assertEquals("7.50", text(history, R.id.user_bill_in));
        assertEquals("2024-03-18 21:30:00", text(record, R.id.item_time));
        record.performClick();
        // Clicking the record opens its detail screen, which shows that record's end time,
        // location and money.
        Activity detail = open(ChargeHistoryDetailActivity.class);
        assertEquals("2024-03-18 23:30:00", text(detail, R.id.charge_history_detail_endtime));
        assertEquals("2号楼车棚 2号桩", text(detail, R.id.charge_detail_location));
        assertEquals("2.50元", text(detail, R.id.charge_detail_money));
    }

    @Test
    public void chargeTimePaysOrChargesHoursTimesPrice() {
        login(PHONE, PASSWORD);
        // The price is 2.5 per hour and 4 is left; the screen starts at one hour.
        Intent intent = new Intent(app, ChargeTimeActivity.class).putExtra("price", 2.5f).putExtra("leftmoney", 4f).putExtra("qrcode", "20010001");
        ChargeTimeActivity time = Robolectric.buildActivity(ChargeTimeActivity.class, intent).setup().get();
        // Pressing reduce at one hour keeps it at one hour, so one hour is the lower limit.
        time.findViewById(R.id.charge_time_reduce).performClick();
        assertEquals("1小时", text(time, R.id.charge_time_time));
        time.findViewById(R.id.charge_time_plus).performClick();
        time.findViewById(R.id.charge_time_plus).performClick();
        assertEquals("3小时", text(time, R.id.charge_time_time));
        // Three hours at 2.5 comes to 7.5, which is more than the 4 left, so charging goes to
        // payment for the difference of 3.5.
        assertEquals("7.5", text(time, R.id.charge_time_money));
        time.findViewById(R.id.button_charge_time).performClick();
        assertEquals(3.5f, next(ChargePaymentActivity.class).getFloatExtra("money", 0), 0.001f);

        // Back at one hour the cost is 2.5, which 4 covers, so the charge starts straight away and
        // the screen finishes.
        time.findViewById(R.id.charge_time_reduce).performClick();
        time.findViewById(R.id.charge_time_reduce).performClick();
        time.findViewById(R.id.button_charge_time).performClick();
        waitFor(time::isFinishing);
        assertEquals("2号楼车棚 1号桩", location(open(ChargeDetailActivity.class)));
    }

    @Test
    public void chargeTimeChargesWhenTheBalanceCoversItToTheCent() {
        login(PHONE, PASSWORD);
        // Three hours at 1.1 equals the 3.3 balance exactly in decimal, but float products of such
        // values need not match exactly. The test requires this case to count as covered and start
        // the charge rather than go to payment.
        Intent intent = new Intent(app, ChargeTimeActivity.class).putExtra("price", 1.1f).putExtra("leftmoney", 3.3f).putExtra("qrcode", "20010001");
        ChargeTimeActivity time = Robolectric.buildActivity(ChargeTimeActivity.class, intent).setup().get();
        time.findViewById(R.id.charge_time_plus).performClick();
        time.findViewById(R.id.charge_time_plus).performClick();
        // The server answers only after taking its own lock, so holding the lock keeps the request
        // pending while the loading overlay is checked.
        synchronized (server) {
            time.findViewById(R.id.button_charge_time).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(((LoadingFrameLayout) time.findViewById(R.id.charge_time_loading)).isLoading());
        }
        // Once the lock is released the reply arrives, the screen finishes and the charge detail
        // opens.
        waitFor(time::isFinishing);
        next(ChargeDetailActivity.class);
    }

    @Test
    public void detailScreenIsLetGoWhenClosed() {
        login(PHONE, PASSWORD);
        ActivityController<ChargeDetailActivity> detail = Robolectric.buildActivity(ChargeDetailActivity.class).setup();
        // After a full teardown the static instance must be cleared, so nothing keeps a reference
        // to the closed screen.
        detail.pause().stop().destroy();
        assertNull(ChargeDetailActivity.getInstance());
    }

    // 点"获取序列号"按钮 (列表页 / 充电站页) 选第 item 项 (0 扫码, 1 输入), 返回输入对话框 (扫码时为 null)
    private static View choose(FragmentActivity screen, int item) {
        // The list screen and the site screen use different ids for the same code button.
        int button = screen instanceof ChargeListActivity ? R.id.button_charge_list : R.id.button_charge_list_detail;
        screen.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The looper is idled once so the input dialog fragment is added before it is looked up.
        waitFor(() -> true);
        Fragment input = screen.getSupportFragmentManager().findFragmentByTag("input");
        // Choosing scan adds no fragment tagged input, so null comes back in that case.
        return input == null ? null : input.getView();
    }

    private static void typeCode(FragmentActivity screen, String code) {
        View input = choose(screen, 1);
        ((EditText) input.findViewById(R.id.dialog_input)).setText(code);
        input.findViewById(R.id.dialog_confirm).performClick();
    }

    // 充电详情页收到 chargestatus 后显示的充电位置
    private static String location(Activity detail) {
        // The location stays empty until the charge status reply is shown, so non-empty text means
        // that reply has loaded.
        waitFor(() -> !text(detail, R.id.charge_detail_location).isEmpty());
        return text(detail, R.id.charge_detail_location);
    }
}
