// Stand-in for the Baidu map SDK (PoiInfo): one place of a POI search answer: its id and kind.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public enum POITYPE {
		POINT, BUS_STATION, BUS_LINE
	}

	public String uid;
	public POITYPE type;
}
