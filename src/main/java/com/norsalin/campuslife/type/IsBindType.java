/*
 * Holds the single isbind value, 1, that marks a room as bound.
 */
package com.norsalin.campuslife.type;

// 是否已绑定房间: 服务器 login / active 的 isbind 为 1 表示已绑定, 0 表示未绑定
public enum IsBindType {
    Bind(1); // 已绑定

    private int value;

    private IsBindType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
