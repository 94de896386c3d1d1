package com.norsalin.campuslife.type;

// 空调房间人体感应: 服务器 airclist 的 airchum 发送这些名称
public enum AircHumType {
    Hum(1, "有人"),
    NoHum(0, "无人");

    private int value;
    private String name;

    private AircHumType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }
}
