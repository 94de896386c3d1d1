/*
 * Lists the four air-conditioner states, each holding the display name the server uses for it.
 */
package com.norsalin.campuslife.type;

// 空调状态: 服务器 airclist 的 aircmode 发送这些名称
public enum AircModeType {
    Open("开机"),
    Wind("送风"),
    Wait("待机"),
    Offline("离线");

    private String name;

    private AircModeType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
