// Stand-in for the Baidu map-app route launcher: the map app is never installed here, so it
// fails as on such a phone, by throwing.
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {
    public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
        throw new IllegalStateException("Baidu map app is not installed");
    }
}
