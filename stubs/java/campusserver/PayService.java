// Stand-in for the campus server (part of it): /PayService, the dormitory account's payments,
// seeded from data/pay.json. Each room's account ("accounts", by the acid the app sends, else the
// user's bound room; UserService's "accountinfo" reads the same balance) has a monthly ration (定额),
// a cash balance, spending rows ("used": filtertype 1-4 as the app's FilterType, 补贴/现金 x 水/电) and
// recharges by whoever paid ("recharges", 亲情充值 when a relative paid). Each user ("users", by
// userid) has a refundable wallet: its recharges ("paylist") less its refunds ("refunds"). Seed
// rows give "ago" (months back from now) and "day"; they get their dates when the data is first
// used. "readypay" and "payapply" keep the user's pending Alipay order; "dopayreturn" /
// "payapplyreturn" with resultStatus 9000 and that order's trade number pay it into the room's
// account / the wallet, any other result fails. "simulatepay" pays into the account without Alipay.
// "refundapply" takes the amount from the wallet and lists the refund as 审核中.
package campusserver;

import static campusserver.CampusServer.str;
import static campusserver.MeterService.one;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

class PayService implements CampusServer.Service {
    /** The app's FilterType: a spending row's filtertype and its name. */
    private static final String[] FILTERS = {"", "补贴水费", "补贴电费", "现金水费", "现金电费"};
    /** The app's PayType: 1 支付宝, 2 微信, 3 QQ. */
    private static final String[] PAYTYPES = {"", "支付宝", "微信", "QQ钱包"};
    /** The rows an account or a wallet holds. */
    private static final String[] LISTS = {"used", "recharges", "paylist", "refunds"};

    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject data = server.data("pay");
        String userid = str(order, "userid");
        String acid = order.has("acid") ? str(order, "acid") : UserService.acid(server, userid);
        JsonObject user = entry(data, "users", userid), account = entry(data, "accounts", acid);
        JsonArray used = account.getAsJsonArray("used"), recharges = account.getAsJsonArray("recharges");
        LocalDate today = LocalDate.now();
        int year = order.has("year") ? Integer.parseInt(str(order, "year")) : today.getYear();
        String month = order.has("month") ? prefix(year, Integer.parseInt(str(order, "month"))) : "";
        JsonArray list = new JsonArray();
        switch (ordertype) {
            case "overview": {
                String now = prefix(today.getYear(), today.getMonthValue());
                double ration = account.get("ration").getAsDouble();
                JsonObject money = new JsonObject();
                money.addProperty("ration", money(ration));
                money.addProperty("leftration", money(Math.max(0, ration - sum(used, now, "used", 1, 2))));
                money.addProperty("leftmoney", money(account.get("leftmoney").getAsDouble()));
                JsonObject thisMonth = new JsonObject();
                thisMonth.addProperty("month", String.valueOf(today.getMonthValue()));
                thisMonth.addProperty("monthusage", money(sum(used, now, "used")));
                return MeterService.results(one(money), one(thisMonth), monthly(used, today.getYear(), "used", "usedmoney"),
                        totals(recharged(recharges, today.getYear() + "-", null, "username"), "username"));
            }
            case "usedview": {
                TreeSet<Integer> months = months(used, year);
                String last = prefix(year, months.isEmpty() ? 12 : months.last());
                JsonObject total = new JsonObject();
                total.addProperty("usedall", money(sum(used, year + "-", "used")));
                total.addProperty("usedmoney", money(sum(used, year + "-", "used", 3, 4)));
                total.addProperty("usedrelation", money(sum(used, year + "-", "used", 1, 2)));
                return MeterService.results(one(total), monthly(used, year, "used", "usedall"),
                        one(monthSum(last, "usedsum", sum(used, last, "used"))), spending(used, last, 0, "type", "used"));
            }
            case "useddetail":
            case "usedfilter": {
                // usedfilter (ConsumeUserActivity) keeps the rows of its FilterType value; useddetail all
                int filter = ordertype.equals("usedfilter") ? order.get("filtertype").getAsInt() : 0;
                double sum = filter == 0 ? sum(used, month, "used") : sum(used, month, "used", filter);
                return MeterService.results(one(monthSum(month, "usedsum", sum)), spending(used, month, filter, "type", "used"));
            }
            case "rechargeview": {
                TreeSet<Integer> months = months(recharges, year);
                String last = prefix(year, months.isEmpty() ? 12 : months.last());
                JsonObject total = new JsonObject();
                double relation = 0;
                for (JsonElement e : recharges)
                    if (str(e.getAsJsonObject(), "date").startsWith(year + "-") && str(e.getAsJsonObject(), "paytype").equals("亲情充值"))
                        relation += e.getAsJsonObject().get("money").getAsDouble();
                double all = sum(recharges, year + "-", "money");
                total.addProperty("allrecharge", money(all));
                total.addProperty("money", money(all - relation));
                total.addProperty("relation", money(relation));
                return MeterService.results(one(total), monthly(recharges, year, "money", "money"), totals(recharged(recharges, year + "-", null, "username"), "username"),
                        one(monthSum(last, "moneysum", sum(recharges, last, "money"))), recharged(recharges, last, null, "username"));
            }
            case "rechargedetail":
            case "rechargefilter": {
                String name = ordertype.equals("rechargefilter") ? str(order, "filtername") : null;
                JsonArray rows = recharged(recharges, month, name, "username");
                double sum = 0;
                for (JsonElement e : rows)
                    sum += Double.parseDouble(str(e.getAsJsonObject(), "money"));
                return MeterService.results(one(monthSum(month, "moneysum", sum)), rows);
            }
            case "mybill": {
                // optype 1: the month's recharges, 2: its spending; result1 sums them by paytype
                boolean recharge = order.get("optype").getAsInt() == 1;
                JsonArray rows = recharge ? recharged(recharges, month, null, "paytype") : spending(used, month, 0, "paytype", "money");
                JsonObject totals = new JsonObject();
                totals.addProperty("used", money(sum(used, month, "used")));
                totals.addProperty("recharge", money(sum(recharges, month, "money")));
                return MeterService.results(totals(rows, "paytype"), rows, one(totals));
            }
            case "readypay":
            case "payapply": {
                double paymoney = MeterService.round(order.get("paymoney").getAsDouble());
                if (paymoney <= 0)
                    throw new CampusServer.Fault(0, "请输入正确的充值金额");
                String tradeno = (ordertype.equals("readypay") ? "P" : "R") + System.nanoTime();
                JsonObject pending = new JsonObject();
                pending.addProperty("ordertype", ordertype);
                pending.addProperty("tradeno", tradeno);
                pending.addProperty("paymoney", paymoney);
                pending.addProperty("username", str(order, "username"));
                pending.addProperty("acid", acid);
                data.getAsJsonObject("orders").add(userid, pending);
                String subject = ordertype.equals("readypay") ? "宿舍水电缴费" : "账户充值";
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", tradeno);
                biz.addProperty("total_amount", money(paymoney));
                biz.addProperty("subject", subject);
                JsonObject row = new JsonObject();
                row.addProperty("body", subject);
                row.addProperty("subject", subject);
                row.addProperty("totalamount", money(paymoney));
                row.addProperty("ourtradeno", tradeno);
                // The order string in this stub holds only method, charset and the URL-encoded
                // biz_content, unlike a real Alipay app-payment order string, which also carries
                // app_id, timestamp, version, sign_type and a sign computed over its parameters.
                row.addProperty("orderinfo", "method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
                return MeterService.results(one(row));
            }
            case "dopayreturn":
            case "payapplyreturn": {
                JsonElement pending = data.getAsJsonObject("orders").remove(userid);
                String applied = ordertype.equals("dopayreturn") ? "readypay" : "payapply";
                if (pending == null || !str(pending.getAsJsonObject(), "ordertype").equals(applied))
                    throw new CampusServer.Fault(0, "没有待支付的订单");
                JsonObject result = JsonParser.parseString(str(order, "returncontent")).getAsJsonObject();
                if (!str(result, "resultStatus").equals("9000"))
                    throw new CampusServer.Fault(0, "支付未完成");
                JsonObject response = JsonParser.parseString(str(result, "result")).getAsJsonObject()
                        .getAsJsonObject("alipay_trade_app_pay_response");
                if (!str(response, "out_trade_no").equals(str(pending.getAsJsonObject(), "tradeno")))
                    throw new CampusServer.Fault(0, "订单号不符");
                double paymoney = pending.getAsJsonObject().get("paymoney").getAsDouble();
                if (applied.equals("readypay"))
                    pay(entry(data, "accounts", str(pending.getAsJsonObject(), "acid")), str(pending.getAsJsonObject(), "username"), paymoney, "支付宝");
                else {
                    JsonObject row = new JsonObject();
                    row.addProperty("date", today.toString());
                    row.addProperty("paymoney", paymoney);
                    row.addProperty("paytype", "支付宝");
                    user.getAsJsonArray("paylist").add(row);
                }
                return null;
            }
            case "simulatepay": {
                int paytype = order.get("paytype").getAsInt();
                double paymoney = order.get("paymoney").getAsDouble();
                if (paymoney <= 0 || paytype < 1 || paytype >= PAYTYPES.length)
                    throw new CampusServer.Fault(0, "请输入正确的充值金额");
                pay(account, str(order, "username"), paymoney, PAYTYPES[paytype]);
                return null;
            }
            case "paylist":
            case "refundlist": {
                // newest first, numbered from 1
                boolean pays = ordertype.equals("paylist");
                JsonArray rows = user.getAsJsonArray(pays ? "paylist" : "refunds");
                for (int i = rows.size() - 1; i >= 0; i--) {
                    JsonObject row = rows.get(i).getAsJsonObject(), shown = new JsonObject();
                    shown.addProperty("xh", list.size() + 1);
                    if (pays) {
                        shown.addProperty("paytime", str(row, "date"));
                        shown.addProperty("paymoney", money(row.get("paymoney").getAsDouble()));
                        shown.addProperty("paytype", str(row, "paytype"));
                    } else {
                        shown.addProperty("refundtime", str(row, "date"));
                        shown.addProperty("refundmoney", money(row.get("refundmoney").getAsDouble()));
                        shown.addProperty("refundtype", str(row, "refundtype"));
                        shown.addProperty("refundstatus", str(row, "refundstatus"));
                    }
                    list.add(shown);
                }
                return MeterService.results(list);
            }
            case "refundmoney": {
                JsonObject row = new JsonObject();
                row.addProperty("refundmoney", money(refundable(user)));
                return MeterService.results(one(row));
            }
            case "refundapply": {
                double refund = MeterService.round(order.get("refundmoney").getAsDouble());
                int type = order.get("refundtype").getAsInt();
                if (refund <= 0 || refund > refundable(user))
                    throw new CampusServer.Fault(0, "退费金额超出可退金额");
                if (type < 1 || type >= PAYTYPES.length)
                    throw new CampusServer.Fault(0, "不支持的退费方式");
                JsonObject row = new JsonObject();
                row.addProperty("date", today.toString());
                row.addProperty("refundmoney", refund);
                row.addProperty("refundtype", PAYTYPES[type]);
                row.addProperty("refundstatus", "审核中");
                row.addProperty("useracname", str(order, "useracname"));
                row.addProperty("useracno", str(order, "useracno"));
                user.getAsJsonArray("refunds").add(row);
                return null;
            }
            default:
                throw new CampusServer.Fault(-1, "未知操作 " + ordertype);
        }
    }

    /** The room's cash balance, the one the pay service reads and changes. */
    static String balance(CampusServer server, String acid) {
        return money(entry(server.data("pay"), "accounts", acid).get("leftmoney").getAsDouble());
    }

    /** The account (table "accounts", by acid) or wallet ("users", by userid), an empty one when there is none, its seed rows dated on first use. */
    private static JsonObject entry(JsonObject data, String table, String key) {
        JsonObject entries = data.getAsJsonObject(table);
        if (!entries.has(key)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("ration", 0);
            entry.addProperty("leftmoney", 0);
            for (String list : LISTS)
                entry.add(list, new JsonArray());
            entries.add(key, entry);
        }
        JsonObject entry = entries.getAsJsonObject(key);
        LocalDate today = LocalDate.now();
        for (String list : LISTS)
            for (JsonElement e : entry.has(list) ? entry.getAsJsonArray(list) : new JsonArray()) {
                JsonObject row = e.getAsJsonObject();
                if (row.has("ago")) {
                    LocalDate month = today.minusMonths(row.remove("ago").getAsInt());
                    int day = Math.min(row.remove("day").getAsInt(), month.equals(today) ? today.getDayOfMonth() : month.lengthOfMonth());
                    row.addProperty("date", month.withDayOfMonth(day).toString());
                }
            }
        return entry;
    }

    /** A payment into the account: a higher balance and a recharge row by the payer. */
    private static void pay(JsonObject account, String username, double paymoney, String paytype) {
        account.addProperty("leftmoney", MeterService.round(account.get("leftmoney").getAsDouble() + paymoney));
        JsonObject row = new JsonObject();
        row.addProperty("date", LocalDate.now().toString());
        row.addProperty("username", username);
        row.addProperty("paytype", paytype);
        row.addProperty("money", paymoney);
        account.getAsJsonArray("recharges").add(row);
    }

    /** The wallet: its recharges less its refunds. */
    private static double refundable(JsonObject user) {
        return MeterService.round(sum(user.getAsJsonArray("paylist"), "", "paymoney") - sum(user.getAsJsonArray("refunds"), "", "refundmoney"));
    }

    /** The sum of the rows dated from prefix on ("2024-", "2024-03"), of those filtertypes if any are given. */
    private static double sum(JsonArray rows, String prefix, String key, int... filters) {
        double sum = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            boolean in = filters.length == 0;
            for (int filter : filters)
                in |= row.get("filtertype").getAsInt() == filter;
            if (in && str(row, "date").startsWith(prefix))
                sum += row.get(key).getAsDouble();
        }
        return MeterService.round(sum);
    }

    /** The months of the year that have rows. */
    private static TreeSet<Integer> months(JsonArray rows, int year) {
        TreeSet<Integer> months = new TreeSet<>();
        for (JsonElement e : rows) {
            String date = str(e.getAsJsonObject(), "date");
            if (date.startsWith(year + "-"))
                months.add(Integer.parseInt(date.substring(5, 7)));
        }
        return months;
    }

    /** A bar per month of the year that has rows: {"date": month, name: its sum}. */
    private static JsonArray monthly(JsonArray rows, int year, String key, String name) {
        JsonArray bars = new JsonArray();
        for (int month : months(rows, year)) {
            JsonObject bar = new JsonObject();
            bar.addProperty("date", String.valueOf(month));
            bar.addProperty(name, money(sum(rows, prefix(year, month), key)));
            bars.add(bar);
        }
        return bars;
    }

    /** The shown rows' money summed by key, in the order the keys first come. */
    private static JsonArray totals(JsonArray rows, String key) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonElement e : rows)
            sums.merge(str(e.getAsJsonObject(), key), Double.parseDouble(str(e.getAsJsonObject(), "money")), Double::sum);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> sum : sums.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(key, sum.getKey());
            row.addProperty("money", money(sum.getValue()));
            list.add(row);
        }
        return list;
    }

    /** The month's spending rows (of one filtertype unless 0), newest first: date, its type's name, amount. */
    private static JsonArray spending(JsonArray used, String month, int filter, String typeKey, String moneyKey) {
        JsonArray list = new JsonArray();
        for (int i = used.size() - 1; i >= 0; i--) {
            JsonObject row = used.get(i).getAsJsonObject();
            int type = row.get("filtertype").getAsInt();
            if (str(row, "date").startsWith(month) && (filter == 0 || type == filter)) {
                JsonObject shown = new JsonObject();
                shown.addProperty("date", str(row, "date"));
                shown.addProperty(typeKey, FILTERS[type]);
                shown.addProperty(moneyKey, money(row.get("used").getAsDouble()));
                list.add(shown);
            }
        }
        return list;
    }

    /** The recharges dated from month on (by one payer if name is given), newest first: date, who paid or how (key), money. */
    private static JsonArray recharged(JsonArray recharges, String month, String name, String key) {
        JsonArray list = new JsonArray();
        for (int i = recharges.size() - 1; i >= 0; i--) {
            JsonObject row = recharges.get(i).getAsJsonObject();
            if (str(row, "date").startsWith(month) && (name == null || str(row, "username").equals(name))) {
                JsonObject shown = new JsonObject();
                shown.addProperty("date", str(row, "date"));
                shown.addProperty(key, str(row, key));
                shown.addProperty("money", money(row.get("money").getAsDouble()));
                list.add(shown);
            }
        }
        return list;
    }

    private static JsonObject monthSum(String month, String key, double sum) {
        JsonObject row = new JsonObject();
        row.addProperty("date", month.substring(0, 4) + "年" + Integer.parseInt(month.substring(5)) + "月");
        row.addProperty(key, money(sum));
        return row;
    }

    private static String prefix(int year, int month) {
        return String.format("%04d-%02d", year, month);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }
}
