// Stand-in for the Baidu map-app route request: the launcher always fails (no map app), so the
// start and end points are not kept.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    public RouteParaOption startPoint(LatLng start) {
        return this;
    }

    public RouteParaOption endPoint(LatLng end) {
        return this;
    }
}
