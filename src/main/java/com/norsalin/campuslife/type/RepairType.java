/*
 * Pairs each repair code with its display name. getName(int) scans values() and gives an empty
 * string for an unknown code, such as 5 or -1.
 */
package com.norsalin.campuslife.type;

// 报修类型: RepairService 的 repairtype 取这些值 (0 到 4, 与下拉框位置相同)
public enum RepairType {
    Water(0, "水电"),
    Door(1, "门窗"),
    Furniture(2, "家具"),
    Network(3, "网络"),
    Other(4, "其他");

    private int value;
    private String name;

    private RepairType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static String getName(int value) {
        for (RepairType type : values())
            if (type.value == value)
                return type.name;
        return "";
    }
}
