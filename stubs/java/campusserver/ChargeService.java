// Stand-in for the campus server (part of it): /ChargeService, the e-bike chargers, seeded from
// data/charge.json. Sites hold chargers (rcno is the code on the charger; rcusable 空闲, 充电中 or 故障);
// each user has a charging balance ("balances", by userid). A charge costs price per hour times
// hours; "docharge" takes it from the balance, marks the charger 充电中 and keeps a record, which
// "chargestatus" shows until its hours are up and "chargerecords" lists by month. "dopay" keeps a
// pending Alipay order (its out_trade_no in orderinfo's biz_content); "dopayreturn" with
// resultStatus 9000 adds the paid order to the balance and starts its charge, any other result
// fails.
package campusserver;

import static campusserver.CampusServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class ChargeService implements CampusServer.Service {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject data = server.data("charge");
        settle(data);
        String userid = str(order, "userid");
        JsonArray list = new JsonArray();
        switch (ordertype) {
            case "jacount": {
                JsonObject row = new JsonObject();
                row.addProperty("jacounturl", str(data, "jacounturl") + "?userid=" + userid);
                list.add(row);
                return MeterService.results(list);
            }
            case "getlist":
                for (JsonElement s : data.getAsJsonArray("sites")) {
                    JsonObject site = s.getAsJsonObject(), row = new JsonObject();
                    int free = 0, charging = 0, faulty = 0;
                    for (JsonElement c : site.getAsJsonArray("chargers")) {
                        String usable = str(c.getAsJsonObject(), "rcusable");
                        if (usable.equals("空闲")) free++;
                        else if (usable.equals("充电中")) charging++;
                        else faulty++;
                    }
                    row.add("rid", site.get("rid"));
                    row.add("rname", site.get("rname"));
                    row.addProperty("freenums", free);
                    row.addProperty("chargingnums", charging);
                    row.addProperty("errnums", faulty);
                    list.add(row);
                }
                return MeterService.results(list);
            case "getsublist":
                for (JsonElement s : data.getAsJsonArray("sites"))
                    if (str(s.getAsJsonObject(), "rid").equals(str(order, "rid")))
                        return MeterService.results(s.getAsJsonObject().getAsJsonArray("chargers"));
                throw new CampusServer.Fault(0, "充电站不存在");
            case "priceinfo": {
                JsonObject row = new JsonObject();
                row.addProperty("leftmoney", balance(data, userid));
                row.addProperty("allmoney", allmoney(data));
                list.add(row);
                return MeterService.results(list);
            }
            case "docharge":
                start(data, userid, str(order, "qrcode"));
                return null;
            case "dopay": {
                find(data, str(order, "qrcode"));
                String tradeno = "C" + System.currentTimeMillis();
                String amount = String.format("%.2f", order.get("paymoney").getAsDouble());
                JsonObject pending = new JsonObject();
                pending.addProperty("userid", userid);
                pending.addProperty("qrcode", str(order, "qrcode"));
                pending.addProperty("paymoney", amount);
                data.getAsJsonObject("orders").add(tradeno, pending);
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", tradeno);
                biz.addProperty("total_amount", amount);
                biz.addProperty("subject", "充电费用");
                JsonObject row = new JsonObject();
                row.addProperty("body", "电动车充电");
                row.addProperty("subject", "充电费用");
                row.addProperty("totalamount", amount);
                row.addProperty("ourtradeno", tradeno);
                // The order string holds only method and the URL-encoded biz_content. A real
                // Alipay app-pay order string also carries app_id, charset, timestamp, version,
                // sign_type and a sign computed over the other fields. The one built here is
                // therefore unsigned, and the pay step's result depends only on what the client
                // later sends to dopayreturn.
                row.addProperty("orderinfo", "method=alipay.trade.app.pay&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
                list.add(row);
                return MeterService.results(list);
            }
            case "dopayreturn": {
                // returncontent: the Alipay result; a paid one names the order in its result
                JsonObject result = JsonParser.parseString(str(order, "returncontent")).getAsJsonObject();
                if (!str(result, "resultStatus").equals("9000"))
                    throw new CampusServer.Fault(0, "支付未完成");
                String tradeno = str(JsonParser.parseString(str(result, "result")).getAsJsonObject()
                        .getAsJsonObject("alipay_trade_app_pay_response"), "out_trade_no");
                JsonElement pending = data.getAsJsonObject("orders").remove(tradeno);
                if (pending == null)
                    throw new CampusServer.Fault(0, "订单不存在");
                JsonObject paid = pending.getAsJsonObject();
                data.getAsJsonObject("balances").addProperty(str(paid, "userid"),
                        MeterService.round(balance(data, str(paid, "userid")) + paid.get("paymoney").getAsDouble()));
                start(data, str(paid, "userid"), str(paid, "qrcode"));
                return null;
            }
            case "chargestatus":
            case "chargerecords": {
                // newest first; chargestatus: the charges going on, chargerecords: those begun in yy-mm
                String month = str(order, "yy") + "-" + str(order, "mm");
                JsonArray records = data.getAsJsonArray("records");
                double sum = 0;
                for (int i = records.size() - 1; i >= 0; i--) {
                    JsonObject record = records.get(i).getAsJsonObject();
                    if (!str(record, "userid").equals(userid))
                        continue;
                    if (ordertype.equals("chargestatus") ? record.has("charging") : str(record, "bgtime").startsWith(month)) {
                        list.add(show(data, record));
                        sum += record.get("amount").getAsDouble();
                    }
                }
                if (ordertype.equals("chargestatus"))
                    return MeterService.results(list);
                JsonObject total = new JsonObject();
                total.addProperty("chargetimes", list.size());
                total.addProperty("chargeamount", String.format("%.2f", sum));
                JsonArray result2 = new JsonArray();
                result2.add(total);
                return MeterService.results(list, result2);
            }
            default:
                throw new CampusServer.Fault(-1, "未知操作 " + ordertype);
        }
    }

    /** Starts a charge on the free charger with code qrcode, paid from the user's balance. */
    private static void start(JsonObject data, String userid, String qrcode) throws CampusServer.Fault {
        JsonObject[] found = find(data, qrcode);
        JsonObject charger = found[1];
        if (!str(charger, "rcusable").equals("空闲"))
            throw new CampusServer.Fault(0, "该充电桩" + str(charger, "rcusable"));
        double balance = balance(data, userid), allmoney = allmoney(data);
        if (balance < allmoney)
            throw new CampusServer.Fault(0, "余额不足");
        data.getAsJsonObject("balances").addProperty(userid, MeterService.round(balance - allmoney));
        charger.addProperty("rcusable", "充电中");
        JsonObject record = new JsonObject();
        record.addProperty("userid", userid);
        record.addProperty("rcno", qrcode);
        record.addProperty("position", str(found[0], "rname") + " " + str(charger, "rcname"));
        record.addProperty("bgtime", LocalDateTime.now().format(TIME));
        record.add("hours", data.get("hours"));
        record.add("price", data.get("price"));
        record.addProperty("amount", allmoney);
        record.addProperty("charging", true);
        data.getAsJsonArray("records").add(record);
    }

    /** Ends the charges whose hours are up and frees their chargers. */
    private static void settle(JsonObject data) throws CampusServer.Fault {
        for (JsonElement e : data.getAsJsonArray("records")) {
            JsonObject record = e.getAsJsonObject();
            if (record.has("charging") && !end(record).isAfter(LocalDateTime.now())) {
                record.remove("charging");
                find(data, str(record, "rcno"))[1].addProperty("rcusable", "空闲");
            }
        }
    }

    /** A record as chargestatus and chargerecords show it. */
    private static JsonObject show(JsonObject data, JsonObject record) {
        boolean charging = record.has("charging");
        LocalDateTime begin = LocalDateTime.parse(str(record, "bgtime"), TIME);
        long minutes = Duration.between(begin, charging ? LocalDateTime.now() : end(record)).toMinutes();
        JsonObject row = new JsonObject();
        row.addProperty("chargestatus", charging ? "充电中" : "已完成");
        row.addProperty("position", str(record, "position"));
        row.addProperty("bgtime", str(record, "bgtime"));
        row.addProperty("edtime", charging ? "" : end(record).format(TIME));
        row.addProperty("duration", minutes / 60 + "小时" + minutes % 60 + "分");
        row.addProperty("quantity", String.format("%.2f度", minutes / 60.0 * data.get("power").getAsDouble()));
        row.addProperty("price", str(record, "price") + "元/小时");
        row.addProperty("amount", String.format("%.2f元", record.get("amount").getAsDouble()));
        return row;
    }

    private static LocalDateTime end(JsonObject record) {
        return LocalDateTime.parse(str(record, "bgtime"), TIME).plusHours(record.get("hours").getAsLong());
    }

    /** The site and the charger with code qrcode. */
    private static JsonObject[] find(JsonObject data, String qrcode) throws CampusServer.Fault {
        for (JsonElement s : data.getAsJsonArray("sites"))
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("chargers"))
                if (str(c.getAsJsonObject(), "rcno").equals(qrcode))
                    return new JsonObject[]{s.getAsJsonObject(), c.getAsJsonObject()};
        throw new CampusServer.Fault(0, "充电桩不存在");
    }

    private static double balance(JsonObject data, String userid) {
        JsonElement balance = data.getAsJsonObject("balances").get(userid);
        return balance == null ? 0 : balance.getAsDouble();
    }

    private static double allmoney(JsonObject data) {
        return MeterService.round(data.get("price").getAsDouble() * data.get("hours").getAsInt());
    }
}
