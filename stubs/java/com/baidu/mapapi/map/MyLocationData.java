// Stand-in for the Baidu map location data: the position and accuracy (m) MapView draws the
// location dot from; the dot shows no heading.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude, longitude;
    public final float accuracy;

    MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        accuracy = b.accuracy;
    }

    public static class Builder {
        private double latitude, longitude;
        private float accuracy;

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        /**
         * The heading is dropped in this stub; the Baidu builder stores it as the data's
         * direction.
         */
        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
