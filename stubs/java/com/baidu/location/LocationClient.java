// Stand-in for the Baidu location client (a device): after start() it reports a fix to its
// listeners on the main thread at once and then every scan span ms until stop(). The position is
// a setting: system properties baidu.location.lat / baidu.location.lng, read at each fix
// (default: a point on the campus).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private int scanSpan;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("baidu.location.lat", "31.0285")),
                    Double.parseDouble(System.getProperty("baidu.location.lng", "121.4400")));
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            // Here any span above zero repeats. Baidu's client repeats only for spans of at least
            // 1000 ms and locates once for smaller ones.
            if (scanSpan > 0) {
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
