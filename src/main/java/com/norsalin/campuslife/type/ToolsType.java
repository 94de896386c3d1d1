/*
 * Numbers the home-screen service tools from 0 to 10, and getValue reads each number back. The
 * values follow declaration order, so ordinal() equals getValue() for every constant.
 */
package com.norsalin.campuslife.type;

// 首页服务工具的 id: 服务器 accountinfo 的 tools[].id 发送这些值 ("0" 为 "更多")
public enum ToolsType {
    None(0), // 更多
    water(1), // 水控
    elec(2), // 电控
    airc(3), // 空调
    pay(4), // 缴费
    report(5), // 报修
    charge(6), // 充电
    dorm(7), // 宿舍管理
    access(8), // 门禁
    bus(9), // 校车
    elecq(10); // 电费查询

    private int value;

    private ToolsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
