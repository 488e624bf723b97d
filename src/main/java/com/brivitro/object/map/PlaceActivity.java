/*
 * Plans and draws a route on a Baidu map from the device's current position to a destination
 * passed as o_lat/o_lng string extras. Each location update stores the city and current
 * coordinates, moves the location marker and calls init. init runs a transit search while
 * routeType is 1 and installs a tab listener for transit, driving or walking searches. Route
 * results clear the map, draw the first route line and refill list with its step instructions,
 * which the details row sends to DetailListActivity.
 */
package com.brivitro.object.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.brivitro.object.R;
import com.brivitro.object.maputils.BusLineOverlay;
import com.brivitro.object.maputils.DrivingRouteOverlay;
import com.brivitro.object.maputils.TransitRouteOverlay;
import com.brivitro.object.maputils.WalkingRouteOverlay;
import com.brivitro.object.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for route plan, POI and bus line results, so all result callbacks run on this
 * one activity and share its fields.
 */
public class PlaceActivity extends Activity
        implements View.OnClickListener, OnGetRoutePlanResultListener, OnGetPoiSearchResultListener,
        OnGetBusLineSearchResultListener {
    // 路径规划参数
    private TextView endStation, tv_backfather;
    private RadioGroup radio_group;
    private String endName, address;
    private LinearLayout lin_xiangQ;
    /**
     * Destination coordinates as received, parsed into lat and lng in onCreate.
     */
    private String o_lat, o_lng;
    /**
     * 1 means no route tab has been chosen yet, so init still runs the automatic transit search.
     * The tab listener sets 2, 3 or 4 for transit, driving and walking, after which later location
     * updates no longer start a search on their own.
     */
    private int routeType = 1;
    /**
     * lat/lng hold the destination and dlat/dlng the position from the latest location update.
     * dlat and dlng stay 0.0 until the first update arrives.
     */
    private double lat, lng, dlat, dlng;
    /**
     * City of the latest location update, used by the transit and bus line searches; it is null
     * before any update.
     */
    private String city;

    // 百度API
    private RoutePlanSearch routePlanSearch;
    private DrivingRouteOverlay drivingOverlay;
    private TransitRouteOverlay transOverlay;
    private WalkingRouteOverlay walkingOverlay;
    private PoiSearch poiSearch;
    private BusLineSearch busLineSearch;
    private BusLineOverlay overlay;

    // 百度地图相关
    private MapView mMapView = null;
    private BaiduMap baiduMap = null;
    public LocationClient locationClient = null;
    private MyBDLocationListener listener = new MyBDLocationListener();

    /**
     * Step instructions of the route drawn last. Each successful route result clears and refills
     * it, and it is handed to DetailListActivity, so it is empty until a route arrives.
     */
    private ArrayList<String> list = new ArrayList<String>();

    /**
     * Set by requestLocation so the next location update recentres the map; cleared once that
     * update is handled.
     */
    boolean isRequest = false;
    /**
     * True until the first location update has recentred and zoomed the map.
     */
    boolean isFirstLoc = true;
    /**
     * Uids of bus line POIs from the latest POI result. uidPostion indexes the one to search and
     * is reset to 0 for each result.
     */
    private List<String> busLines = new ArrayList<String>();
    private int uidPostion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialized before setContentView inflates the layout holding the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.place_activity);
        endStation = (TextView) findViewById(R.id.endStation);

        endName = this.getIntent().getStringExtra("endName");
        o_lat = this.getIntent().getStringExtra("o_lat");
        o_lng = this.getIntent().getStringExtra("o_lng");
        LogUtils.e("经度+纬度3", lat + "hahah" + lng);
        // Throws NullPointerException when the extra is missing and NumberFormatException when it
        // is not a number.
        lat = Double.parseDouble(o_lat);
        lng = Double.parseDouble(o_lng);
        LogUtils.e("endName", endName);
        if (endName != null && !endName.equals("")) {
            // Names longer than 7 characters show their first 5 followed by "...". A 9-character
            // name shows 5 characters plus the ellipsis, while a 7-character name is shown whole.
            if (endName.length() > 7) {
                String strEndName = endName.substring(0, 5);
                endStation.setText(strEndName + "...");
            } else {
                endStation.setText(endName);
            }
        }
        tv_backfather = (TextView) findViewById(R.id.tv_backfather);
        tv_backfather.setOnClickListener(this);
        lin_xiangQ = (LinearLayout) findViewById(R.id.lin_xiangQ);
        lin_xiangQ.setOnClickListener(this);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        initMap();
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mMapView.getMap();
        // Enables the location layer so the data given to setMyLocationData is drawn.
        baiduMap.setMyLocationEnabled(true);

        // 定位
        locationClient = new LocationClient(getApplicationContext());
        // Options are applied before start so the first request already uses them.
        setLocationOption();
        locationClient.registerLocationListener(listener);
        locationClient.start();

        // 路线规划
        routePlanSearch = RoutePlanSearch.newInstance();
        // Results arrive through this activity's onGet...RouteResult methods.
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        // POI检索
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        // 公交路线
        busLineSearch = BusLineSearch.newInstance();
        busLineSearch.setOnGetBusLineSearchResultListener(this);
        // 路线覆盖区
        overlay = new BusLineOverlay(baiduMap);
        drivingOverlay = new DrivingRouteOverlay(baiduMap);
        transOverlay = new TransitRouteOverlay(baiduMap);
        walkingOverlay = new WalkingRouteOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(overlay);
        baiduMap.setOnMarkerClickListener(drivingOverlay);
        baiduMap.setOnMarkerClickListener(transOverlay);
        baiduMap.setOnMarkerClickListener(walkingOverlay);
    }

    // 初始路线（默认是公交和第一次搜索）
    public void init() {
        LogUtils.e("开始和结束", address + "endName" + endName + "lat" + lat + "lng" + lng + "dlat" + dlat + "dlng" + dlng);
        // Runs on every location update. While routeType is 1, this reissues a transit search from
        // the current position (start) to the destination (end).
        if (routeType == 1) {
            PlanNode stNode = PlanNode.withLocation(new LatLng(dlat, dlng));
            PlanNode enNode = PlanNode.withLocation(new LatLng(lat, lng));
            routePlanSearch.transitSearch(
                    new TransitRoutePlanOption().city(city).from(stNode).to(enNode));
        }
        // The listener is replaced on every call, and none is set here before the first location
        // update, so tapping a tab earlier starts no search.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // These nodes are built when the listener object is created. They freeze that update's
            // coordinates until the next init replaces the listener.
            PlanNode stNode = PlanNode.withLocation(new LatLng(dlat, dlng));
            PlanNode enNode = PlanNode.withLocation(new LatLng(lat, lng));

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.imagebtn_roadsearch_tab_transit) {
                    routePlanSearch.transitSearch(
                            new TransitRoutePlanOption().city(city).from(stNode).to(enNode));
                    // Choosing a tab moves routeType past 1, which stops init from repeating the
                    // automatic transit search.
                    routeType = 2;
                }
                if (checkedId == R.id.imagebtn_roadsearch_tab_driving) {
                    routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
                    routeType = 3;
                }
                if (checkedId == R.id.imagebtn_roadsearch_tab_walk) {
                    routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
                    routeType = 4;
                }
            }

        });
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度定位模式Battery_Saving低功耗模式、Device_Sensors仅设备(Gps)模式
        option.setCoorType("bd09ll");// 设置返回定位结果是百度经纬度,默认值gcj02
        // 1000000 ms is about 16.7 minutes between periodic location updates, and each update also
        // calls init.
        int span = 1000000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);// 可选，是否需要位置描述信息，默认为不需要，即参数为false
        option.setIsNeedLocationPoiList(true);// 可选，是否需要附近POI信息，默认为不需要，即参数为false
        option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个service，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);// 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false);// 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        locationClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_backfather:
            finish();
            break;
        case R.id.lin_xiangQ:
            Log.e("zyz", list + "");
            // Passes the current step instructions, which DetailListActivity reads under the
            // "list" key.
            Intent intent = new Intent(this, DetailListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list", list);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        }
    }

    // 步行路线回调
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // A null or failed result shows a toast and returns, leaving the map and the step list
        // unchanged.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<WalkingRouteLine> walkList = walkingRouteResult.getRouteLines();
            // Only the first returned route line is used, both for the step list and for the drawn
            // overlay.
            List<WalkingRouteLine.WalkingStep> wal1 = walkList.get(0).getAllStep();
            // 获取路线规划中详细信息
            list.clear();
            for (int i = 0; i < wal1.size(); i++) {
                // Appending "" turns a null instruction into the text "null".
                list.add(walkList.get(0).getAllStep().get(i).getInstructions() + "");
            }
            // Clearing first removes any earlier route or bus line drawing, so only this route is
            // shown.
            baiduMap.clear();
            walkingOverlay.setData(walkList.get(0));
            walkingOverlay.addToMap();
            // Moves the camera so the whole route fits on screen.
            walkingOverlay.zoomToSpan();
        }
    }

    // 公交回调
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        // Same flow as the walking result: a failure shows a toast and returns, and success draws
        // the first transit line and refills list with its steps.
        if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<TransitRouteLine> transitList = transitRouteResult.getRouteLines();
            // 获取路线规划中详细信息
            List<TransitRouteLine.TransitStep> transList = transitList.get(0).getAllStep();
            list.clear();
            for (int i = 0; i < transList.size(); i++) {
                list.add(transitList.get(0).getAllStep().get(i).getInstructions() + "");
            }
            baiduMap.clear();
            transOverlay.setData(transitList.get(0));
            transOverlay.addToMap();
            transOverlay.zoomToSpan();
        }
    }

    /**
     * Cross-city transit, indoor and cycling results are not handled; this activity issues only
     * transit, driving and walking route searches.
     */
    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
    }

    // 驾车回调
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Same flow for driving: the first route line's steps replace list, and drivingOverlay
        // draws that line.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<DrivingRouteLine> driverList = drivingRouteResult.getRouteLines();
            // 获取路线规划中详细信息
            List<DrivingRouteLine.DrivingStep> driv1 = driverList.get(0).getAllStep();
            list.clear();
            for (int i = 0; i < driv1.size(); i++) {
                list.add(driverList.get(0).getAllStep().get(i).getInstructions() + "");
            }
            baiduMap.clear();
            drivingOverlay.setData(driverList.get(0));
            drivingOverlay.addToMap();
            drivingOverlay.zoomToSpan();
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    @Override
    protected void onDestroy() {
        // Releases the POI and bus line searches and the map view. It then unregisters and stops
        // the location client so the listener receives no more updates.
        super.onDestroy();
        poiSearch.destroy();
        busLineSearch.destroy();

        baiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        locationClient.unRegisterLocationListener(listener);
        locationClient.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must follow the activity's resume and pause, as the Baidu map SDK requires.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    public void requestLocation() {
        // Marks the next location update as requested so that it recentres the map. The flag is
        // set even when the client is not running, and it is then consumed by whatever update
        // comes next.
        isRequest = true;
        if (locationClient != null && locationClient.isStarted()) {
            Toast.makeText(PlaceActivity.this, "正在定位......", Toast.LENGTH_LONG).show();
            locationClient.requestLocation();
        } else {
            Log.d("log", "locClient is null or not started");
        }
    }

    // 当前位置的经纬度
    class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // city, dlat and dlng are stored before init, because init and its tab listener read
            // them.
            city = location.getCity();
            dlat = location.getLatitude();
            dlng = location.getLongitude();
            init();

            // The marker uses the update's accuracy radius and a fixed direction of 100.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locData);

            // Only the first update, or one following requestLocation, moves the camera; later
            // periodic updates just move the marker.
            if (isFirstLoc || isRequest) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                String address1 = location.getLocationDescribe();
                // Drops the first character and the last two of the location description. A
                // 6-character text keeps its characters at indexes 1 to 3, and null or texts of 2
                // characters or fewer stay as they are.
                address = (address1 != null && address1.length() > 2) ? address1.substring(1, address1.length() - 2) : address1;
                // Zooms to level 18, centred on the update's position.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18);
                baiduMap.animateMapStatus(u);
                isRequest = false;
            }
            Log.e("city", city + "dlat" + dlat + "dlng" + dlng);
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Only null and RESULT_NOT_FOUND show a toast. Other error codes fall through both
        // branches and change nothing.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Old uids are dropped before the empty check, so an empty result also clears them.
            busLines.clear();
            List<PoiInfo> poiList = poiResult.getAllPoi();
            if (poiList == null || poiList.size() == 0) {
                return;
            }
            for (int i = 0; i < poiList.size(); i++) {
                PoiInfo info = poiList.get(i);
                // Keeps only bus line POIs, by uid, for the bus line search.
                if (info.type == PoiInfo.POITYPE.BUS_LINE) {
                    busLines.add(info.uid);
                }
            }
            if (busLines.size() == 0)
                return;
            // Starts from the first collected uid.
            uidPostion = 0;
            searchBusLine();
        }
    }

    private void searchBusLine() {
        // Needs busLines to be non-empty with uidPostion in range, and it uses the city of the
        // latest location update.
        busLineSearch.searchBusLine(new BusLineSearchOption().city(city).uid(busLines.get(uidPostion)));
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    @Override
    public void onGetBusLineResult(BusLineResult busLineResult) {
        // A failure shows a toast and returns; success clears the map and hands the result to the
        // bus line overlay.
        if (busLineResult == null || busLineResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (busLineResult.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            overlay.setData(busLineResult);
        }
    }
}
