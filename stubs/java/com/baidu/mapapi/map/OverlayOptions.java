// Stand-in for the Baidu map overlay options: each kind makes the Overlay BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
