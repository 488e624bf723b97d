package com.brivitro.object;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brivitro.object.map.MapStationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The way to an activity's place: the user's position, the routes and their steps, a route's stations. */
public class MapTest extends MediaTestBase {

	private static Activity stations(double seconds) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), MapStationActivity.class).putExtra("startName", "天安门")
				.putExtra("endName", "科技馆").putExtra("distance", "8.2").putExtra("cosTime", seconds)
				.putExtra("routeType", "1").putExtra("info", "天安门东A王府井A东单"));
	}

	@Test
	public void aRoutesStationsAreListedWithItsLengthAndTime() throws Exception {
		assertEquals("全长 8.2公里\n需要1.5小时\n天安门东\n王府井\n东单\n终点 (科技馆)\n起点 (天安门)\n实践活动",
				texts(stations(5400).getWindow().getDecorView()));
		assertEquals("全长 8.2公里\n需要25分钟\n天安门东\n王府井\n东单\n终点 (科技馆)\n起点 (天安门)\n实践活动",
				texts(stations(1500).getWindow().getDecorView()));
	}
}
