// Stand-in for a Baidu location fix: position, accuracy radius (m) and heading (degrees).
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Always 10 here, and getDirection always 0; a real Baidu fix reports its own accuracy and
     * heading.
     */
    public float getRadius() {
        return 10;
    }

    public float getDirection() {
        return 0;
    }
}
