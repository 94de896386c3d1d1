// Stand-in for the Baidu map location-layer settings: kept by BaiduMap; a custom marker, when
// given, is drawn in place of the blue location dot.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    final BitmapDescriptor customMarker;

    /**
     * Mode and enableDirection are dropped here, unlike the Baidu class, which keeps both.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
