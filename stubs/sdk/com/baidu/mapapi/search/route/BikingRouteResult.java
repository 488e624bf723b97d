// Stand-in for the Baidu map SDK (BikingRouteResult): the app starts no such search and reads nothing of its answer;
// the class is here for OnGetRoutePlanResultListener.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
