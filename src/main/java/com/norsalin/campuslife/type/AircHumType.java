/*
 * Maps the two room occupancy states to the display names the server sends for them.
 */
package com.norsalin.campuslife.type;

// 空调房间人体感应: 服务器 airclist 的 airchum 发送这些名称
public enum AircHumType {
    Hum("有人"),
    NoHum("无人");

    private String name;

    private AircHumType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
