package com.norsalin.campuslife.type;

// 是否已绑定房间: 服务器 login / active 的 isbind 发送这些值
public enum IsBindType {
    UnBind(0, "未绑定"),
    Bind(1, "已绑定");

    private int value;
    private String name;

    private IsBindType(int value, String name) {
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
