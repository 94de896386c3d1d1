/*
 * Shows a campus shuttle map: a fixed loop route, one marker per stop parsed from an embedded JSON
 * list, live bus markers, and the user's own position. Tapping a stop asks the server for that
 * stop's timetable and fills a side panel; tapping a bus reverse-geocodes its position and opens
 * an info window. lastMarker, lastBus, selectSite and type are shared by the click, touch and
 * network callbacks. Selecting one kind of marker clears the other, and closing the panel resets
 * type to 0. Bus polling runs every 10 seconds from onResume until onPause, and onDestroy stops
 * location updates before tearing down the map.
 */
package com.norsalin.campuslife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected stop is held in lastMarker and the selected bus in lastBus; each click path that
 * sets one of them clears the other first, so at most one selection shows at a time.
 */
public class MapActivity extends BaseActivity {
    /**
     * Created and given a listener in onCreate, started by initLocation, and stopped first thing
     * in onDestroy.
     */
    public LocationClient mLocationClient = null;
    /**
     * Each fix it receives is written into myLat and myLon, which the walking and my-location
     * buttons read.
     */
    public BDLocationListener myListener = new MyLocationListener();
    private MapView mapView;// 地图View
    private BaiduMap mBaiduMap;// 百度MapAPI的 控制器类
    /**
     * The stop marker now drawn with siteIconChosen and whose panel is open or loading; null means
     * no stop is selected, and showSitInfo's success callback drops its reply in that case.
     */
    private Marker lastMarker;
    /**
     * The bus marker whose info window is open; showBus compares against it to reopen the window
     * when that bus moves, or to close it when the bus leaves service.
     */
    private Marker lastBus;
    /**
     * The geocoder of the one pending reverse lookup, or null; a new lookup, the lookup's own
     * reply and onDestroy each destroy it.
     */
    private GeoCoder mSearch;
    /**
     * True until the first location fix, which is the only fix that moves the camera to the user.
     */
    private boolean toMine = true;
    private BitmapDescriptor siteIconNormal;
    private BitmapDescriptor siteIconChosen;
    private BitmapDescriptor busIcon;
    private LinearLayout infoView;
    private ScrollView scrollView;
    private TextView nameView, discribeView;
    private TextView anticlockwiseTextView, clockwiseTextView, holidayanticlockwiseTextView, holidayclockwiseTextView;
    private TextView lastmodifytimeView;
    private LinearLayout anticlockwiseView, clockwiseView, holidayanticlockwiseView, holidayclockwiseView;
    private TextView timeCloseView, timeOpenView;

    // 班车站点列表
    private final String Sites = "[{\"id\":1,\"name\":\"东川路地铁站\",\"lon\":121.426502,\"lat\":31.023562},{\"id\":2,\"name\":\"菁菁堂\",\"lon\":121.436302,\"lat\":31.024769},{\"id\":3,\"name\":\"材料学院\",\"lon\":121.434497,\"lat\":31.028158},{\"id\":4,\"name\":\"包玉刚图书馆\",\"lon\":121.436298,\"lat\":31.028796},{\"id\":5,\"name\":\"华联生活中心\",\"lon\":121.436841,\"lat\":31.031016},{\"id\":6,\"name\":\"第四餐饮大楼\",\"lon\":121.433261,\"lat\":31.031507},{\"id\":7,\"name\":\"西区学生公寓\",\"lon\":121.435750,\"lat\":31.033147},{\"id\":8,\"name\":\"学生服务中心\",\"lon\":121.439617,\"lat\":31.034424},{\"id\":9,\"name\":\"文选医学楼\",\"lon\":121.448623,\"lat\":31.037263},{\"id\":10,\"name\":\"船建学院\",\"lon\":121.451192,\"lat\":31.036899},{\"id\":11,\"name\":\"庙门\",\"lon\":121.453321,\"lat\":31.035186},{\"id\":12,\"name\":\"机动学院\",\"lon\":121.454412,\"lat\":31.032923},{\"id\":13,\"name\":\"凯旋门\",\"lon\":121.452229,\"lat\":31.029535},{\"id\":14,\"name\":\"电信学院\",\"lon\":121.448717,\"lat\":31.031569},{\"id\":15,\"name\":\"行政B楼\",\"lon\":121.446898,\"lat\":31.032645},{\"id\":16,\"name\":\"新图书馆\",\"lon\":121.444630,\"lat\":31.031906},{\"id\":17,\"name\":\"东中院\",\"lon\":121.444549,\"lat\":31.029817},{\"id\":18,\"name\":\"东上院\",\"lon\":121.445348,\"lat\":31.027957},{\"id\":19,\"name\":\"校医院\",\"lon\":121.439860,\"lat\":31.025856}]";
    /**
     * %d receives the int returned by getResources().getColor, so the font colour is written as
     * that int in decimal; %s receives one run's nodename.
     */
    private final String String_Color = "<font color=%d>%s</font>";
    /**
     * Used only for the first entry of a direction list in today's view, to set the next run
     * apart.
     */
    private final String String_Color_Bold = "<font color=%d ><b>%s</b></font>";

    private Gson gson = new Gson();
    /**
     * The stop of the latest showSitInfo request; its callbacks compare their own stop with this
     * one by identity and drop replies that no longer match.
     */
    private Site selectSite = null;
    /**
     * Shared by the first location fix, the my-location button and the default-stop button, so all
     * three jumps land at the same zoom.
     */
    private float zoomLevel = 17.5f;
    /**
     * Sent with the stop request and also chooses how the reply is drawn; any path that closes the
     * panel sets it back to 0.
     */
    private int type = 0;//0今天，1全部
    /**
     * Both stay 0 until the first fix, and the my-location button reads a zero coordinate as no
     * fix yet.
     */
    private double myLat = 0, myLon = 0;
    /**
     * Works only while a stop is selected; it asks the external map app for a walking route from
     * the last fix to that stop, and any exception from the launch brings up showDialog.
     */
    private View.OnClickListener walkingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != lastMarker) {
                RouteParaOption para = new RouteParaOption()
                        .startPoint(new LatLng(myLat, myLon))
                        .endPoint(lastMarker.getPosition());

                try {
                    BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, MapActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog();
                }
            }
        }
    };

    /**
     * Keyed by busid; loadBus updates these objects in place, and busMarkers uses the same keys so
     * showBus can pair each bus with its marker.
     */
    private HashMap<String, Bus> buses = new HashMap<>();
    private HashMap<String, Marker> busMarkers = new HashMap<>();
    /**
     * Each message queues the next one 10000 ms later and then starts a poll, so one message from
     * onResume keeps a 10-second cycle going until onPause removes it.
     */
    private Handler busHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Queued before the request so the next poll is set however this request ends; loadBus
            // swallows failures.
            sendEmptyMessageDelayed(0, 10000);
            loadBus();
        }
    };

    @Override
    protected boolean enableGesture() {
        return false;//不开启向右滑动直接关闭此窗口
    }

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前，必须要初始化context信息
        SDKInitializer.initialize(getApplicationContext());//加载SDK
        // Inflating this layout creates the MapView, which is why SDK initialization has to come
        // first.
        setContentView(R.layout.map);

        // The screen title comes from the launching Intent's "title" extra.
        String title = getIntent().getStringExtra("title");
        TextView titleView = (TextView) findViewById(R.id.map_title);
        titleView.setText(title);

        infoView = (LinearLayout) findViewById(R.id.infowindow);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        nameView = (TextView) findViewById(R.id.site_name);
        discribeView = (TextView) findViewById(R.id.discribe);

        anticlockwiseTextView = (TextView) findViewById(R.id.anticlockwise_time);
        clockwiseTextView = (TextView) findViewById(R.id.clockwise_time);
        holidayanticlockwiseTextView = (TextView) findViewById(R.id.holidayanticlockwise_time);
        holidayclockwiseTextView = (TextView) findViewById(R.id.holidayclockwise_time);
        lastmodifytimeView = (TextView) findViewById(R.id.lastmodifytime);

        anticlockwiseView = (LinearLayout) findViewById(R.id.anticlockwise);
        clockwiseView = (LinearLayout) findViewById(R.id.clockwise);
        holidayanticlockwiseView = (LinearLayout) findViewById(R.id.holidayanticlockwise);
        holidayclockwiseView = (LinearLayout) findViewById(R.id.holidayclockwise);

        // Both controls re-request the current stop with the new type; only one of them is visible
        // at a time, chosen at the end of a successful stop reply.
        timeCloseView = (TextView) findViewById(R.id.showall);
        timeOpenView = (TextView) findViewById(R.id.shownow);
        timeCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                showSitInfo(selectSite);
            }
        });
        timeOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                showSitInfo(selectSite);
            }
        });
        // 步行导航button，对应的id为 walking
        findViewById(R.id.walking).setOnClickListener(walkingListener);
        // 时间表button
        findViewById(R.id.timetable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the timetable link list and opens the first entry's url in
                // WebviewActivity; an empty list only shows a toast.
                DataUtils.shuttletimetableurlBusService(new MyResponseHandler() {
                    @Override
                    protected void OnSuccess(JSONObject response) throws JSONException {
                        JSONArray result1 = response.getJSONObject("data").getJSONArray("result1");
                        if (result1.length() > 0) {
                            Intent intent = new Intent(MapActivity.this, WebviewActivity.class);
                            intent.putExtra("title", "班车运营时刻表");
                            intent.putExtra("url", result1.getJSONObject(0).getString("url"));
                            startActivity(intent);
                        } else {
                            Toast.show("获取班车运营时刻表失败");
                        }
                    }

                    @Override
                    protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                        // The string concatenation means a null message shows as the text "null"
                        // instead of reaching show as null.
                        Toast.show("" + errorMsg);
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        Toast.show("获取班车运营时刻表失败");
                    }
                });

            }
        });
        // 定义了一个转到我位置的button，对应的id为 me_location
        findViewById(R.id.me_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero in either coordinate is read as no fix received yet, so the button does
                // nothing until a fix arrives.
                if (myLat != 0 && myLon != 0) {
                    LatLng ll = new LatLng(myLat, myLon);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(zoomLevel);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    // Closing a selected stop here follows the same steps as the map-touch
                    // listener: normal icon, no selection, hidden panel, type 0, scroll reset.
                    if (lastMarker != null) {
                        lastMarker.setIcon(siteIconNormal);
                        lastMarker = null;
                        infoView.setVisibility(View.GONE);
                        type = 0;
                        scrollView.scrollTo(0, 0);
                    }
                }
            }
        });
        // 转到默认站点(菁菁堂)的button，对应的id为 me_site
        findViewById(R.id.me_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds stop id 2 with the same coordinates as its entry in Sites, so getMarker
                // finds the marker that addSite created for it.
                Site site = new Site();
                site.id = 2;
                site.name = "菁菁堂";
                site.lat = 31.024769;
                site.lon = 121.436302;
                LatLng ll = new LatLng(site.lat, site.lon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(zoomLevel);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // If that stop is already selected, only the camera moves and the open panel is
                // left as it is.
                Marker marker = getMarker(site.lat, site.lon);
                if (marker != null && lastMarker != marker) {
                    if (lastMarker != null) {
                        lastMarker.setIcon(siteIconNormal);
                        infoView.setVisibility(View.GONE);
                        type = 0;
                        scrollView.scrollTo(0, 0);
                    }
                    // Hides any bus window and clears lastBus, so that a bus and a stop are never
                    // selected together.
                    mBaiduMap.hideInfoWindow();
                    lastBus = null;
                    lastMarker = marker;
                    marker.setIcon(siteIconChosen);
                    // showSitInfo sends only the id; the name shown in the panel comes from the
                    // reply.
                    showSitInfo(site);
                }
            }
        });
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map_map);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setTrafficEnabled(true);//开启交通图
        mBaiduMap.setMyLocationEnabled(true);
        // NORMAL mode draws the location dot without moving the camera, true turns on its
        // direction arrow, and null keeps the SDK's default icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfigeration(config);
        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // A tap on empty map closes only the bus window; the stop panel is closed by the touch
        // listener below.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
                lastBus = null;
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled.
                return false;
            }
        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map, including a drag, deselects the stop and hides its panel.
                if (lastMarker != null) {
                    lastMarker.setIcon(siteIconNormal);
                    lastMarker = null;
                    infoView.setVisibility(View.GONE);
                    type = 0;
                    scrollView.scrollTo(0, 0);
                }
            }
        });
        // The icons must exist before addSite, which gives every site marker siteIconNormal.
        siteIconNormal = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_site_normal);
        siteIconChosen = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_site_choose);
        busIcon = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_bus);
        // Location starts first, then the route line and then the stop markers are drawn, so the
        // markers are added after the line.
        initLocation();
        addLine();
        addSite();
    }

    // 设置定位参数并开始定位
    private void initLocation() {

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(1000);//设置发起定位请求的间隔(ms)
        option.setOpenGps(true);//设置使用gps
        mLocationClient.setLocOption(option);
        // start begins fixes at the 1000 ms span set above; they reach MyLocationListener until
        // onDestroy calls stop.
        mLocationClient.start();
    }

    /**
     * Draws the shuttle loop as one textured polyline 20 pixels wide; the points are hard-coded
     * and several match stop coordinates in Sites, for example the second stop at 31.024769,
     * 121.436302.
     */
    private void addLine() {
        // 班车路线的各个点
        List<LatLng> points11 = new ArrayList<LatLng>();
        points11.add(new LatLng(31.023562, 121.426502));
        points11.add(new LatLng(31.022394, 121.427162));
        points11.add(new LatLng(31.022421, 121.427485));
        points11.add(new LatLng(31.020545, 121.428334));

        points11.add(new LatLng(31.022541, 121.434272));
        points11.add(new LatLng(31.023555, 121.437479));
        points11.add(new LatLng(31.023651, 121.437497));
        points11.add(new LatLng(31.024936, 121.436949));
        points11.add(new LatLng(31.024769, 121.436302));            // 菁菁堂
        points11.add(new LatLng(31.025156, 121.436168));
        points11.add(new LatLng(31.026189, 121.435669));
        points11.add(new LatLng(31.026966, 121.435161));
        points11.add(new LatLng(31.027330, 121.434977));
        points11.add(new LatLng(31.028158, 121.434497));
        points11.add(new LatLng(31.028796, 121.436298));
        points11.add(new LatLng(31.029202, 121.437528));
        points11.add(new LatLng(31.029229, 121.437546));
        points11.add(new LatLng(31.029454, 121.437430));
        points11.add(new LatLng(31.030274, 121.437133));
        points11.add(new LatLng(31.031016, 121.436841));
        points11.add(new LatLng(31.031685, 121.436576));
        points11.add(new LatLng(31.031689, 121.436545));
        points11.add(new LatLng(31.030978, 121.434398));
        points11.add(new LatLng(31.030722, 121.433580));
        points11.add(new LatLng(31.031507, 121.433261));
        points11.add(new LatLng(31.032211, 121.432929));

        points11.add(new LatLng(31.033147, 121.435750));
        points11.add(new LatLng(31.034424, 121.439617));
        points11.add(new LatLng(31.034760, 121.440771));
        points11.add(new LatLng(31.035352, 121.442653));
        points11.add(new LatLng(31.035956, 121.444499));
        points11.add(new LatLng(31.036741, 121.446911));
        points11.add(new LatLng(31.037232, 121.448236));
        points11.add(new LatLng(31.037263, 121.448623));       // 文选医学楼
        points11.add(new LatLng(31.037340, 121.449912));
        points11.add(new LatLng(31.036899, 121.451192));
        points11.add(new LatLng(31.036818, 121.451434));
        points11.add(new LatLng(31.036524, 121.451919));
        points11.add(new LatLng(31.036226, 121.452364));
        points11.add(new LatLng(31.035990, 121.452669));
        points11.add(new LatLng(31.035905, 121.452759));
        points11.add(new LatLng(31.035654, 121.452975));
        points11.add(new LatLng(31.035186, 121.453321));        // 庙门
        points11.add(new LatLng(31.034753, 121.453626));

        points11.add(new LatLng(31.032923, 121.454412));       // 机动学院
        points11.add(new LatLng(31.031322, 121.455113));
        points11.add(new LatLng(31.031070, 121.455122));

        points11.add(new LatLng(31.030935, 121.455090));
        points11.add(new LatLng(31.030587, 121.454924));
        points11.add(new LatLng(31.030335, 121.454574));
        points11.add(new LatLng(31.029535, 121.452229));       // 凯旋门
        points11.add(new LatLng(31.029368, 121.451708));
        points11.add(new LatLng(31.030707, 121.451093));
        points11.add(new LatLng(31.030742, 121.450352));
        points11.add(new LatLng(31.030869, 121.449718));
        points11.add(new LatLng(31.031008, 121.449386));
        points11.add(new LatLng(31.031569, 121.448717));       // 电信学院
        points11.add(new LatLng(31.032037, 121.448425));
        points11.add(new LatLng(31.032598, 121.448290));

        points11.add(new LatLng(31.033066, 121.448322));
        points11.add(new LatLng(31.033097, 121.448290));
        points11.add(new LatLng(31.032645, 121.446898));

        points11.add(new LatLng(31.031906, 121.444630));       // 新图书馆
        points11.add(new LatLng(31.031635, 121.443745));
        points11.add(new LatLng(31.031608, 121.443727));
        points11.add(new LatLng(31.029817, 121.444549));
        points11.add(new LatLng(31.029229, 121.444827));

        points11.add(new LatLng(31.027957, 121.445348));
        points11.add(new LatLng(31.027481, 121.445519));
        points11.add(new LatLng(31.027454, 121.445505));
        points11.add(new LatLng(31.026792, 121.443309));
        points11.add(new LatLng(31.026549, 121.442474));
        points11.add(new LatLng(31.026077, 121.440843));
        points11.add(new LatLng(31.025856, 121.439860));       //校医院
        points11.add(new LatLng(31.025647, 121.438755));
        points11.add(new LatLng(31.025616, 121.438328));
        points11.add(new LatLng(31.025504, 121.438031));
        points11.add(new LatLng(31.025392, 121.437847));
        points11.add(new LatLng(31.025202, 121.437591));
        points11.add(new LatLng(31.024936, 121.436949));
        points11.add(new LatLng(31.023651, 121.437497));
        points11.add(new LatLng(31.023555, 121.437479));

        points11.add(new LatLng(31.022541, 121.434272));
        points11.add(new LatLng(31.020545, 121.428334));
        points11.add(new LatLng(31.020336, 121.427562));
        points11.add(new LatLng(31.020398, 121.427472));
        points11.add(new LatLng(31.023477, 121.426250));
        points11.add(new LatLng(31.023531, 121.426304));
        points11.add(new LatLng(31.023562, 121.426502));
        /*
            路线图片
         */
        BitmapDescriptor mBlueTexture = BitmapDescriptorFactory.fromAsset("road.png");
        OverlayOptions ooPolyline11 = new PolylineOptions().width(20)
                .points(points11).customTexture(mBlueTexture);
        //在地图上叠加覆盖物
        mBaiduMap.addOverlay(ooPolyline11);
    }

    /**
     * 根据经纬度获取marker
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 该点附近的第一个marker，没有则返回null
     */
    private Marker getMarker(double lat, double lng) {
        // Builds a box 0.0001 degrees each side of the point; for latitude 31.024769 it spans
        // 31.024669 to 31.024869, and longitude is widened the same way.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        LatLng p1 = new LatLng(lat + 0.0001, lng + 0.0001);
        LatLng p2 = new LatLng(lat - 0.0001, lng - 0.0001);
        LatLngBounds bounds1 = bounds.include(p1).include(p2).build();
        List<Marker> markers = mBaiduMap.getMarkersInBounds(bounds1);
        // Returns the first site marker in the box, or null; a bus waiting there is passed over.
        for (Marker marker : markers) {
            if (marker.getExtraInfo() != null && marker.getExtraInfo().getString("site") != null) {
                return marker;
            }
        }
        return null;
    }

    /**
     * 添加站点marker
     */
    private void addSite() {
        // A TypeToken is needed because a plain List class carries no element type, and Gson must
        // know to build Site objects.
        List<Site> siteList = gson.fromJson(Sites,
                new TypeToken<List<Site>>() {
                }.getType());
        for (Site site : siteList) {
            // Anchor 0.5, 0.5 centres the icon on the coordinate; bus markers use the same anchor
            // and zIndex.
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(site.lat, site.lon))
                    .icon(siteIconNormal)
                    .anchor(0.5f, 0.5f)
                    .zIndex(9);
            Marker marker = (Marker) mBaiduMap.addOverlay(options);
            Bundle bundle = new Bundle();
            // The "site" key marks a stop marker, and bus markers carry "busid" instead; getMarker
            // and the click listener tell the two kinds apart by these keys.
            bundle.putString("site", gson.toJson(site));
            marker.setExtraInfo(bundle);
        }
        // This one listener handles stop markers and the bus markers that showBus adds later.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // A marker without an extra bundle falls through to false, which leaves the click
                // to the map.
                if (null != marker.getExtraInfo()) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(marker.getPosition());
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    // Clicking the marker that is already selected only recentres the map and
                    // returns false; any other marker first clears the current selection and
                    // panel.
                    if (marker != lastMarker && marker != lastBus) {
                        mBaiduMap.hideInfoWindow();
                        infoView.setVisibility(View.GONE);
                        type = 0;
                        scrollView.scrollTo(0, 0);
                        if (lastMarker != null) {
                            lastMarker.setIcon(siteIconNormal);
                        }
                        lastMarker = null;
                        lastBus = null;
                        Bundle bundle = marker.getExtraInfo();
                        if (null != bundle.getString("site")) {
                            // Each click parses a new Site object, so the identity checks in
                            // showSitInfo's callbacks tell this request apart from earlier ones.
                            Site site = gson.fromJson(bundle.getString("site"), Site.class);
                            lastMarker = marker;
                            marker.setIcon(siteIconChosen);
                            showSitInfo(site);
                        } else if (null != bundle.getString("busid")) {
                            lastBus = marker;
                            String id = bundle.getString("busid");
                            showBusInfowindow(id);

                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Records the stop in selectSite and requests its timetable with the current type; the
     * callbacks below use the captured stop to drop replies that have been overtaken.
     */
    private void showSitInfo(Site site) {
        selectSite = site;
        // 获取站点信息
        DataUtils.getsiteinfoBusService(type, site.id, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // A late reply for a site no longer selected (another site picked, or the map
                // touched) is dropped.
                if (site != selectSite || lastMarker == null) {
                    return;
                }
                // 更改信息窗口的大小,使其在地图范围内
                android.view.ViewGroup.LayoutParams params = infoView.getLayoutParams();
                // Sizes the panel from the map, for example a 1080 by 1600 map gives width 1080 /
                // 4 * 3 = 810 and height 800 plus twice the map_info dimension; integer division
                // happens before the multiplication.
                params.height = (int) (mapView.getHeight() / 2 + getResources().getDimension(R.dimen.map_info) * 2);
                params.width = (mapView.getWidth() / 4 * 3);
                infoView.setLayoutParams(params);
                JSONObject data = response.getJSONObject("data");

                // An empty sitename array shows the placeholder text instead of a name.
                JSONArray sitename = data.getJSONArray("sitename");
                if (sitename.length() > 0) {
                    JSONObject first = sitename.getJSONObject(0);
                    nameView.setText(first.getString("sitename"));
                } else {
                    nameView.setText("未知");
                }

                // Today's view shows a fixed label; the full view joins every discribe entry with
                // line breaks, so three entries a, b, c become "a\nb\nc" with no trailing break.
                String discribe = "";
                if (type == 0) {
                    discribe = "本日班次";
                } else {
                    JSONArray d = data.getJSONArray("discribe");
                    for (int i = 0; i < d.length(); i++) {
                        discribe += d.getJSONObject(i).getString("discribe");
                        if (i < d.length() - 1) {
                            discribe += "\n";
                        }
                    }
                }
                discribeView.setText(discribe);
                // Only the first lastmodifytime entry is shown.
                lastmodifytimeView.setText(data.getJSONArray("lastmodifytime").getJSONObject(0).getString("lastmodifytime"));
                // Each entry becomes a coloured nodename: nodecolor "1" is green, "2" is blue, and
                // any other value is gray. In today's view the first entry is also bold. Four
                // non-breaking spaces separate entries, and a break follows every sixth.
                JSONArray anticlockwise = data.getJSONArray("anticlockwise");
                if (anticlockwise.length() == 0) {
                    anticlockwiseView.setVisibility(View.GONE);
                } else {
                    anticlockwiseView.setVisibility(View.VISIBLE);
                    String time = "";
                    for (int i = 0; i < anticlockwise.length(); i++) {
                        JSONObject j = anticlockwise.getJSONObject(i);
                        if (type == 0 && i == 0) {
                            if ("1".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color_Bold, getResources().getColor(R.color.map_green), j.getString("nodename"));
                            } else if ("2".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color_Bold, getResources().getColor(R.color.map_blue), j.getString("nodename"));
                            } else {
                                time += String.format(String_Color_Bold, getResources().getColor(R.color.map_gray), j.getString("nodename"));
                            }
                        } else {
                            if ("1".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_green), j.getString("nodename"));
                            } else if ("2".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_blue), j.getString("nodename"));
                            } else {
                                time += String.format(String_Color, getResources().getColor(R.color.map_gray), j.getString("nodename"));
                            }
                        }
                        if (i < anticlockwise.length() - 1) {
                            time += "&nbsp;&nbsp;&nbsp;&nbsp;";
                        }
                        // (i + 1) % 6 is 0 at i = 5, 11 and so on, so with seven entries the first
                        // line holds six names and the seventh starts a new line.
                        if ((i + 1) % 6 == 0) {
                            time += "<br/>";
                        }
                    }
                    anticlockwiseTextView.setText(Html.fromHtml(time));
                }
                // Built by the same rules as the anticlockwise list, including the bold first
                // entry in today's view.
                JSONArray clockwise = data.getJSONArray("clockwise");
                if (clockwise.length() == 0) {
                    clockwiseView.setVisibility(View.GONE);
                } else {
                    clockwiseView.setVisibility(View.VISIBLE);
                    String time = "";
                    for (int i = 0; i < clockwise.length(); i++) {
                        JSONObject j = clockwise.getJSONObject(i);
                        if (type == 0 && i == 0) {
                            if ("1".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color_Bold, getResources().getColor(R.color.map_green), j.getString("nodename"));
                            } else if ("2".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color_Bold, getResources().getColor(R.color.map_blue), j.getString("nodename"));
                            } else {
                                time += String.format(String_Color_Bold, getResources().getColor(R.color.map_gray), j.getString("nodename"));
                            }
                        } else {
                            if ("1".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_green), j.getString("nodename"));
                            } else if ("2".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_blue), j.getString("nodename"));
                            } else {
                                time += String.format(String_Color, getResources().getColor(R.color.map_gray), j.getString("nodename"));
                            }
                        }
                        if (i < clockwise.length() - 1) {
                            time += "&nbsp;&nbsp;&nbsp;&nbsp;";
                        }
                        if ((i + 1) % 6 == 0) {
                            time += "<br/>";
                        }
                    }
                    clockwiseTextView.setText(Html.fromHtml(time));
                }
                // Holiday lists are drawn only in the full view and never use bold, because the
                // first-entry rule applies only to today's view.
                if (type == 1) {
                    JSONArray holidayanticlockwise = data.getJSONArray("holidayanticlockwise");
                    if (holidayanticlockwise.length() == 0) {
                        holidayanticlockwiseView.setVisibility(View.GONE);
                    } else {
                        holidayanticlockwiseView.setVisibility(View.VISIBLE);
                        String time = "";
                        for (int i = 0; i < holidayanticlockwise.length(); i++) {
                            JSONObject j = holidayanticlockwise.getJSONObject(i);
                            if ("1".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_green), j.getString("nodename"));
                            } else if ("2".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_blue), j.getString("nodename"));
                            } else {
                                time += String.format(String_Color, getResources().getColor(R.color.map_gray), j.getString("nodename"));
                            }
                            if (i < holidayanticlockwise.length() - 1) {
                                time += "&nbsp;&nbsp;&nbsp;&nbsp;";
                            }
                            if ((i + 1) % 6 == 0) {
                                time += "<br/>";
                            }
                        }
                        holidayanticlockwiseTextView.setText(Html.fromHtml(time));
                    }
                    JSONArray holidayclockwise = data.getJSONArray("holidayclockwise");
                    if (holidayclockwise.length() == 0) {
                        holidayclockwiseView.setVisibility(View.GONE);
                    } else {
                        holidayclockwiseView.setVisibility(View.VISIBLE);
                        String time = "";
                        for (int i = 0; i < holidayclockwise.length(); i++) {
                            JSONObject j = holidayclockwise.getJSONObject(i);
                            if ("1".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_green), j.getString("nodename"));
                            } else if ("2".equals(j.getString("nodecolor"))) {
                                time += String.format(String_Color, getResources().getColor(R.color.map_blue), j.getString("nodename"));
                            } else {
                                time += String.format(String_Color, getResources().getColor(R.color.map_gray), j.getString("nodename"));
                            }
                            if (i < holidayclockwise.length() - 1) {
                                time += "&nbsp;&nbsp;&nbsp;&nbsp;";
                            }
                            if ((i + 1) % 6 == 0) {
                                time += "<br/>";
                            }
                        }
                        holidayclockwiseTextView.setText(Html.fromHtml(time));
                    }
                } else {
                    holidayanticlockwiseView.setVisibility(View.GONE);
                    holidayclockwiseView.setVisibility(View.GONE);
                }
                // In today's view the show-all control is offered; in the full view the show-today
                // control is offered instead.
                if (type == 0) {
                    timeCloseView.setVisibility(View.VISIBLE);
                    timeOpenView.setVisibility(View.GONE);
                } else {
                    timeCloseView.setVisibility(View.GONE);
                    timeOpenView.setVisibility(View.VISIBLE);
                }
                // The panel becomes visible only after every field has been filled.
                infoView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // A failure for a stop that is no longer selected is ignored; otherwise the stop
                // is deselected, so a later success for it would also be dropped by the check on
                // lastMarker.
                if (site != selectSite) {
                    return;
                }
                Toast.show("" + errorMsg);
                if (lastMarker != null) {
                    lastMarker.setIcon(siteIconNormal);
                }
                lastMarker = null;
            }

            @Override
            public void onException(Request request, Exception e) {
                // Follows the same rule as OnFailure, with a fixed message because there is no
                // server text.
                if (site != selectSite) {
                    return;
                }
                Toast.show("获取站点信息失败");
                if (lastMarker != null) {
                    lastMarker.setIcon(siteIconNormal);
                }
                lastMarker = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map is destroyed, so no fix is pushed into a destroyed
        // map.
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);// 关闭
        // A pending bus address lookup is dropped, so its window never opens on the torn-down map.
        if (mSearch != null) {
            mSearch.destroy();
        }
        mapView.onDestroy();
        // MyLocationListener checks for this null and ignores any fix that still arrives.
        mapView = null;
        // The icons are released after the map that used them is destroyed.
        siteIconNormal.recycle();
        siteIconChosen.recycle();
        busIcon.recycle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        // Sends one message straight away, which polls now and starts the 10-second cycle.
        busHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        // Stops the cycle; a request already in flight can still return and update the markers.
        busHandler.removeMessages(0);
    }

    /**
     * Offers to install the external map app when the walking-route launch throws; confirming
     * hands over to getLatestBaiduMapApp.
     */
    public void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        dialog.setTitle("提示");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(MapActivity.this);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Asks the server for all buses in service and merges the reply into buses, then redraws
     * through showBus; failures are ignored, so markers keep their last positions until a later
     * poll succeeds.
     */
    private void loadBus() {
        DataUtils.getbusinfoBusService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONArray result = response.getJSONObject("data").getJSONArray("result1");
                Set<String> inService = new HashSet<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject busJson = result.getJSONObject(i);
                    String id = busJson.getString("busid");
                    inService.add(id);
                    Bus bus;
                    // Existing Bus objects are reused, so a location already found by reverse
                    // lookup stays on the object between polls.
                    if (buses.containsKey(id)) {
                        bus = buses.get(id);
                    } else {
                        bus = new Bus();
                        buses.put(id, bus);
                    }
                    bus.setBusid(busJson.getString("busid"));
                    bus.setBusno(busJson.getString("busno"));
                    bus.setPlatenumber(busJson.getString("platenumber"));
                    bus.setLongitude(busJson.getDouble("longitude"));
                    bus.setDimension(busJson.getDouble("dimension"));
                    bus.setSpeed(busJson.getString("speed"));
                    // The heading arrives as a double and is kept as a float because Bus stores
                    // direction as a float.
                    bus.setDirection((float) busJson.getDouble("direction"));
                }
                // A bus missing from the reply has left service; showBus drops its marker.
                buses.keySet().retainAll(inService);
                // Every key still in buses was just updated, so showBus can place and rotate each
                // marker from current values.
                showBus();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
            }

            @Override
            public void onException(Request request, Exception e) {
            }
        });
    }

    /**
     * Moves or creates one marker per bus in buses and removes markers whose bus is gone; when
     * both maps are empty there is nothing to reconcile.
     */
    private void showBus() {
        if (buses.size() != 0 || busMarkers.size() != 0) {
            Set<String> ids = buses.keySet();
            for (String id : ids) {
                Bus bus = buses.get(id);
                if (busMarkers.containsKey(id)) {
                    Marker marker = busMarkers.get(id);
                    LatLng last = marker.getPosition();
                    // The bus's dimension value is passed as latitude and longitude as longitude,
                    // the same order that marker creation and the info window use.
                    marker.setPosition(new LatLng(bus.getDimension(), bus.getLongitude()));
                    // The marker is rotated by 360 minus the reported direction, so a direction of
                    // 90 gives a rotation of 270.
                    marker.setRotate(360 - bus.getDirection());
                    // The busid bundle is set again on each poll so that the click listener always
                    // finds the key.
                    Bundle bundle = new Bundle();
                    bundle.putString("busid", id);
                    marker.setExtraInfo(bundle);
                    // Reopens the selected bus's window when the bus has moved, so the window, its
                    // address and speed follow the latest poll.
                    if (lastBus == marker && (last.latitude != bus.getDimension() || last.longitude != bus.getLongitude())) {
                        mBaiduMap.hideInfoWindow();
                        showBusInfowindow(id);
                    }
                } else {
                    MarkerOptions options = new MarkerOptions().position(new LatLng(bus.getDimension(), bus.getLongitude())).rotate(360 - bus.getDirection()).icon(busIcon).anchor(0.5f, 0.5f).zIndex(9);
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    busMarkers.put(id, marker);
                    Bundle bundle = new Bundle();
                    bundle.putString("busid", id);
                    marker.setExtraInfo(bundle);
                }
            }
            // Iterates over a copy because busMarkers.remove inside a loop over its own key set
            // would throw ConcurrentModificationException.
            Set<String> markerIds = new HashSet<>(busMarkers.keySet());
            for (String id : markerIds) {
                if (!buses.containsKey(id)) {
                    Marker m = busMarkers.get(id);
                    // If the bus that leaves was selected, its window is closed and both
                    // selections are cleared.
                    if (m == lastBus) {
                        mBaiduMap.hideInfoWindow();
                        lastMarker = null;
                        lastBus = null;
                    }
                    m.remove();
                    busMarkers.remove(id);
                }
            }
        }
    }

    /**
     * Destroys any earlier geocoder before starting a new one, so only the latest lookup can open
     * a window.
     */
    private void showBusInfowindow(String id) {
        if (mSearch != null) {
            mSearch.destroy();
        }
        // loadBus updates this same object in place, so the window built when the reply arrives
        // uses the newest position and speed, not those from when the request was sent.
        final Bus bus = buses.get(id);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Destroyed and nulled as soon as the reply arrives, so later calls and onDestroy
                // see no pending lookup.
                mSearch.destroy();
                mSearch = null;
                // A null result or any error code stores the fixed unknown-place text, which keeps
                // the location field from staying empty.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    bus.setLocation("未知地点");
                } else {
                    bus.setLocation(result.getAddress());
                }
                View view = getLayoutInflater().inflate(R.layout.map_bus, null);
                TextView nameView = (TextView) view.findViewById(R.id.name);
                TextView locationView = (TextView) view.findViewById(R.id.location);
                TextView speedView = (TextView) view.findViewById(R.id.speed);
                nameView.setText(bus.getBusno() + bus.getPlatenumber());
                locationView.setText("位置：" + bus.getLocation());
                speedView.setText("车速：" + bus.getSpeed() + "Km/h");
                // The offset is half the bus icon's bitmap height, matching the centre anchor set
                // in showBus; a 60-pixel icon gives -30.
                InfoWindow infoWindow = new InfoWindow(view, new LatLng(bus.getDimension(), bus.getLongitude()), -(busIcon.getBitmap().getHeight() / 2));
                mBaiduMap.showInfoWindow(infoWindow);
            }
        });
        // The lookup runs asynchronously, and its result arrives in onGetReverseGeoCodeResult
        // above.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(bus.getDimension(), bus.getLongitude())));
    }

    /**
     * Field names match the keys in Sites so Gson can fill them; the same JSON form is stored in
     * each stop marker's bundle and read back on click.
     */
    private class Site {
        int id;
        String name;
        double lon;
        double lat;
    }

    private class Line {
        double lon;
        double lat;
    }

    /**
     * One object per busid, owned by buses; dimension is used as latitude everywhere, and location
     * is set only by the reverse lookup in showBusInfowindow.
     */
    private class Bus {
        String busid;
        String busno;
        String platenumber;
        double longitude;
        double dimension;
        String speed;
        float direction;
        String location;

        public String getBusid() {
            return busid;
        }

        public void setBusid(String busid) {
            this.busid = busid;
        }

        public String getBusno() {
            return busno;
        }

        public void setBusno(String busno) {
            this.busno = busno;
        }

        public String getPlatenumber() {
            return platenumber;
        }

        public void setPlatenumber(String platenumber) {
            this.platenumber = platenumber;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getDimension() {
            return dimension;
        }

        public void setDimension(double dimension) {
            this.dimension = dimension;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public float getDirection() {
            return direction;
        }

        public void setDirection(float direction) {
            this.direction = direction;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * 实现定位回调监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            myLat = location.getLatitude();
            myLon = location.getLongitude();
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(location.getDirection()).latitude(myLat).longitude(myLon).build();
            mBaiduMap.setMyLocationData(locData);
            // Cleared before moving the camera, so later fixes update the dot without pulling the
            // map away from where the user has panned.
            if (toMine) {
                toMine = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(zoomLevel);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

}
