// Stand-in for the Baidu map polyline options: points joined in order, width in pixels, drawn
// with the tiled texture when one is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    int width = 5;
    List<LatLng> points;
    BitmapDescriptor texture;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions customTexture(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    @Override
    Overlay create() {
        Overlay o = new Overlay();
        o.line = this;
        return o;
    }
}
