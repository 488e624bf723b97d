// Stand-in for the Baidu map SDK (BaiduMap): the state of one MapView: where it looks, the user's position
// (when shown), and the markers and lines put on it. The MapView draws it; nothing is fetched from a server.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		/** true when the listener took the click. */
		boolean onMarkerClick(Marker marker);
	}

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	private final MapView view;
	// the real map opens on Beijing until told otherwise
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private LatLngBounds pendingBounds;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	/** Moves at once (the stand-in does not animate). A box is fitted once the view has a size. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.bounds != null) {
			target = update.bounds.getCenter();
			pendingBounds = update.bounds;
			fitPending(view.getWidth(), view.getHeight());
		} else {
			target = update.target;
			zoom = clamp(update.zoom);
			pendingBounds = null;
		}
		view.invalidate();
	}

	/** Fits the map onto the box last asked for, when the view has a size. */
	void fitPending(int width, int height) {
		if (pendingBounds == null || width == 0 || height == 0) {
			return;
		}
		double spanLng = pendingBounds.northeast.longitude - pendingBounds.southwest.longitude;
		double spanLat = (pendingBounds.northeast.latitude - pendingBounds.southwest.latitude)
				/ Math.cos(Math.toRadians(target.latitude));
		double span = Math.max(spanLng / width, spanLat / height);
		if (span > 0) {
			// 留出边距：线占视图的 80%
			zoom = clamp((float) (Math.log(0.8 * 360 / 256 / span) / Math.log(2)));
		}
		pendingBounds = null;
	}

	private static float clamp(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	/** Screen pixels per degree of longitude at the present zoom. */
	double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360;
	}

	LatLng getTarget() {
		return target;
	}

	public Marker addMarker(LatLng position, String title) {
		Marker marker = new Marker(this, position, title);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/**
	 * Any number of points is taken here, while the real SDK rejects a line of fewer than two.
	 */
	public Polyline addPolyline(List<LatLng> points) {
		Polyline line = new Polyline(this, new ArrayList<LatLng>(points));
		polylines.add(line);
		view.invalidate();
		return line;
	}

	void remove(Object overlay) {
		markers.remove(overlay);
		polylines.remove(overlay);
		view.invalidate();
	}

	/** Removes every marker and line. */
	public void clear() {
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
