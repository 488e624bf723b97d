// Stand-in for the Baidu map SDK (PoiSearch): the app sets it up and destroys it but starts no POI search,
// so it only holds the listener.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
