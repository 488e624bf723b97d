package com.brivitro.object.maputils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/**
 * 步行路线的覆盖物：路线各段连成线，标出起点、终点和各段的说明。
 */
public class WalkingRouteOverlay extends MapOverlay {
	private WalkingRouteLine routeLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	protected void getPoints(List<LatLng> points, List<String> titles) {
		if (routeLine != null) {
			addSteps(routeLine.getAllStep(), points, titles);
		}
	}
}
