/*
 * Drives the app's payment screens through Robolectric against the seeded server data and asserts
 * the totals each screen shows. Most tests reach a screen by clicking on the pay overview or on
 * the "mine" tab. They then follow the started intent with open or fromMine and poll with waitFor
 * until the asynchronous reply has filled the views. Tests that complete a payment turn on the
 * static PayTask paid flag only inside try/finally, so every other test sees payments as unpaid.
 * Each test starts logged in as the seeded user, and month labels are built from the current date.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norsalin.campuslife.activity.ConsumeDetailsActivity;
import com.norsalin.campuslife.activity.ConsumeUserActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.PayActivity;
import com.norsalin.campuslife.activity.PaymentActivity;
import com.norsalin.campuslife.activity.RechargeActivity;
import com.norsalin.campuslife.activity.RechargeDetailsActivity;
import com.norsalin.campuslife.activity.RechargeListActivity;
import com.norsalin.campuslife.activity.RechargeUserActivity;
import com.norsalin.campuslife.activity.RefundActivity;
import com.norsalin.campuslife.activity.RefundListActivity;
import com.norsalin.campuslife.activity.UserBillActivity;
import com.norsalin.campuslife.common.DES;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.type.FilterType;
import com.renvivex.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * J30-J36: 缴费总览, 消费和充值明细 (按年月, 按类型/按人), 我的账单, 缴费 (支付宝), 充值和充值记录, 退费和退费记录.
 * 种子数据 (data/pay.json, 用户 1) 本月: 消费 补贴水费 10.50+6.30, 补贴电费 9.00, 现金水费 4.20, 现金电费 12.00+7.60;
 * 充值 张三 30+20, 张母 50; 上月消费 32.40, 充值 张父 100; 可退 50.00 (充值 50+30, 已退 20+10).
 */
public class PayTest extends AppTest {
    /**
     * Read once when the class loads; every month assertion compares against this date.
     */
    private static final LocalDate NOW = LocalDate.now();
    /**
     * Year and month are joined without padding, since getMonthValue returns a plain int, so a
     * single-digit month shows as one digit before 月.
     */
    private static final String THIS_MONTH = NOW.getYear() + "年" + NOW.getMonthValue() + "月";

    @Before
    public void loginSeededUser() {
        // Every test needs the seeded user's session, because each screen below loads that user's
        // data.
        login(PHONE, PASSWORD);
    }

    @Test
    public void homeToolShowsOverview() {
        // setup runs create, start and resume, so the home screen has built its tool grid before
        // it is searched by label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tool(main, "缴费").performClick();
        Activity pay = open(PayActivity.class);
        // The overview arrives asynchronously, so the test polls until the balance is filled
        // before reading the other fields.
        waitFor(() -> text(pay, R.id.pay_money_left).equals("56.80"));
        // 34.20 is the 60.00 allowance less this month's subsidised charges, 10.50 + 6.30 + 9.00 =
        // 25.80.
        assertEquals("34.20", text(pay, R.id.pay_ration_left));
        assertEquals("60.00", text(pay, R.id.pay_ration_all));
        assertEquals(NOW.getMonthValue() + "月", text(pay, R.id.pay_month_this));
        // 49.60 is the sum of all six seeded charges this month: 10.50 + 6.30 + 9.00 + 4.20 +
        // 12.00 + 7.60.
        assertEquals("49.60", text(pay, R.id.pay_month_this_money));
        LinearLayout users = (LinearLayout) pay.findViewById(R.id.pay_recharge_list);
        assertTrue(users.getChildCount() >= 2);
        // Only the second row is checked, for the seeded 50 recharge by 张母; money here shows one
        // decimal, unlike the two-decimal totals.
        assertEquals("张母", text(users.getChildAt(1), R.id.item_name));
        assertEquals("50.0", text(users.getChildAt(1), R.id.item_money));
    }

    @Test
    public void spendingByMonthAndByFilter() {
        Activity details = fromPay(R.id.pay_record_details, ConsumeDetailsActivity.class);
        LinearLayout list = (LinearLayout) details.findViewById(R.id.record_details_list);
        // Six rows match the six seeded charges of this month, and the date label must read the
        // current month before the totals are compared.
        waitFor(() -> list.getChildCount() == 6 && text(details, R.id.record_details_month_date).equals(THIS_MONTH));
        assertEquals("49.60", text(details, R.id.record_details_month_money));
        // The first row is the 7.60 cash electricity charge, so rows are not in the order the
        // class comment lists them.
        assertEquals("现金电费", text(list.getChildAt(0), R.id.item_name));
        assertEquals("7.60", text(list.getChildAt(0), R.id.item_money));

        // The screen button opens a popup menu of filters; the shadow returns the latest popup so
        // its listener can be called directly with the item whose id is 4.
        details.findViewById(R.id.record_details_screen).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(4));
        // Choosing that filter starts ConsumeUserActivity, which shows only this month's charges
        // of FilterType.XD.
        Activity user = open(ConsumeUserActivity.class);
        LinearLayout rows = (LinearLayout) user.findViewById(R.id.record_user_list);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(FilterType.XD.getName(), text(user, R.id.record_user_name));
        assertEquals(THIS_MONTH, text(user, R.id.record_user_year));
        // 19.60 = 12.00 + 7.60, the two seeded 现金电费 charges, which are also the two rows waited
        // for above.
        assertEquals("19.60", text(user, R.id.record_user_money));
        assertEquals("12.00", text(rows.getChildAt(1), R.id.item_money));
    }

    @Test
    public void spendingWithoutFilterAsksNothing() {
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] asked = {false};
        // Any PayService request would flip the flag; the reply is empty because it is never meant
        // to be used.
        server.form("PayService", (form, s) -> {
            asked[0] = true;
            return "";
        });
        // Built with no filter extras, the screen shows the 数据错误 toast and finishes during setup.
        assertTrue(Robolectric.buildActivity(ConsumeUserActivity.class).setup().get().isFinishing());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        // Letting outstanding calls complete first means the false flag shows that no request was
        // sent, rather than one still in flight.
        waitForCalls();
        assertFalse(asked[0]);
    }

    @Test
    public void rechargesByMonthAndByUser() {
        // 服务器回答前要拿它自己的锁: 年度数据到达之前点筛选, 什么也不做
        synchronized (server) {
            Robolectric.buildActivity(RechargeDetailsActivity.class).setup().get().findViewById(R.id.recharge_details_screen).performClick();
        }
        Activity details = fromPay(R.id.pay_recharge_details, RechargeDetailsActivity.class);
        LinearLayout list = (LinearLayout) details.findViewById(R.id.recharge_details_list);
        // Three rows are this month's recharges: 30 and 20 by 张三 and 50 by 张母. 100.00 is their
        // sum.
        waitFor(() -> list.getChildCount() == 3 && text(details, R.id.recharge_details_month_date).equals(THIS_MONTH));
        assertEquals("100.00", text(details, R.id.recharge_details_month_money));
        assertEquals("张母", text(list.getChildAt(1), R.id.item_name));

        details.findViewById(R.id.recharge_details_screen).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items here are titled by the people who recharged, so the item is found by its
        // title rather than by an id.
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().equals("张三"))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        Activity user = open(RechargeUserActivity.class);
        LinearLayout rows = (LinearLayout) user.findViewById(R.id.recharge_user_list);
        // 张三's two recharges give the two rows and the 50.00 total, 30 + 20; the second row holds
        // the 30.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("张三", text(user, R.id.recharge_user_name));
        assertEquals("50.00", text(user, R.id.recharge_user_money));
        assertEquals("30.00", text(rows.getChildAt(1), R.id.item_money));
    }

    @Test
    public void billByMonthRechargeAndUsed() {
        // The bill first lists recharges: three rows and 100.00 income, matching this month's
        // seeded recharges.
        UserBillActivity bill = fromMine(R.id.fragment_mine_pay, UserBillActivity.class).get();
        LinearLayout pie = (LinearLayout) bill.findViewById(R.id.user_bill_piechart_list);
        LinearLayout list = (LinearLayout) bill.findViewById(R.id.user_bill_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("100.00", text(bill, R.id.user_bill_in));
        // 49.60 is the same monthly spending total the overview shows.
        assertEquals("49.60", text(bill, R.id.user_bill_out));
        assertEquals("支付宝", text(pie.getChildAt(0), R.id.item_type));
        assertEquals("50.0", text(pie.getChildAt(0), R.id.item_money));

        // Switching to spending lists the six charges, and the pie legend then has four entries,
        // one per kind of charge in the seed.
        bill.findViewById(R.id.user_bill_used).performClick();
        waitFor(() -> list.getChildCount() == 6);
        assertEquals(4, pie.getChildCount());

        LocalDate last = NOW.minusMonths(1);
        bill.findViewById(R.id.user_bill_month).performClick();
        // The month picker is a fragment shown under the tag monPicker; polling covers the case
        // where its transaction commits later.
        waitFor(() -> bill.getSupportFragmentManager().findFragmentByTag("monPicker") != null);
        View picker = bill.getSupportFragmentManager().findFragmentByTag("monPicker").getView();
        ((NumberPicker) picker.findViewById(R.id.dialog_year)).setValue(last.getYear());
        ((NumberPicker) picker.findViewById(R.id.dialog_month)).setValue(last.getMonthValue());
        picker.findViewById(R.id.dialog_confirm).performClick();
        // For last month the list drops to two rows, spending is the seeded 32.40 and income is
        // the 100 recharged by 张父.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("32.40", text(bill, R.id.user_bill_out));
        assertEquals("100.00", text(bill, R.id.user_bill_in));
    }

    @Test
    public void billRowsKeepTheColourOfTheirTab() {
        // Built directly rather than through the mine tab, since only the bill's own behaviour is
        // checked.
        UserBillActivity bill = Robolectric.buildActivity(UserBillActivity.class).setup().get();
        LinearLayout list = (LinearLayout) bill.findViewById(R.id.user_bill_list);
        waitFor(() -> list.getChildCount() == 3);
        // 消费的回复未到时切回充值; 消费的行 (不论两个回复谁先到) 仍为红色
        bill.findViewById(R.id.user_bill_used).performClick();
        bill.findViewById(R.id.user_bill_recharge).performClick();
        // Main-looper tasks run one at a time, so each reply is delivered by itself, until six
        // rows appear or ten seconds pass; a timeout then fails the count assertion below.
        for (long end = System.currentTimeMillis() + 10000; list.getChildCount() != 6 && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(6, list.getChildCount());
        // getCurrentTextColor gives the colour actually applied, compared with the resource
        // resolved by the same activity.
        assertEquals(bill.getColor(R.color.font_red), ((TextView) list.getChildAt(0).findViewById(R.id.item_money)).getCurrentTextColor());
    }

    @Test
    public void replyThatIsNoJsonReachesHandlerWithItsCause() throws Exception {
        // The reply is encrypted like a normal one, so decryption succeeds and only the JSON
        // parsing fails.
        String text = DES.encryptDES("不是 JSON");
        server.form("PayService", (form, s) -> text);
        Exception[] caught = {null};
        // Called straight through DataUtils with no screen; the success and failure callbacks stay
        // empty because only onException is expected to fire.
        DataUtils.mybillPayService("2024", "01", 1, new MyResponseHandler() {
            @Override
            protected void OnFailure(int code, String msg, JSONObject result) {
            }

            @Override
            protected void OnSuccess(JSONObject result) {
            }

            @Override
            public void onException(Request request, Exception e) {
                caught[0] = e;
            }
        });
        waitFor(() -> caught[0] != null);
        // The exception handed on must be a JSONException itself, not some other wrapper type, so
        // a handler can tell a malformed reply from other errors.
        assertTrue(caught[0] instanceof JSONException);
    }

    @Test
    public void paymentFailsUnpaidAndPaysWhenPaid() {
        Activity payment = fromPay(R.id.pay_payment, PaymentActivity.class);
        EditText money = (EditText) payment.findViewById(R.id.payment_money);
        // An empty amount is refused by the screen before any payment starts.
        money.setText("");
        assertEquals("请输入充值金额", clickToast(payment.findViewById(R.id.submit)));
        money.setText("20.00");
        // With the paid flag off, the payment reports 支付未完成 and the screen stays open for another
        // try.
        assertEquals("支付未完成", clickToast(payment.findViewById(R.id.submit)));
        assertFalse(payment.isFinishing());

        // The flag is static, so it is reset in finally even if the assertion fails; otherwise
        // later tests would pay successfully.
        PayTask.setPaidForTest(true);
        try {
            assertEquals("支付成功", clickToast(payment.findViewById(R.id.submit)));
        } finally {
            PayTask.setPaidForTest(false);
        }
        assertTrue(payment.isFinishing());
        Activity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // 76.80 = 56.80 + 20.00, the earlier balance plus this payment, read from a freshly built
        // overview.
        waitFor(() -> text(pay, R.id.pay_money_left).equals("76.80"));
        // 首页账户余额与缴费总览是同一个房间账户
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.fragment_main_balance).equals("76.80"));
    }

    @Test
    public void rechargeListGrowsAfterPaidRecharge() {
        ActivityController<RechargeListActivity> controller = fromMine(R.id.fragment_mine_recharge, RechargeListActivity.class);
        RechargeListActivity list = controller.get();
        // Before any new recharge, the seeded second row shows 50.00.
        assertEquals("50.00", text(row(list, R.id.recharge_list, 1, 2), R.id.item_paymoney));
        list.findViewById(R.id.recharge_list_recharge).performClick();
        Activity recharge = open(RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.payment_money)).setText("");
        assertEquals("请输入充值金额", clickToast(recharge.findViewById(R.id.submit)));
        // radiobutton2 supplies an amount in place of the emptied field; the new row below shows
        // it as 50.00.
        recharge.findViewById(R.id.radiobutton2).performClick();
        assertEquals("支付未完成", clickToast(recharge.findViewById(R.id.submit)));

        PayTask.setPaidForTest(true);
        try {
            assertEquals("支付成功", clickToast(recharge.findViewById(R.id.submit)));
        } finally {
            PayTask.setPaidForTest(false);
        }
        assertTrue(recharge.isFinishing());
        // The list is expected to reload on resume, which is how the new recharge appears without
        // rebuilding the screen.
        controller.pause().resume();
        View first = row(list, R.id.recharge_list, 0, 3);
        assertEquals("50.00", text(first, R.id.item_paymoney));
        // The new recharge is listed first, dated today in LocalDate's ISO form.
        assertEquals(NOW.toString(), text(first, R.id.item_paytime));
    }

    @Test
    public void refundChecksAmountAndIsListed() {
        ActivityController<RefundListActivity> controller = fromMine(R.id.fragment_mine_refund, RefundListActivity.class);
        RefundListActivity list = controller.get();
        // A seeded refund under review is already first before the new request.
        assertEquals("审核中", text(row(list, R.id.refund_list, 0, 2), R.id.item_refundstatus));
        list.findViewById(R.id.refund_list_refund).performClick();
        Activity refund = open(RefundActivity.class);
        // 50.00 refundable is the recharges less the refunds: (50 + 30) - (20 + 10).
        waitFor(() -> text(refund, R.id.refund_left).equals("50.00"));
        ((EditText) refund.findViewById(R.id.refund_account)).setText("13800000001");
        ((EditText) refund.findViewById(R.id.refund_name)).setText("张三");
        EditText money = (EditText) refund.findViewById(R.id.refund_money);
        // A lone dot, and then 60, which exceeds the 50.00 left, both give the same amount error.
        money.setText(".");
        assertEquals("请输入正确的退费金额", clickToast(refund.findViewById(R.id.submit)));
        money.setText("60");
        assertEquals("请输入正确的退费金额", clickToast(refund.findViewById(R.id.submit)));
        money.setText("30");
        // 30 is within the limit, so the request is accepted and the screen closes.
        assertEquals("退费申请已提交", clickToast(refund.findViewById(R.id.submit)));
        assertTrue(refund.isFinishing());

        controller.pause().resume();
        View first = row(list, R.id.refund_list, 0, 3);
        assertEquals("30.00", text(first, R.id.item_refundmoney));
        assertEquals("审核中", text(first, R.id.item_refundstatus));
        Activity again = Robolectric.buildActivity(RefundActivity.class).setup().get();
        // A new refund screen shows 20.00, the 50.00 less the 30 just requested, so a pending
        // request counts against the limit.
        waitFor(() -> text(again, R.id.refund_left).equals("20.00"));
    }

    // 缴费总览页 (等它载入) 上点 button, 打开下一个页面 screen
    private Activity fromPay(int button, Class<? extends Activity> screen) {
        Activity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // A non-empty balance shows that the overview reply has been applied before the button is
        // clicked.
        waitFor(() -> !text(pay, R.id.pay_money_left).isEmpty());
        pay.findViewById(button).performClick();
        return open(screen);
    }

    // "我的"页上点 row, 打开下一个页面 screen
    private <T extends Activity> ActivityController<T> fromMine(int row, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The mine tab's rows appear after switching, so the test polls until the row exists.
        waitFor(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        // next(screen) supplies the intent the click started, so extras set by the mine tab reach
        // the new screen.
        return Robolectric.buildActivity(screen, next(screen)).setup();
    }
}
