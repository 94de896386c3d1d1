/*
 * Pairs the water-meter valve states 1 and 2 with their display names. getName(int) scans values()
 * and returns an empty string for any other number, such as 0.
 */
package com.norsalin.campuslife.type;

// 水表状态: 服务器 WaterService overview 的 wmetermode 发送这些值
public enum WMeterModeType {
    Open(1, "开阀"),
    Close(2, "关阀");

    private int value;
    private String name;

    private WMeterModeType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static String getName(int value) {
        for (WMeterModeType type : values())
            if (type.value == value)
                return type.name;
        return "";
    }

    public int getValue() {
        return this.value;
    }
}
