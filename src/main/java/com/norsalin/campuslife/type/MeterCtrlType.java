/*
 * Holds the numeric commands for switching an electricity meter on (1) or off (2).
 */
package com.norsalin.campuslife.type;

// 电表控制命令: ElecService hdcontrol 的 meterctrltype 取这些值
public enum MeterCtrlType {
    Open(1), // 通电
    Close(2); // 断电

    private int value;

    private MeterCtrlType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
