// Stand-in for the campus server (part of it): the water meters (/WaterService, data/water.json)
// and the electricity meters (/ElecService, data/elec.json) of each room, keyed by the acid the app
// sends. A meter keeps its mode (1 open, 2 closed; "modes" gives the names), its usage of each of
// the last days ("days", today last) and its readings of the minutes before the server started
// ("minutes", newest last).
// "hdcontrol" switches a meter; the next "overview" shows it. The usage helpers here also serve
// AircService.
package campusserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

class MeterService implements CampusServer.Service {
    private static final LocalDateTime STARTED = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
    private final String name;
    private final String ctrlField;
    private final String modeField;
    private final boolean modeByName;
    private final String nowField;
    private final String minuteModeField;
    private final String minuteValueField;

    /**
     * @param name             data file and ordertype prefix: "water" or "elec"
     * @param ctrlField        hdcontrol's command field
     * @param modeField        overview's mode field, sent as the mode's value or (modeByName) its name
     * @param nowField         overview's present reading (0 while closed)
     * @param minuteModeField  minute record rows' mode name field
     * @param minuteValueField minute record rows' reading field
     */
    MeterService(String name, String ctrlField, String modeField, boolean modeByName, String nowField,
                 String minuteModeField, String minuteValueField) {
        this.name = name;
        this.ctrlField = ctrlField;
        this.modeField = modeField;
        this.modeByName = modeByName;
        this.nowField = nowField;
        this.minuteModeField = minuteModeField;
        this.minuteValueField = minuteValueField;
    }

    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject data = server.data(name);
        if (ordertype.equals("overview"))
            return overview(data, order);
        JsonObject meter = find(data.getAsJsonObject("rooms"), "hdid", order.get("hdid").getAsString(), "表不存在");
        String mode = meter.get("mode").getAsString();
        if (ordertype.equals("hdcontrol")) {
            String ctrl = order.get(ctrlField).getAsString();
            if (!data.getAsJsonObject("modes").has(ctrl))
                throw new CampusServer.Fault(0, "无效的控制命令");
            meter.addProperty("mode", Integer.parseInt(ctrl));
            return null;
        }
        if (ordertype.equals(name + "minuterecord")) {
            JsonArray minutes = meter.getAsJsonArray("minutes");
            JsonArray chart = new JsonArray(), rows = new JsonArray();
            for (int i = 0; i < minutes.size(); i++) {
                JsonObject point = new JsonObject();
                point.addProperty("x", minute(i, minutes.size(), "HH:mm"));
                point.addProperty("y", minutes.get(i).getAsDouble());
                chart.add(point);
                // the list: newest first
                int j = minutes.size() - 1 - i;
                JsonObject row = new JsonObject();
                row.addProperty("time", minute(j, minutes.size(), "MM-dd HH:mm"));
                row.addProperty(minuteModeField, data.getAsJsonObject("modes").get(mode).getAsString());
                row.addProperty(minuteValueField, minutes.get(j).getAsDouble());
                rows.add(row);
            }
            return results(chart, rows);
        }
        JsonArray days = meter.getAsJsonArray("days");
        if (ordertype.equals(name + "usedview"))
            return usedview(days, order);
        if (ordertype.equals(name + "useddetail"))
            return useddetail(days, order);
        throw new CampusServer.Fault(-1, "未知操作 " + ordertype);
    }

    private JsonObject overview(JsonObject data, JsonObject order) throws CampusServer.Fault {
        JsonElement room = data.getAsJsonObject("rooms").get(order.get("acid").getAsString());
        if (room == null)
            throw new CampusServer.Fault(0, "未绑定水电账户");
        LocalDate month = LocalDate.of(order.get("year").getAsInt(), order.get("month").getAsInt(), 1);
        LocalDate before = month.minusMonths(1);
        double total = 0, earlier = 0;
        JsonArray meters = new JsonArray();
        for (JsonElement e : room.getAsJsonArray()) {
            JsonObject meter = e.getAsJsonObject();
            JsonArray days = meter.getAsJsonArray("days"), minutes = meter.getAsJsonArray("minutes");
            double used = sum(days, month), early = sum(days, before);
            total += used;
            earlier += early;
            String mode = meter.get("mode").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("hdid", meter.get("hdid").getAsString());
            row.addProperty("hdname", meter.get("hdname").getAsString());
            row.addProperty("hdused", round(used));
            row.addProperty("earlyhdused", round(early));
            row.addProperty(modeField, modeByName ? data.getAsJsonObject("modes").get(mode).getAsString() : mode);
            row.addProperty(nowField, mode.equals("1") ? minutes.get(minutes.size() - 1).getAsDouble() : 0);
            meters.add(row);
        }
        JsonObject usage = new JsonObject();
        usage.addProperty("monthlyusage", String.valueOf(round(total)));
        usage.addProperty("monthlyincrease", String.valueOf(round(total - earlier)));
        JsonArray result1 = new JsonArray();
        result1.add(usage);
        return results(result1, data.getAsJsonArray("tiers"), meters);
    }

    /** The item of any room whose field {@code key} is {@code id}. */
    static JsonObject find(JsonObject rooms, String key, String id, String missing) throws CampusServer.Fault {
        for (String acid : rooms.keySet())
            for (JsonElement e : rooms.getAsJsonArray(acid))
                if (e.getAsJsonObject().get(key).getAsString().equals(id))
                    return e.getAsJsonObject();
        throw new CampusServer.Fault(0, missing);
    }

    /** The date of entry i of {@code days} (today last). */
    static LocalDate day(JsonArray days, int i) {
        return LocalDate.now().minusDays(days.size() - 1 - i);
    }

    /** The time of entry i of n readings a minute apart, the newest taken when the server started. */
    static String minute(int i, int n, String pattern) {
        return STARTED.minusMinutes(n - 1 - i).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The usage in the month of {@code month}. */
    static double sum(JsonArray days, LocalDate month) {
        double sum = 0;
        for (int i = 0; i < days.size(); i++)
            if (day(days, i).withDayOfMonth(1).equals(month.withDayOfMonth(1)))
                sum += days.get(i).getAsDouble();
        return sum;
    }

    /** "...usedview": one bar per month of the year ("01".., up to this month in this year). */
    static JsonObject usedview(JsonArray days, JsonObject order) {
        int year = order.get("year").getAsInt();
        LocalDate today = LocalDate.now();
        int last = year == today.getYear() ? today.getMonthValue() : 12;
        JsonArray bars = new JsonArray();
        for (int m = 1; m <= last; m++) {
            JsonObject bar = new JsonObject();
            bar.addProperty("date", String.format("%02d", m));
            bar.addProperty("used", round(sum(days, LocalDate.of(year, m, 1))));
            bars.add(bar);
        }
        return results(bars);
    }

    /** "...useddetail": the month's total and its days. */
    static JsonObject useddetail(JsonArray days, JsonObject order) {
        LocalDate month = LocalDate.of(order.get("year").getAsInt(), order.get("month").getAsInt(), 1);
        JsonArray rows = new JsonArray();
        for (int i = 0; i < days.size(); i++) {
            if (!day(days, i).withDayOfMonth(1).equals(month))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("date", day(days, i).format(DateTimeFormatter.ofPattern("MM-dd")));
            row.addProperty("used", days.get(i).getAsDouble());
            rows.add(row);
        }
        JsonObject total = new JsonObject();
        total.addProperty("date", month.format(DateTimeFormatter.ofPattern("yyyy-MM")));
        total.addProperty("usedsum", String.valueOf(round(sum(days, month))));
        JsonArray result1 = new JsonArray();
        result1.add(total);
        return results(result1, rows);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** {"result1": .., "result2": .., ...} */
    static JsonObject results(JsonArray... arrays) {
        JsonObject data = new JsonObject();
        for (int i = 0; i < arrays.length; i++)
            data.add("result" + (i + 1), arrays[i]);
        return data;
    }

    /** [row] */
    static JsonArray one(JsonObject row) {
        JsonArray list = new JsonArray();
        list.add(row);
        return list;
    }
}
