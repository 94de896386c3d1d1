// Stand-in for the Baidu location options: only the scan span (ms between fixes) matters here.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setCoorType(String coorType) {
        // the stand-in has one coordinate system
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        // the stand-in has no GPS
    }
}
