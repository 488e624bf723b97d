/*
 * Shows a planned route's summary and its step list, both built from intent extras: distance, cost
 * time, route type, start and end names, and an info string. onCreate reads every extra into
 * fields first, because findViews fills its labels from those fields. findViews also looks up the
 * list view, so info is split into steps and attached through a RouteAdapter only after it runs.
 */
package com.brivitro.object.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.adapter.RouteAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapStationActivity extends Activity implements View.OnClickListener {
	private ListView list_route;
	private TextView back, start, end;
	private TextView tv_distance, tv_duration;
	private TextView tv_head;
	private ImageView image_route;
	private String info;
	private String distance;
	private String routeType;
	private String duration;
	private String startName;
	private String endName;
	/**
	 * Treated as seconds: dividing by 60 gives the minutes label. It defaults to 0 when absent,
	 * which shows as 0 minutes.
	 */
	private double cosTime;
	private List<String> infos = null;
	LayoutInflater inflater = null;
	RouteAdapter adapter = null;
	/**
	 * Formats hours with one decimal place; 1.5 is formatted as "1.5".
	 */
	DecimalFormat df = new DecimalFormat("#####.0");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_station);

		endName = this.getIntent().getStringExtra("endName");
		startName = this.getIntent().getStringExtra("startName");
		distance = this.getIntent().getStringExtra("distance");
		duration = this.getIntent().getStringExtra("duration");
		cosTime = this.getIntent().getDoubleExtra("cosTime", 0);
		routeType = this.getIntent().getStringExtra("routeType");
		info = this.getIntent().getStringExtra("info");
		findViews();
		// Splitting on the letter A gives one step per piece; "xAyA" gives ["x","y"] because split
		// drops trailing empty strings. info must not be null here.
		String str[] = info.split("A");
		infos = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			infos.add(str[i]);
		}
		inflater = LayoutInflater.from(this);
		adapter = new RouteAdapter(inflater, infos);
		list_route.setAdapter(adapter);
	}

	public void findViews() {
		back = (TextView) findViewById(R.id.image_back);
		back.setOnClickListener(this);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_distance = (TextView) findViewById(R.id.distance);
		if (distance != null) {
			tv_distance.setText("全长 " + distance + "公里");
		}
		tv_duration = (TextView) findViewById(R.id.duration);

		// Rounded minutes pick the unit. cosTime 5400 gives 90 minutes, which is over 60, so
		// 5400/60/60 = 1.5 shows as 需要1.5小时. cosTime 1800 gives 30, shown as 需要30分钟, and exactly
		// 60 minutes stays in minutes.
		double time = Math.round(cosTime / 60);
		if (time > 60) {
			time = cosTime / 60 / 60;
			duration = "" + df.format(time);
			tv_duration.setText("需要" + duration + "小时");
		} else {
			tv_duration.setText("需要" + Math.round(cosTime / 60) + "分钟");
		}
		image_route = (ImageView) findViewById(R.id.image_route);
		// routeType must be non-null. Values 1, 2 and 3 each pick an image; any other value leaves
		// the layout's image in place.
		if (routeType.equals("1")) {
			image_route.setImageResource(R.drawable.image06);
		}
		if (routeType.equals("2")) {
			image_route.setImageResource(R.drawable.image05);
		}
		if (routeType.equals("3")) {
			image_route.setImageResource(R.drawable.image07);
		}
		list_route = (ListView) findViewById(R.id.list);
		end = (TextView) findViewById(R.id.end);
		if (endName != null) {
			end.setText("终点 (" + endName + ")");
		}
		start = (TextView) findViewById(R.id.start);
		if (startName != null) {
			start.setText("起点 (" + startName + ")");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		}
	}

}
