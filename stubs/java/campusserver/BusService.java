// Stand-in for the campus server (part of it): /BusService, the campus shuttle, seeded from
// data/bus.json. The shuttle runs round the sites in id order (anticlockwise) and the other way
// (clockwise), leaving 东川路地铁站 at the times of "timetable" (first, last, every minutes) and taking
// "minutesperstop" to each next site. Weekends and "holidays" use the holiday tables.
// "getsiteinfo2" gives a site's times for today (passed 0 gray, next 1 green, later 2 blue),
// "getsiteinfo" all tables with the description. "getbusinfo" gives each bus's place on the loop
// and then moves it on by what it drives in one 10-second poll at its speed (km/h).
package campusserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;

class BusService implements CampusServer.Service {
    private static final String[] TABLES = {"anticlockwise", "clockwise", "holidayanticlockwise", "holidayclockwise"};

    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject data = server.data("bus");
        JsonArray list = new JsonArray();
        switch (ordertype) {
            case "shuttletimetableurl": {
                JsonObject row = new JsonObject();
                row.add("url", data.get("timetableurl"));
                list.add(row);
                return MeterService.results(list);
            }
            case "getsiteinfo":
            case "getsiteinfo2":
                return siteinfo(data, order.get("siteid").getAsInt(), ordertype.equals("getsiteinfo2"));
            case "getbusinfo":
                for (JsonElement b : data.getAsJsonArray("buses")) {
                    JsonObject bus = b.getAsJsonObject();
                    list.add(place(data.getAsJsonArray("sites"), bus));
                    bus.addProperty("at", bus.get("at").getAsDouble() + bus.get("speed").getAsDouble() / 3.6 * 10);
                }
                return MeterService.results(list);
            default:
                throw new CampusServer.Fault(0, "未知操作 " + ordertype);
        }
    }

    private static JsonObject siteinfo(JsonObject data, int siteid, boolean today) throws CampusServer.Fault {
        JsonArray sites = data.getAsJsonArray("sites");
        int index = -1;
        for (int i = 0; i < sites.size(); i++)
            if (sites.get(i).getAsJsonObject().get("id").getAsInt() == siteid)
                index = i;
        if (index < 0)
            throw new CampusServer.Fault(0, "站点不存在");
        JsonObject reply = new JsonObject();
        reply.add("sitename", rows("sitename", sites.get(index).getAsJsonObject().get("name").getAsString()));
        reply.add("lastmodifytime", rows("lastmodifytime", data.get("lastmodifytime").getAsString()));
        JsonObject timetable = data.getAsJsonObject("timetable");
        int stop = data.get("minutesperstop").getAsInt();
        // stops after 东川路地铁站: index going anticlockwise, the rest of the loop going clockwise
        int[] stops = {index, (sites.size() - index) % sites.size()};
        if (today) {
            LocalDate date = LocalDate.now();
            boolean holiday = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY
                    || data.getAsJsonArray("holidays").contains(new JsonPrimitive(date.toString()));
            for (int d = 0; d < 2; d++)
                reply.add(TABLES[d], times(timetable.getAsJsonObject(TABLES[holiday ? d + 2 : d]), stops[d] * stop, LocalTime.now()));
        } else {
            JsonArray discribe = new JsonArray();
            for (JsonElement d : data.getAsJsonArray("discribe"))
                discribe.add(rows("discribe", d.getAsString()).get(0));
            reply.add("discribe", discribe);
            for (int t = 0; t < TABLES.length; t++)
                reply.add(TABLES[t], times(timetable.getAsJsonObject(TABLES[t]), stops[t % 2] * stop, null));
        }
        return reply;
    }

    // a site's times from one table, colored against now (all blue when now is null)
    private static JsonArray times(JsonObject table, int offset, LocalTime now) {
        JsonArray list = new JsonArray();
        boolean next = true;
        LocalTime last = LocalTime.parse(table.get("last").getAsString());
        for (LocalTime t = LocalTime.parse(table.get("first").getAsString()); !t.isAfter(last); t = t.plusMinutes(table.get("every").getAsInt())) {
            LocalTime at = t.plusMinutes(offset);
            String color = "2";
            if (now != null && at.isBefore(now))
                color = "0";
            else if (now != null && next) {
                color = "1";
                next = false;
            }
            JsonObject row = new JsonObject();
            row.addProperty("nodename", at.toString());
            row.addProperty("nodecolor", color);
            list.add(row);
        }
        return list;
    }

    private static JsonArray rows(String key, String value) {
        JsonObject row = new JsonObject();
        row.addProperty(key, value);
        return MeterService.one(row);
    }

    // the bus at "at" metres round the loop of sites: position, heading (degrees clockwise from north)
    private static JsonObject place(JsonArray sites, JsonObject bus) {
        double length = 0;
        for (int i = 0; i < sites.size(); i++)
            length += metres(sites.get(i).getAsJsonObject(), sites.get((i + 1) % sites.size()).getAsJsonObject(), null);
        double at = bus.get("at").getAsDouble() % length;
        JsonObject from = null, to = null;
        double[] d = new double[2];
        for (int i = 0; i < sites.size(); i++) {
            from = sites.get(i).getAsJsonObject();
            to = sites.get((i + 1) % sites.size()).getAsJsonObject();
            double m = metres(from, to, d);
            if (at <= m) {
                at /= m;
                break;
            }
            at -= m;
        }
        JsonObject row = new JsonObject();
        row.add("busid", bus.get("busid"));
        row.add("busno", bus.get("busno"));
        row.add("platenumber", bus.get("platenumber"));
        row.addProperty("longitude", lng(from) + (lng(to) - lng(from)) * at);
        row.addProperty("dimension", lat(from) + (lat(to) - lat(from)) * at);
        row.addProperty("speed", bus.get("speed").getAsString());
        row.addProperty("direction", (Math.toDegrees(Math.atan2(d[0], d[1])) + 360) % 360);
        return row;
    }

    // metres from a to b; d gets the east and north parts
    private static double metres(JsonObject a, JsonObject b, double[] d) {
        double east = (lng(b) - lng(a)) * 111320 * Math.cos(Math.toRadians(lat(a))), north = (lat(b) - lat(a)) * 111320;
        if (d != null) {
            d[0] = east;
            d[1] = north;
        }
        return Math.hypot(east, north);
    }

    private static double lat(JsonObject site) {
        return site.get("lat").getAsDouble();
    }

    private static double lng(JsonObject site) {
        return site.get("lng").getAsDouble();
    }
}
