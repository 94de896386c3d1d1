/*
 * Pairs each filter code from 1 to 4 with its display name. The static getName(int) scans values()
 * for a matching code.
 */
package com.norsalin.campuslife.type;

// 消费明细的筛选类型: usedfilter 的 filtertype 取这些值 (补贴/现金 x 水/电)
public enum FilterType {
    BS(1, "补贴水费"),
    BD(2, "补贴电费"),
    XS(3, "现金水费"),
    XD(4, "现金电费");

    private int value;
    private String name;

    private FilterType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static String getName(int value) {
        for (FilterType type : values())
            if (type.value == value)
                return type.name;
        // An unknown code, such as 0 or 5, gives an empty name.
        return "";
    }

    public int getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }
}
