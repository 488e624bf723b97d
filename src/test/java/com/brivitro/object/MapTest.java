package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.brivitro.object.map.DetailListActivity;
import com.brivitro.object.map.LocalActivity;
import com.brivitro.object.map.MapStationActivity;
import com.brivitro.object.map.PlaceActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The way to an activity's place: the user's position, the routes and their steps, a route's stations. */
public class MapTest extends MediaTestBase {

	/**
	 * Clears the device position after every test, so a test that sets no position starts with
	 * none. theStudentsHomeOpensTheirPositionOnTheMap depends on that for its "正在定位……" check.
	 */
	@After
	public void nowhere() {
		LocationClient.setLocation(null);
	}

	/** The device is at the given point (bd09ll). */
	private static void deviceAt(double lat, double lng, String describe) {
		BDLocation here = new BDLocation();
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setRadius(30);
		here.setCity("北京市");
		here.setLocationDescribe(describe);
		LocationClient.setLocation(here);
	}

	/** student1 opens 机器人编程 (at 科技馆二楼) from the science home and taps its place. */
	private static Activity wayToTheRobotLesson() throws Exception {
		Activity home = signIn("science", "student1");
		ListView list = home.findViewById(R.id.content);
		// Position 2 is clicked below, so the list must hold more than three entries before the
		// click.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		list.performItemClick(null, 2, 2);
		Activity detail = open(nextStarted(home));
		TextView place = detail.findViewById(R.id.tv_courseAddress);
		waitFor(() -> place.getText().toString().contains("科技馆二楼"));
		place.performClick();
		Intent way = nextStarted(detail);
		assertEquals(PlaceActivity.class.getName(), way.getComponent().getClassName());
		return open(way);
	}

	private static MyLocationData position(Activity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap().getLocationData();
	}

	/** The route's steps, as DetailListActivity lists them. */
	private static String steps(Activity place) throws Exception {
		place.findViewById(R.id.lin_xiangQ).performClick();
		Intent next = nextStarted(place);
		assertEquals(DetailListActivity.class.getName(), next.getComponent().getClassName());
		return texts(((Activity) open(next)).findViewById(R.id.list));
	}

	@Test
	public void theWayToAnActivitysPlaceShowsEachKindOfRouteAndItsSteps() throws Exception {
		deviceAt(39.9087, 116.3975, "在天安门附近");
		Activity place = wayToTheRobotLesson();
		// The route search answers asynchronously. Wait for both the position and the two drawn
		// route markers before asserting on either.
		waitFor(() -> position(place) != null && drawn(place.findViewById(R.id.bmapView)).size() == 2);
		assertEquals(39.9087, position(place).latitude, 1e-9);
		assertEquals("[起点, 终点]", drawn(place.findViewById(R.id.bmapView)).toString());
		// The first tab shows the transit route ("乘车"). The driving and walking tabs below change
		// only that word.
		assertEquals("从起点向北方向乘车8.2公里到达终点", steps(place));
		place.findViewById(R.id.imagebtn_roadsearch_tab_driving).performClick();
		shadowOf(Looper.getMainLooper()).idle();// the route service answers on the main thread
		assertEquals("从起点向北方向驾车8.2公里到达终点", steps(place));
		place.findViewById(R.id.imagebtn_roadsearch_tab_walk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("从起点向北方向步行8.2公里到达终点", steps(place));
		assertEquals("[起点, 终点]", drawn(place.findViewById(R.id.bmapView)).toString());
	}

	@Test
	public void aRouteSearchWithNoResultSaysSo() throws Exception {
		// From this point the route search returns no result, so only the toast shows and nothing
		// is drawn on the map.
		deviceAt(39.9826, 116.3925, "在科技馆附近");
		Activity place = wayToTheRobotLesson();
		waitFor(() -> "抱歉，未找到结果".equals(toast()));
		assertEquals("抱歉，未找到结果", toast());
		assertTrue(drawn(place.findViewById(R.id.bmapView)).isEmpty());
	}

	@Test
	public void theStudentsHomeOpensTheirPositionOnTheMap() throws Exception {
		Activity home = signIn("science", "student1");
		home.findViewById(R.id.tv_5).performClick();
		Intent next = nextStarted(home);
		assertEquals(LocalActivity.class.getName(), next.getComponent().getClassName());
		Activity local = open(next);
		TextView address = local.findViewById(R.id.tv_local_address);
		// No position is set yet, so the placeholder shows. The address changes only after
		// deviceAt delivers the first fix.
		assertEquals("正在定位……", address.getText().toString());
		deviceAt(39.9087, 116.3975, "在天安门附近");
		waitFor(() -> position(local) != null);
		assertEquals("在天安门附近", address.getText().toString());
		assertEquals(116.3975, position(local).longitude, 1e-9);
	}

	/**
	 * "cosTime" is a double in seconds. 5400 s shows as "需要1.5小时" and 1500 s as "需要25分钟". "info"
	 * is split on 'A' into the stations 天安门东, 王府井 and 东单.
	 */
	private static Activity stations(double seconds) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), MapStationActivity.class).putExtra("startName", "天安门")
				.putExtra("endName", "科技馆").putExtra("distance", "8.2").putExtra("cosTime", seconds)
				.putExtra("routeType", "1").putExtra("info", "天安门东A王府井A东单"));
	}

	@Test
	public void aRoutesStationsAreListedWithItsLengthAndTime() throws Exception {
		// The screen lists the end (终点) before the start (起点), and the stations between them in
		// the order "info" gives.
		assertEquals("返回\n全长 8.2公里\n需要1.5小时\n天安门东\n王府井\n东单\n终点 (科技馆)\n起点 (天安门)\n实践活动",
				texts(stations(5400).getWindow().getDecorView()));
		assertEquals("返回\n全长 8.2公里\n需要25分钟\n天安门东\n王府井\n东单\n终点 (科技馆)\n起点 (天安门)\n实践活动",
				texts(stations(1500).getWindow().getDecorView()));
	}
}
