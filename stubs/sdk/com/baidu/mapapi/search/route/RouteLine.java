// Stand-in for the Baidu map SDK (RouteLine): a planned route: its steps in order and its length in metres.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {
	final List<T> steps = new ArrayList<T>();
	int distance;

	public List<T> getAllStep() {
		return steps;
	}

	/** 米。 */
	public int getDistance() {
		return distance;
	}
}
