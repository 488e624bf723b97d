// Stand-in for the Baidu map SDK (MapView): a plain View with no map tiles. It draws what its BaiduMap holds,
// around the map's centre at its zoom: the lines and markers put on it and the user's position, and passes a tap
// on a marker to the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.rgb(0xF1, 0xEF, 0xE8));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no rendering thread to resume. */
	public void onResume() {
	}

	/** The stand-in has no rendering thread to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
		map.setOnMarkerClickListener(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.fitPending(w, h);
	}

	private PointF toScreen(LatLng point) {
		double ppd = map.pixelsPerDegree();
		LatLng target = map.getTarget();
		float x = (float) (getWidth() / 2.0 + (point.longitude - target.longitude) * ppd);
		float y = (float) (getHeight() / 2.0
				- (point.latitude - target.latitude) * ppd / Math.cos(Math.toRadians(target.latitude)));
		return new PointF(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * density);
		paint.setColor(Color.rgb(0x3A, 0x8E, 0xF6));
		for (Polyline line : new ArrayList<Polyline>(map.polylines)) {
			List<LatLng> points = line.getPoints();
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				PointF p = toScreen(points.get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(12 * density);
		for (Marker marker : new ArrayList<Marker>(map.markers)) {
			PointF p = toScreen(marker.getPosition());
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
			if (marker.getTitle() != null) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(marker.getTitle(), p.x + 8 * density, p.y - 8 * density, paint);
			}
		}
		MyLocationData data = map.getLocationData();
		if (map.isMyLocationEnabled() && data != null) {
			PointF p = toScreen(new LatLng(data.latitude, data.longitude));
			// 精度圈：半径按当前比例尺换算成像素
			double metersPerDegree = 111320 * Math.cos(Math.toRadians(data.latitude));
			float radius = (float) (data.accuracy / metersPerDegree * map.pixelsPerDegree());
			paint.setColor(Color.argb(0x40, 0x3A, 0x8E, 0xF6));
			canvas.drawCircle(p.x, p.y, radius, paint);
			paint.setColor(Color.rgb(0x3A, 0x8E, 0xF6));
			canvas.drawCircle(p.x, p.y, 7 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is taken, but only the lift is read, so this map never pans or zooms, unlike
		// the real MapView. A lift after a drag still counts as a tap.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			Marker hit = markerAt(event.getX(), event.getY());
			if (hit != null && map.markerClickListener != null) {
				map.markerClickListener.onMarkerClick(hit);
			}
		}
		return true;
	}

	/** The nearest marker within 24dp of the point, or null. */
	private Marker markerAt(float x, float y) {
		Marker nearest = null;
		double best = 24 * density;
		for (Marker marker : map.markers) {
			PointF p = toScreen(marker.getPosition());
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= best) {
				best = d;
				nearest = marker;
			}
		}
		return nearest;
	}
}
