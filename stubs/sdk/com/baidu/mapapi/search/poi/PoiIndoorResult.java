// Stand-in for the Baidu map SDK (PoiIndoorResult): the answer of an indoor POI search; the app reads nothing of it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
