/*
 * Robolectric tests of the shuttle-bus map screen, driven from the real UI. Each test builds
 * MapActivity through show, or through the home screen's tool for the first test, and then acts on
 * its MapView through tap. It reads the map's private state through markers and ReflectionHelpers
 * instead of asserting on pixels. The map and mapView fields belong to whichever screen show built
 * last, so markers and tap are only valid after a show call. Bus tests change the bus list in the
 * inherited server data between polls and advance the main looper in ten-second steps to trigger
 * each poll.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.MapActivity;
import com.norsalin.campuslife.activity.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J46-J49: 校车地图的路线、站点和我的位置, 站点班次, 实时校车, 时刻表和步行导航. */
public class MapTest extends AppTest {
    /**
     * Screen under test. Each show call replaces it, and busAddressLookupEndsWithTheScreen also
     * sets it directly.
     */
    private MapActivity map;
    /**
     * The R.id.map_map view of map. markers and tap both read it, so it must be set before either
     * is called.
     */
    private MapView mapView;

    /**
     * Every test in this class starts logged in with the shared test account and then builds its
     * own screens.
     */
    @Before
    public void openMap() {
        login(PHONE, PASSWORD);
    }

    @Test
    public void homeToolShowsRouteSitesAndMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tool only records a started intent. next returns that intent and show
        // replays it into a real activity, because Robolectric does not launch started activities
        // by itself.
        tool(main, "校车").performClick();
        show(next(MapActivity.class));
        assertEquals("校车", text(map, R.id.map_title));
        // The first overlay on the map is taken to be the route. Its private line field holds the
        // points and the texture checked below, so renaming those fields breaks this test.
        Object route = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(mapView.getMap(), "overlays")).get(0), "line");
        assertEquals(89, ((List<?>) ReflectionHelpers.getField(route, "points")).size());
        assertNotNull(((BitmapDescriptor) ReflectionHelpers.getField(route, "texture")).getBitmap());
        assertEquals(19, markers("site").size());
        // The position shown as "me" is read from the map's private myLocation field. A delta of 0
        // means it must match exactly.
        MyLocationData me = ReflectionHelpers.getField(mapView.getMap(), "myLocation");
        assertEquals(31.0285, me.latitude, 0);
        assertEquals(121.4400, me.longitude, 0);
    }

    @Test
    public void siteShowsTodayThenAllTimes() {
        show(new Intent(app, MapActivity.class).putExtra("title", "校车"));
        // These coordinates are a site marker's position. tap centres the map there, so the touch
        // lands on that site.
        tap(new LatLng(31.028796, 121.436298));
        View panel = map.findViewById(R.id.infowindow);
        waitFor(panel::isShown);
        assertEquals("包玉刚图书馆", text(map, R.id.site_name));
        assertEquals("本日班次", text(map, R.id.discribe));
        // The first anticlockwise time depends on the real date: on a Saturday or Sunday the
        // holiday timetable applies, otherwise the workday one.
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        boolean weekend = day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        assertTrue(text(map, R.id.anticlockwise_time).startsWith(weekend ? "08:06" : "07:36"));
        assertEquals(View.GONE, map.findViewById(R.id.holidayclockwise).getVisibility());

        // showall switches the panel to the full schedule. The shownow button appearing is the
        // sign that the switch has finished.
        map.findViewById(R.id.showall).performClick();
        waitFor(map.findViewById(R.id.shownow)::isShown);
        assertEquals("工作日 07:30-21:45 每30分钟一班\n节假日 08:00-20:30 每小时一班\n校内乘车免费", text(map, R.id.discribe));
        assertTrue(text(map, R.id.anticlockwise_time).startsWith("07:36"));
        assertTrue(text(map, R.id.holidayanticlockwise_time).startsWith("08:06"));
        assertTrue(text(map, R.id.holidayclockwise_time).startsWith("09:02"));
        assertEquals("2024-09-01 08:00:00", text(map, R.id.lastmodifytime));
    }

    @Test
    public void siteReplyAfterTheMapIsTouchedOpensNothing() {
        show(new Intent(app, MapActivity.class).putExtra("title", "校车"));
        tap(new LatLng(31.028796, 121.436298));
        // a touch elsewhere drops the site before its times come
        tap(new LatLng(31.0300, 121.4400));
        waitForCalls();
        assertFalse(map.findViewById(R.id.infowindow).isShown());
    }

    @Test
    public void busesMoveEveryTenSecondsAndTheirWindowFollows() {
        show(new Intent(app, MapActivity.class).putExtra("title", "校车"));
        waitFor(() -> markers("busid").size() == 2);
        // The bus is chosen by its busid extra rather than by marker order, which the map does not
        // fix.
        Marker bus = markers("busid").stream().filter(m -> m.getExtraInfo().getString("busid").equals("1")).findFirst().get();
        LatLng first = bus.getPosition();
        // The heading is recorded now so the test can check it is unchanged after the move.
        float heading = ReflectionHelpers.getField(bus, "rotate");
        tap(first);
        // The bus info window is placed inside mapView, so its views are looked up there and not
        // in the activity.
        waitFor(() -> mapView.findViewById(R.id.name) != null);
        assertEquals("1号车沪A·D1021", text(mapView, R.id.name));
        assertEquals(String.format("位置：%.6f,%.6f", first.latitude, first.longitude), text(mapView, R.id.location));
        assertEquals("车速：18Km/h", text(mapView, R.id.speed));

        // Advancing the main looper by ten seconds brings the next poll due.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // This is a reference comparison: an update replaces the marker's LatLng object, so a new
        // object signals that the poll was applied.
        waitFor(() -> bus.getPosition() != first);
        LatLng moved = bus.getPosition();
        assertNotEquals(first.longitude, moved.longitude, 1e-6);
        assertEquals(heading, (float) ReflectionHelpers.getField(bus, "rotate"), 0.01f);
        String at = String.format("位置：%.6f,%.6f", moved.latitude, moved.longitude);
        // The open info window must follow the moved bus and show its new coordinates with six
        // decimals.
        waitFor(() -> mapView.findViewById(R.id.location) != null && at.equals(text(mapView, R.id.location)));

        // 停运的车从下一次轮询起离开地图, 选中的车的信息窗随之关闭
        JsonArray running = server.data("bus").getAsJsonArray("buses");
        running.remove(0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> markers("busid").size() == 1);
        assertNull(mapView.findViewById(R.id.name));
        // Removing the only remaining bus makes the next poll return an empty list, and every bus
        // marker must then leave the map.
        running.remove(0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> markers("busid").isEmpty());
    }

    @Test
    public void busAddressLookupEndsWithTheScreen() {
        // The ActivityController is kept here, unlike in show, so the screen can be driven through
        // pause, stop and destroy.
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra("title", "校车")).setup();
        map = screen.get();
        mapView = (MapView) map.findViewById(R.id.map_map);
        waitFor(() -> markers("busid").size() == 2);
        // Tapping a bus starts a lookup for its info window.
        tap(markers("busid").get(0).getPosition());
        screen.pause().stop().destroy();
        // The lookup only gets to finish after the screen is destroyed. No window may appear
        // afterwards, so results that arrive after destroy are dropped.
        ShadowLooper.idleMainLooper();
        assertNull(mapView.findViewById(R.id.name));
    }

    @Test
    public void timetablePageAndWalkingRouteOffer() {
        show(new Intent(app, MapActivity.class).putExtra("title", "校车"));
        // The timetable button opens WebviewActivity with a fixed title and URL, both passed as
        // extras.
        map.findViewById(R.id.timetable).performClick();
        Intent page = next(WebviewActivity.class);
        assertEquals("班车运营时刻表", page.getStringExtra("title"));
        assertEquals("http://127.0.0.1/shuttle/timetable", page.getStringExtra("url"));

        // me_site opens the site panel without a map tap. With the seeded location the panel is
        // expected to show 菁菁堂.
        map.findViewById(R.id.me_site).performClick();
        waitFor(map.findViewById(R.id.infowindow)::isShown);
        assertEquals("菁菁堂", text(map, R.id.site_name));
        // The Robolectric package manager has no Baidu Maps app installed, so walking navigation
        // falls back to an install offer.
        map.findViewById(R.id.walking).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(offer).getMessage().toString());
        // Confirming the offer must start an ACTION_VIEW intent.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    private void show(Intent intent) {
        // setup runs create, start and resume, so the map view is laid out and the first requests
        // are already under way.
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        mapView = (MapView) map.findViewById(R.id.map_map);
        // The condition holds at once, so this only gives waitFor's own handling one pass before
        // the test goes on.
        waitFor(() -> true);
    }

    // 地图上 extra info 里有 key ("site" 或 "busid") 的 marker
    private List<Marker> markers(String key) {
        // These bounds run from (30,121) to (32,122). Markers outside them are never returned,
        // even when they carry the key.
        LatLngBounds campus = new LatLngBounds.Builder().include(new LatLng(30, 121)).include(new LatLng(32, 122)).build();
        List<Marker> found = new ArrayList<>();
        // getString is called directly on each marker's extra info, so every marker inside the
        // bounds must carry a bundle.
        for (Marker m : mapView.getMap().getMarkersInBounds(campus))
            if (m.getExtraInfo().getString(key) != null)
                found.add(m);
        return found;
    }

    // 把地图移到 at, 在地图中央点一下
    private void tap(LatLng at) {
        BaiduMap baidu = mapView.getMap();
        // Centring the map on at puts that point under the middle of the view, which is where the
        // touch below is sent.
        baidu.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(at).build()));
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        // A DOWN followed by an UP at the same point with no movement reads as a click, and the
        // map resolves it to the marker or point under it.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
