// Stand-in for the campus server (part of it): /RepairService, the repairs, seeded from
// data/repair.json, and the UploadAttachment form. repairtype is RepairType's value (0 水电, 1 门窗, 2
// 家具, 3 网络, 4 其他); status 0 待处理, 1 处理中, 2 已处理, 3 已完成. imagepath holds the photos' URLs joined by
// "|||"; each repair keeps its remarks.
package campusserver;

import static campusserver.CampusServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class RepairService implements CampusServer.Service {
    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject data = server.data("repair");
        JsonArray repairs = data.getAsJsonArray("repairs");
        JsonArray list = new JsonArray();
        switch (ordertype) {
            case "myrepair":
                // 新的在前
                for (int i = repairs.size() - 1; i >= 0; i--)
                    if (str(repairs.get(i).getAsJsonObject(), "userid").equals(str(order, "userid")))
                        list.add(repairs.get(i));
                return MeterService.results(list);
            case "save": {
                String id = String.valueOf(repairs.size() + 1);
                LocalDateTime now = LocalDateTime.now();
                JsonObject repair = new JsonObject();
                repair.addProperty("id", id);
                repair.add("userid", order.get("userid"));
                repair.addProperty("repairno", "BX" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + id);
                repair.add("repairtype", order.get("repairtype"));
                repair.add("describe", order.get("describe"));
                repair.add("imagepath", order.get("imagespath"));
                repair.add("roomname", order.get("roomname"));
                repair.addProperty("applytime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                repair.addProperty("status", "0");
                repair.add("remarks", new JsonArray());
                repairs.add(repair);
                JsonObject row = new JsonObject();
                row.addProperty("repairid", id);
                list.add(row);
                return MeterService.results(list);
            }
            case "repairdetail": {
                JsonObject repair = find(repairs, order);
                list.add(repair);
                return MeterService.results(list, repair.getAsJsonArray("remarks"));
            }
            case "addcontent": {
                JsonObject remark = new JsonObject();
                remark.add("username", order.get("username"));
                remark.add("content", order.get("content"));
                find(repairs, order).getAsJsonArray("remarks").add(remark);
                return null;
            }
            case "updatestatus":
                find(repairs, order).addProperty("status", str(order, "status"));
                return null;
            default:
                throw new CampusServer.Fault(-1, "未知指令 " + ordertype);
        }
    }

    /** The UploadAttachment form: keeps the Base64 picture and returns the URL that serves it. */
    static String uploadAttachment(Map<String, String> form, CampusServer server) {
        return server.store(form.get("attachment"), form.get("extension"));
    }

    /** The order's repair ("id"), which must be the user's own. */
    private static JsonObject find(JsonArray repairs, JsonObject order) throws CampusServer.Fault {
        for (JsonElement e : repairs) {
            JsonObject repair = e.getAsJsonObject();
            if (str(repair, "id").equals(str(order, "id")) && str(repair, "userid").equals(str(order, "userid")))
                return repair;
        }
        throw new CampusServer.Fault(0, "报修单不存在");
    }
}
