// Stand-in for the Baidu map SDK (WalkingRouteLine): a planned walking route, made of WalkingSteps.
package com.baidu.mapapi.search.route;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	public static class WalkingStep extends RouteStep {
	}
}
