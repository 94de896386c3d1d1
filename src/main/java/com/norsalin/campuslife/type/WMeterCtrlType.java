/*
 * Holds the numeric commands for opening (1) or closing (2) a water meter's valve.
 */
package com.norsalin.campuslife.type;

// 水表控制命令: WaterService hdcontrol 的 wmeterctrltype 取这些值
public enum WMeterCtrlType {
    Open(1), // 开阀
    Close(2); // 关阀

    private int value;

    private WMeterCtrlType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
