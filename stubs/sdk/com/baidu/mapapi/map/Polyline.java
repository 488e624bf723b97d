// Stand-in for the Baidu map SDK (Polyline): a line through points, put on a BaiduMap by addPolyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline {
	private final BaiduMap map;
	private final List<LatLng> points;

	Polyline(BaiduMap map, List<LatLng> points) {
		this.map = map;
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		map.remove(this);
	}
}
