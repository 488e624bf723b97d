package com.brivitro.object.maputils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/**
 * 驾车路线的覆盖物：路线各段连成线，标出起点、终点和各段的说明。
 */
public class DrivingRouteOverlay extends MapOverlay {
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	protected void getPoints(List<LatLng> points, List<String> titles) {
		// Without a route nothing is added and the map stays empty; addSteps turns the steps into
		// a start, step labels and an end.
		if (routeLine != null) {
			addSteps(routeLine.getAllStep(), points, titles);
		}
	}
}
