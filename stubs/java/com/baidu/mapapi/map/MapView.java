// Stand-in for the Baidu map view: a plain renderer with no tiles. It draws its BaiduMap's
// polylines, marker icons and location dot, projected (Mercator, 256 px world at zoom 0) around
// the map centre, places the info window view above its point, and turns touches into the map
// touch listener, taps near a marker icon into the marker click listener and other taps into the
// map click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int slop;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as is onPause; Baidu's MapView resumes and pauses its map rendering in these
     * calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
        map.overlays.clear();
        map.myLocation = null;
    }

    private double scale() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    private static double mercator(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    private PointF toScreen(LatLng p) {
        return new PointF((float) (getWidth() / 2.0 + (p.longitude - map.center.longitude) * scale()),
                (float) (getHeight() / 2.0 - (mercator(p.latitude) - mercator(map.center.latitude)) * scale()));
    }

    private LatLng fromScreen(float x, float y) {
        double m = mercator(map.center.latitude) - (y - getHeight() / 2.0) / scale();
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(m))) - Math.PI / 2),
                map.center.longitude + (x - getWidth() / 2.0) / scale());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay o : map.overlays) {
            if (o instanceof Marker) {
                Marker m = (Marker) o;
                Bitmap b = m.icon == null ? null : m.icon.bitmap;
                if (b != null && !b.isRecycled() && m.position != null) {
                    PointF p = toScreen(m.position);
                    canvas.save();
                    canvas.translate(p.x, p.y);
                    canvas.rotate(-m.rotate);
                    canvas.drawBitmap(b, -m.anchorX * b.getWidth(), -m.anchorY * b.getHeight(), paint);
                    canvas.restore();
                }
            } else if (o.line != null && o.line.points != null && o.line.points.size() > 1) {
                Path path = new Path();
                for (LatLng ll : o.line.points) {
                    PointF p = toScreen(ll);
                    if (path.isEmpty()) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
                line.setStyle(Paint.Style.STROKE);
                line.setStrokeWidth(o.line.width);
                line.setStrokeJoin(Paint.Join.ROUND);
                line.setColor(0xFF3A7BD5);
                Bitmap t = o.line.texture == null ? null : o.line.texture.bitmap;
                if (t != null && !t.isRecycled()) {
                    line.setShader(new BitmapShader(t, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                }
                canvas.drawPath(path, line);
            }
        }
        MyLocationData me = map.myLocation;
        if (map.myLocationEnabled && me != null) {
            PointF p = toScreen(new LatLng(me.latitude, me.longitude));
            BitmapDescriptor icon = map.myLocationConfig == null ? null : map.myLocationConfig.customMarker;
            if (icon != null && icon.bitmap != null && !icon.bitmap.isRecycled()) {
                canvas.drawBitmap(icon.bitmap, p.x - icon.bitmap.getWidth() / 2f, p.y - icon.bitmap.getHeight() / 2f, paint);
            } else {
                paint.setColor(0x301E88E5);
                canvas.drawCircle(p.x, p.y, (float) (me.accuracy / 111320.0 * scale()), paint);
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow w = map.infoWindow;
        if (w != null) {
            View v = w.view;
            PointF p = toScreen(w.position);
            int l = (int) p.x - v.getMeasuredWidth() / 2, t = (int) p.y + w.yOffset - v.getMeasuredHeight();
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    /**
     * Only taps do anything here. Drags and pinches never pan or zoom the map as they do on
     * Baidu's map, though the touch listener still receives every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            if (map.overlays.get(i) instanceof Marker) {
                Marker m = (Marker) map.overlays.get(i);
                Bitmap b = m.icon == null ? null : m.icon.bitmap;
                int w = b == null ? 0 : b.getWidth(), h = b == null ? 0 : b.getHeight();
                PointF p = toScreen(m.position);
                float l = p.x - m.anchorX * w - slop, t = p.y - m.anchorY * h - slop;
                if (x >= l && x <= l + w + 2 * slop && y >= t && y <= t + h + 2 * slop) {
                    if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(m);
                    }
                    return;
                }
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
