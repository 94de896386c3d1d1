// Stand-in for the campus server (part of it): /AircService, the air conditioners of each room
// (keyed by acid), seeded from data/airc.json. A unit keeps its state (aircmode 开机/送风/待机, mode 1
// heat 2 cool 3 fan 4 dehumidify, settemp, speed 1-3, windv and windh 1-4), its usage of each of
// the last days ("days", today last) and its temperature and power of the last minutes. "aircctrl"
// applies the remote's codes: A01 on, A02 off; B0 + mode (+ temperature, "0", speed for heat and
// cool); C0 + vertical wind; D0 + horizontal wind.
package campusserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AircService implements CampusServer.Service {

    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject rooms = server.data("airc").getAsJsonObject("rooms");
        if (ordertype.equals("airclist")) {
            JsonElement room = rooms.get(order.get("acid").getAsString());
            if (room == null)
                throw new CampusServer.Fault(0, "未绑定水电账户");
            JsonArray units = new JsonArray();
            for (JsonElement e : room.getAsJsonArray()) {
                JsonObject unit = e.getAsJsonObject().deepCopy();
                unit.remove("days");
                unit.remove("temps");
                unit.remove("powers");
                units.add(unit);
            }
            return MeterService.results(units);
        }
        JsonObject unit = MeterService.find(rooms, "aiid", order.get("aiid").getAsString(), "空调不存在");
        switch (ordertype) {
            case "aircctrl":
                control(unit, order.get("aircctrltype").getAsString());
                return null;
            case "aircminuterecord":
                JsonArray temps = unit.getAsJsonArray("temps"), powers = unit.getAsJsonArray("powers");
                JsonArray chart = new JsonArray(), rows = new JsonArray();
                for (int i = 0; i < temps.size(); i++) {
                    JsonObject point = new JsonObject();
                    point.addProperty("x", MeterService.minute(i, temps.size(), "HH:mm"));
                    point.addProperty("y1", temps.get(i).getAsDouble());
                    point.addProperty("y2", powers.get(i).getAsDouble());
                    chart.add(point);
                    // the list: newest first
                    int j = temps.size() - 1 - i;
                    JsonObject row = new JsonObject();
                    row.addProperty("time", MeterService.minute(j, temps.size(), "MM-dd HH:mm"));
                    row.addProperty("aircmode", unit.get("aircmode").getAsString());
                    row.addProperty("airctemp", temps.get(j).getAsDouble());
                    row.addProperty("hdpower", powers.get(j).getAsDouble());
                    row.addProperty("airchum", unit.get("airchum").getAsString());
                    rows.add(row);
                }
                return MeterService.results(chart, rows);
            case "aircusedview":
                return MeterService.usedview(unit.getAsJsonArray("days"), order);
            case "aircuseddetail":
                return MeterService.useddetail(unit.getAsJsonArray("days"), order);
            default:
                throw new CampusServer.Fault(-1, "未知操作 " + ordertype);
        }
    }

    private static void control(JsonObject unit, String code) throws CampusServer.Fault {
        int value = code.length() >= 3 && code.charAt(1) == '0' ? code.charAt(2) - '0' : 0;
        boolean on = !unit.get("aircmode").getAsString().equals("待机");
        char kind = code.isEmpty() ? ' ' : code.charAt(0);
        if (kind == 'A' && code.length() == 3 && (value == 1 || value == 2)) {
            on = value == 1;
        } else if (kind == 'B' && code.length() == 3 && (value == 3 || value == 4)) {
            unit.addProperty("mode", value);
        } else if (kind == 'B' && code.length() == 7 && (value == 1 || value == 2) && code.charAt(5) == '0'
                && code.substring(3, 5).matches("1[6-9]|2[0-9]|3[0-2]") && "123".indexOf(code.charAt(6)) >= 0) {
            unit.addProperty("mode", value);
            unit.addProperty("settemp", Integer.parseInt(code.substring(3, 5)));
            unit.addProperty("speed", code.charAt(6) - '0');
        } else if ((kind == 'C' || kind == 'D') && code.length() == 3 && value >= 1 && value <= 4) {
            unit.addProperty(kind == 'C' ? "windv" : "windh", value);
        } else {
            throw new CampusServer.Fault(0, "无效的控制命令");
        }
        unit.addProperty("aircmode", !on ? "待机" : unit.get("mode").getAsInt() == 3 ? "送风" : "开机");
    }
}
