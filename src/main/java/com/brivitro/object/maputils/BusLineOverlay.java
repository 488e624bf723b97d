package com.brivitro.object.maputils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;

import java.util.List;

/**
 * 公交线的覆盖物：各站依次连成线，每站标出站名。
 */
public class BusLineOverlay extends MapOverlay {
	private BusLineResult busLineResult;

	public BusLineOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BusLineResult busLineResult) {
		this.busLineResult = busLineResult;
	}

	@Override
	protected void getPoints(List<LatLng> points, List<String> titles) {
		// Before setData, or after it is given null, nothing is added, so addToMap draws nothing.
		if (busLineResult == null) {
			return;
		}
		// Station order sets the line order, and each station's title becomes its marker label.
		for (BusLineResult.BusStation station : busLineResult.getStations()) {
			points.add(station.getLocation());
			titles.add(station.getTitle());
		}
	}
}
