// Stand-in for the Baidu map SDK (RoutePlanSearch): the stand-in has no road or transport network, so it answers
// a walking, driving or transit search from the two points it is given: one straight step from start to end, with
// their great-circle distance and the direction to head in. When it cannot (an end or its position missing, or
// both ends at the same place) it answers RESULT_NOT_FOUND. Answers go to the listener set, on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class RoutePlanSearch {
	/** 地球平均半径，米。 */
	private static final double EARTH_RADIUS = 6371008.8;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		WalkingRouteLine line = new WalkingRouteLine();
		if (plan(option.from, option.to, "步行", line, new WalkingRouteLine.WalkingStep())) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.routeLines.add(line);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		DrivingRouteLine line = new DrivingRouteLine();
		if (plan(option.from, option.to, "驾车", line, new DrivingRouteLine.DrivingStep())) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.routeLines.add(line);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
	}

	/**
	 * The city is not read; the real transit search needs it.
	 */
	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		TransitRouteLine line = new TransitRouteLine();
		if (plan(option.from, option.to, "乘车", line, new TransitRouteLine.TransitStep())) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.routeLines.add(line);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
	}

	/** Fills line with one straight step from one end to the other; false when there is no such step. */
	private static <S extends RouteStep> boolean plan(PlanNode from, PlanNode to, String way, RouteLine<S> line, S step) {
		if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
			return false;
		}
		LatLng start = from.getLocation();
		LatLng end = to.getLocation();
		int distance = (int) Math.round(distance(start, end));
		if (distance == 0) {
			return false;
		}
		step.entrance = start;
		step.exit = end;
		step.distance = distance;
		step.instructions = "从起点向" + direction(start, end) + "方向" + way + formatDistance(distance) + "到达终点";
		line.steps.add(step);
		line.distance = distance;
		return true;
	}

	/** 两点间的大圆距离（haversine），米。 */
	private static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** 从 a 出发朝 b 的方向（八方位），按起始方位角。 */
	private static String direction(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		int sector = (int) Math.round((bearing + 360) % 360 / 45) % 8;
		return DIRECTIONS[sector];
	}

	private static String formatDistance(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		return String.format(Locale.US, "%.1f公里", meters / 1000.0);
	}
}
