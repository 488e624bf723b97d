package com.brivitro.object.map;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;

/**
 * 我的位置：定位后在地图上标出用户所在的位置（第一次定到时地图移过去），并显示位置描述。
 */
public class LocalActivity extends Activity implements View.OnClickListener {
	private TextView tv_backfather, tv_local_address;
	private MapView mMapView;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	private MyBDLocationListener listener = new MyBDLocationListener();
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView, because inflating the layout creates the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_local);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_backfather.setOnClickListener(this);
		tv_local_address = (TextView) findViewById(R.id.tv_local_address);
		tv_local_address.setText("正在定位……");
		mMapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mMapView.getMap();
		baiduMap.setMyLocationEnabled(true);

		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// bd09ll returns coordinates in the same system the map uses, so points land where they
		// should without conversion.
		option.setCoorType("bd09ll");// 百度经纬度，和地图一致
		option.setOpenGps(true);
		option.setIsNeedLocationDescribe(true);// 要位置描述
		locationClient.setLocOption(option);
		// The listener is registered before start so that the first fix is not missed.
		locationClient.registerLocationListener(listener);
		locationClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity lifecycle through onResume, onPause and onDestroy.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the map is destroyed, so no fix arrives for a
		// destroyed map.
		locationClient.unRegisterLocationListener(listener);
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	// 当前位置
	class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the map keeps its last position.
			if (location == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, at zoom 18. Later fixes update the marker
			// without pulling the map away from where the user has panned.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 18));
			}
			String describe = location.getLocationDescribe();
			// When there is no location description, the city name is shown instead.
			tv_local_address.setText(TextUtils.isEmpty(describe) ? location.getCity() : describe);
			LogUtils.e("我的位置", location.getLatitude() + "," + location.getLongitude());
		}
	}
}
