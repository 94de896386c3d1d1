package com.norsalin.campuslife.type;

// 空调状态: 服务器 airclist 的 aircmode 发送这些名称
public enum AircModeType {
    Open(1, "开机"),
    Wind(2, "送风"),
    Wait(3, "待机"),
    Offline(4, "离线");

    private int value;
    private String name;

    private AircModeType(int value, String name) {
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
