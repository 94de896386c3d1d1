package com.norsalin.campuslife.type;

// 电表状态: 服务器 ElecService overview 的 metermode 发送这些名称
public enum MeterModeType {
    Open(1, "通电"),
    Close(2, "断电");

    private int value;
    private String name;

    private MeterModeType(int value, String name) {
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
