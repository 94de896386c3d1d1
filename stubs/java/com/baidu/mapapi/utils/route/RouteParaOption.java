// Stand-in for the Baidu map-app route request: start and end points.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    LatLng start, end;

    public RouteParaOption startPoint(LatLng start) {
        this.start = start;
        return this;
    }

    public RouteParaOption endPoint(LatLng end) {
        this.end = end;
        return this;
    }
}
