// Stand-in for the campus server (part of it): registers each service under its path's last
// segment.
package campusserver;

class Services {
    static void register(CampusServer server) {
        server.service("WaterService", new MeterService("water", "wmeterctrltype", "wmetermode", false, "curflow", "watermode", "curflow"));
        server.service("ElecService", new MeterService("elec", "meterctrltype", "metermode", true, "curpower", "metermode", "hdpower"));
        server.service("AircService", new AircService());
        server.service("ChargeService", new ChargeService());
        server.service("UserService", new UserService());
        server.service("PayService", new PayService());
        server.form("UploadAvatar", UserService::uploadAvatar);
        server.service("RepairService", new RepairService());
        server.service("BusService", new BusService());
        server.form("UploadAttachment", RepairService::uploadAttachment);
    }
}
