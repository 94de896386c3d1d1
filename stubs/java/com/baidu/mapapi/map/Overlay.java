// Stand-in for a Baidu map overlay: one item a BaiduMap holds (a polyline here; Marker extends it).
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    PolylineOptions line;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map.refresh();
            map = null;
        }
    }

    void changed() {
        if (map != null) {
            map.refresh();
        }
    }
}
