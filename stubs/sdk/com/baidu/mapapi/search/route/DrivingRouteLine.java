// Stand-in for the Baidu map SDK (DrivingRouteLine): a planned driving route, made of DrivingSteps.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
	}
}
