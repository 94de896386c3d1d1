// Stand-in for a Baidu map status change: carries the MapStatus BaiduMap.animateMapStatus applies.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
