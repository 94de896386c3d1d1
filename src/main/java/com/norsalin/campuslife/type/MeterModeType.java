/*
 * Holds the single state name, Open, that marks the electricity meter as powered.
 */
package com.norsalin.campuslife.type;

// 电表状态: 服务器 ElecService overview 的 metermode 发送状态名称, 其余名称 (如 "断电") 均按断电显示
public enum MeterModeType {
    Open("通电");

    private String name;

    private MeterModeType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
