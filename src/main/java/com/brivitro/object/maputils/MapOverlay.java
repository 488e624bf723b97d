package com.brivitro.object.maputils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一组覆盖物：沿线的点依次连成一条线，每点一个标注（起点、终点、各段的说明或站名）。
 * 点到其中的标注时，地图移到该点。路线和公交线的覆盖物都由它来画。
 */
public abstract class MapOverlay implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;
	/**
	 * Markers are kept in the same order as the points they were made from.
	 */
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline polyline;

	public MapOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** 覆盖物的点（依次连线）和每点标注的文字；没有数据时不加。 */
	protected abstract void getPoints(List<LatLng> points, List<String> titles);

	/** 路线各段的点：起点、每段的起点（标注为该段说明）、终点。 */
	protected static void addSteps(List<? extends RouteStep> steps, List<LatLng> points, List<String> titles) {
		HtmlRegexpUtil htmlRegexpUtil = new HtmlRegexpUtil();
		for (int i = 0; i < steps.size(); i++) {
			// Each step adds its entrance. The first one is labelled "起点" rather than with its
			// instructions.
			points.add(steps.get(i).getEntrance());
			titles.add(i == 0 ? "起点" : htmlRegexpUtil.filterHtml(steps.get(i).getInstructions()));
		}
		// The last exit closes the route, so 3 steps give 4 points. An empty step list adds
		// nothing.
		if (steps.size() > 0) {
			points.add(steps.get(steps.size() - 1).getExit());
			titles.add("终点");
		}
	}

	/** 把覆盖物画到地图上，先去掉它上次画的。 */
	public void addToMap() {
		// Anything drawn before is removed first, so repeated calls do not stack lines and
		// markers.
		removeFromMap();
		List<LatLng> points = new ArrayList<LatLng>();
		List<String> titles = new ArrayList<String>();
		getPoints(points, titles);
		// With no points there is no polyline and no marker.
		if (points.isEmpty()) {
			return;
		}
		polyline = baiduMap.addPolyline(points);
		for (int i = 0; i < points.size(); i++) {
			// There must be one title per point; a shorter titles list throws here.
			markers.add(baiduMap.addMarker(points.get(i), titles.get(i)));
		}
	}

	private void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** 缩放地图，使整组覆盖物都在视野内。 */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : markers) {
			builder.include(marker.getPosition());
		}
		LatLngBounds bounds = builder.build();
		// The bounds are checked before use so the map is not moved to nothing.
		if (bounds != null) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves markers from other overlays for their own handlers.
		if (!markers.contains(marker)) {
			return false;
		}
		// The map centres on the marker and keeps the current zoom.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(),
				baiduMap.getMapStatus().zoom));
		return true;
	}
}
