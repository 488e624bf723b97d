// Stand-in for the Baidu map SDK (RouteStep): one step of a route: where it starts and ends, its length in
// metres and the instruction shown for it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class RouteStep {
	LatLng entrance;
	LatLng exit;
	int distance;
	String instructions;

	public LatLng getEntrance() {
		return entrance;
	}

	public LatLng getExit() {
		return exit;
	}

	/** 米。 */
	public int getDistance() {
		return distance;
	}

	public String getInstructions() {
		return instructions;
	}
}
