// Stand-in for the Baidu map SDK (BusLineResult): a bus line's stations, in order.
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult extends SearchResult {
	private final List<BusStation> stations = new ArrayList<BusStation>();

	public List<BusStation> getStations() {
		return stations;
	}

	public static class BusStation {
		private final String title;
		private final LatLng location;

		BusStation(String title, LatLng location) {
			this.title = title;
			this.location = location;
		}

		public String getTitle() {
			return title;
		}

		public LatLng getLocation() {
			return location;
		}
	}
}
