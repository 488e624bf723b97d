// Stand-in for the Baidu map SDK (TransitRouteLine): a planned transit route, made of TransitSteps.
package com.baidu.mapapi.search.route;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
	}
}
