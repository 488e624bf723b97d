// Stand-in for the Baidu map SDK (TransitRoutePlanOption): the two ends of a public transport route to plan,
// and its city.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	String city;
	PlanNode from;
	PlanNode to;

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
