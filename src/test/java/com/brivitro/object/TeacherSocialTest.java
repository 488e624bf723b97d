package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.InputActivity;
import com.brivitro.object.activity.SelectTheam;
import com.brivitro.object.activity.TechsActivity;
import com.brivitro.tech.fragment.StudentActList;
import com.brivitro.tech.fragment.TechSocialHistory;
import com.brivitro.tech.fragment.TechSocialHistory2WangNian;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** 教师的社会实践：经 SocailLogin 登录 teacher1，在 SocailMain 的两个页签里工作。 */
public class TeacherSocialTest extends AppTest {
	private SocailMain main;

	/** 每个测试一份新的数据 */
	@Before
	public void freshServer() throws Exception {
		server.stop();
		server = StubServer.start("stubs/server/data.json", 0);
		System.setProperty(Appl.SERVER, "http://127.0.0.1:" + server.port());
	}

	@Test
	public void ordersOfThisYearFilteredByThePopupsAndPaged() throws Exception {
		signIn();
		for (int i = 0; i < 10; i++) {// 2017-11-05 起每天中午一个，前 3 个已评价
			seed("秋季实践" + i, 1509854400L + i * 86400, i < 3);
		}
		chooseThisYear();
		assertEquals(10, rows().size());
		assertFalse(String.join("", rows()).contains("参观自然博物馆"));
		ListView list = main.findViewById(R.id.xListView);// 点表尾的“查看更多”
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_hint).performClick();
		await(() -> rows().size() == 11);
		assertTrue(String.join("", rows()).contains("参观自然博物馆"));

		main.findViewById(R.id.ll_condition_1).performClick();// 状态：未结束
		popup().findViewById(R.id.ll_1).performClick();
		await(() -> rows().size() == 8);
		assertFalse(String.join("", rows()).contains("秋季实践0"));
		main.findViewById(R.id.ll_condition_1).performClick();// 全部
		popup().findViewById(R.id.ll_6).performClick();
		await(() -> rows().size() == 10);

		main.findViewById(R.id.ll_condition_2).performClick();// 关键字
		((EditText) popup().findViewById(R.id.et_keyworlds)).setText("自然");
		popup().findViewById(R.id.tv_ok).performClick();
		await(() -> rows().size() == 1);
		assertTrue(rows().get(0).contains("参观自然博物馆"));
		main.findViewById(R.id.ll_condition_2).performClick();
		((EditText) popup().findViewById(R.id.et_keyworlds)).setText("");
		popup().findViewById(R.id.tv_ok).performClick();

		main.findViewById(R.id.ll_condition_0).performClick();// 班级：本部1班（张小明、李小红的班）
		View classes = popup();
		await(() -> ((AdapterView<?>) classes.findViewById(R.id.list_clazz)).getCount() == 3);
		click(classes.findViewById(R.id.list_clazz), 0);
		await(() -> rows().size() == 1);
		main.findViewById(R.id.ll_condition_0).performClick();
		click(popup().findViewById(R.id.list_grade), 0);// 全部
		await(() -> rows().size() == 10);

		main.findViewById(R.id.ll_condition_3).performClick();// 日期：11-01 到 11-10
		View dates = popup();
		dates.findViewById(R.id.tv_start_time).performClick();
		assertEquals("TechSocialHistory", nextStarted(main).getStringExtra("flag"));
		TechSocialHistory.instence.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("datetime", "2017-11-01"));
		dates.findViewById(R.id.tv_end_time).performClick();
		nextStarted(main);
		TechSocialHistory.instence.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("datetime", "2017-11-10"));
		dates.findViewById(R.id.tv_ok).performClick();
		await(() -> rows().size() == 6);
		assertFalse(String.join("", rows()).contains("参观自然博物馆"));
	}

	@Test
	public void createsAnOrderThatIsListed() throws Exception {
		signIn();
		chooseThisYear();
		main.findViewById(R.id.tv_add).performClick();
		CreateActivty create = open(nextStarted(main));
		chooseTheme(create);
		((EditText) create.findViewById(R.id.et_title)).setText("社区植树");
		pickDate(create, R.id.et_time, 1509854400000L);
		pickDate(create, R.id.et_end_time, 1509865200000L);
		((EditText) create.findViewById(R.id.et_groud)).setText("幸福社区");
		create.findViewById(R.id.et_region).performClick();
		click(popup().findViewById(R.id.lv_air), 6);// 海淀区
		View grid = addStudentButton(create);
		grid.performClick();// 学生：李小红本学年已做过公益劳动，不能选；选张小明
		View students = popup();
		await(() -> ((AdapterView<?>) students.findViewById(R.id.gv_img)).getCount() == 2);
		View gv = students.findViewById(R.id.gv_img);
		await(() -> cell(gv, "李小红").findViewById(R.id.tv_has_et_id).getVisibility() == View.VISIBLE);
		cell(gv, "李小红").findViewById(R.id.iv_item_img).performClick();
		cell(gv, "张小明").findViewById(R.id.iv_item_img).performClick();
		students.findViewById(R.id.bt_ok).performClick();
		assertTrue(texts(create.findViewById(R.id.tv_select_student)).contains("学生(1)"));
		create.findViewById(R.id.et_introduce).performClick();
		Intent request = nextStarted(create);
		InputActivity input = open(request);
		((EditText) input.findViewById(R.id.input_advice)).setText("种下十棵树");
		input.findViewById(R.id.tv_ok).performClick();
		shadowOf(create).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());

		create.findViewById(R.id.tv_make_appointment).performClick();
		await(create::isFinishing);
		assertTrue(create.isFinishing());
		await(() -> String.join("", rows()).contains("社区植树"));
		JSONObject order = api("Order.detailSociety", "o_id", "4");
		assertEquals("社区植树", order.optString("o_title"));
		assertEquals("21", order.optString("et_id"));
		assertEquals("110108", order.optString("o_region"));
		assertEquals("种下十棵树", order.optString("o_summary"));
		assertEquals("1509854400-1509865200", order.optString("o_start_time") + "-" + order.optString("o_end_time"));
		assertEquals("[1]", order.getJSONObject("students").names().toString().replace("\"", ""));
	}

	@Test
	public void createRefusesAnIncompleteOrderAndSendsNothing() throws Exception {
		signIn();
		main.findViewById(R.id.tv_add).performClick();
		CreateActivty create = open(nextStarted(main));
		View send = create.findViewById(R.id.tv_make_appointment);
		send.performClick();
		assertEquals("请选择分类", toast());
		chooseTheme(create);
		send.performClick();
		assertEquals("请填写主题", toast());
		((EditText) create.findViewById(R.id.et_title)).setText("树");
		send.performClick();
		assertEquals("主题不少于两个字", toast());
		((EditText) create.findViewById(R.id.et_title)).setText("社区植树");
		send.performClick();
		assertEquals("请选择开始日期", toast());
		pickDate(create, R.id.et_time, 1509854400000L);
		send.performClick();
		assertEquals("请填写场地", toast());
		((EditText) create.findViewById(R.id.et_groud)).setText("幸福社区");
		send.performClick();
		assertEquals("请选择区域", toast());
		create.findViewById(R.id.et_region).performClick();
		click(popup().findViewById(R.id.lv_air), 0);// “全部”不是区域
		send.performClick();
		assertEquals("请选择区域", toast());
		create.findViewById(R.id.et_region).performClick();
		click(popup().findViewById(R.id.lv_air), 6);
		send.performClick();
		assertEquals("请添加学生", toast());
		assertFalse(create.isFinishing());
		assertEquals("404", api("Order.detailSociety", "o_id", "4").optString("errCode"));// 没有建出第 4 个活动
	}

	@Test
	public void opensChangesAndRemovesAnOrder() throws Exception {
		signIn();
		chooseThisYear();
		CreateActivty order = openRow(0);
		await(() -> texts(order.getWindow().getDecorView()).contains("自然博物馆"));
		String shown = texts(order.getWindow().getDecorView());
		assertTrue(shown, shown.contains("参观博物馆") && shown.contains("了解自然历史") && shown.contains("学生(2)"));
		((EditText) order.findViewById(R.id.et_title)).setText("秋游自然博物馆");
		order.findViewById(R.id.et_region).performClick();// 数据里的区县不在北京的列表里，重选
		click(popup().findViewById(R.id.lv_air), 6);
		order.findViewById(R.id.tv_make_appointment).performClick();
		await(order::isFinishing);
		await(() -> rows().get(0).contains("秋游自然博物馆"));
		assertEquals("110108", api("Order.detailSociety", "o_id", "1").optString("o_region"));

		CreateActivty again = openRow(0);
		await(() -> again.findViewById(R.id.tv_remove).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.tv_remove).performClick();
		popup().findViewById(R.id.btsure).performClick();
		await(again::isFinishing);
		assertEquals("删除成功", toast());
		await(() -> rows().isEmpty());
		assertEquals("404", api("Order.detailSociety", "o_id", "1").optString("errCode"));
	}

	@Test
	public void seesAStudentsResultAndEvaluatesIt() throws Exception {
		signIn();
		chooseThisYear();
		CreateActivty order = openRow(0);
		await(() -> texts(order.findViewById(R.id.tv_select_student)).contains("学生(2)"));
		View grid = order.findViewById(R.id.gv_img);
		cell(grid, "李小红").findViewById(R.id.iv_item_img).performClick();// 已评价的：自评、评语、审核结果
		View result = popup();
		await(() -> texts(result).contains("收获很多"));
		assertTrue(texts(result).contains("审核通过"));
		assertEquals(4, ((RatingBar) result.findViewById(R.id.rb_techer_star)).getRating(), 0);
		assertEquals(5, ((RatingBar) result.findViewById(R.id.rb_student_star)).getRating(), 0);

		cell(grid, "张小明").findViewById(R.id.iv_item_img).performClick();// 评价张小明：3 星
		View evaluate = popup();
		await(() -> texts(evaluate).contains("张小明"));
		((RatingBar) evaluate.findViewById(R.id.rb_techer_star)).setRating(3);
		outsideLists(evaluate, R.id.tv_ok).performClick();
		PopupWindow window = latestPopup();
		await(() -> !window.isShowing());
		JSONObject od = api("OrderDetail.teacherDetailSociety", "od_id", "1");
		assertEquals("3", od.optString("od_scores"));
		assertEquals("10", od.optString("od_complete_status"));
	}

	@Test
	public void seesPastYearsOrders() throws Exception {
		signIn();
		TechSocialHistory2WangNian past = open(new Intent(main, TechSocialHistory2WangNian.class));
		past.findViewById(R.id.ll_condition_more).performClick();// 更多：状态、课程类型都列在它自己的表里
		View more = popup();
		more.findViewById(R.id.zt).performClick();
		await(() -> texts(more.findViewById(R.id.list_more)).equals("全部\n已结束\n未结束"));
		more.findViewById(R.id.kclx).performClick();
		await(() -> texts(more.findViewById(R.id.list_more)).equals("全部\n自主\n团体"));
		past.findViewById(R.id.ll_condition_more).performClick();
		past.findViewById(R.id.ll_condition_3).performClick();// 学年
		View years = popup();
		await(() -> texts(years.findViewById(R.id.list_more)).contains("学年"));
		await(() -> ((AdapterView<?>) years.findViewById(R.id.list_more)).getCount() > 0);
		click(years.findViewById(R.id.list_more), 0);
		await(() -> rows(past).size() == 1);
		assertTrue(rows(past).get(0).contains("参观科技馆"));
		ListView pastList = past.findViewById(R.id.xListView);
		click(pastList, pastList.getHeaderViewsCount());
		CreateActivty order = open(nextStarted(past));
		await(() -> texts(order.getWindow().getDecorView()).contains("往年的活动"));
		assertEquals(View.GONE, order.findViewById(R.id.tv_remove).getVisibility());
	}

	@Test
	public void seesAClassesOrders() throws Exception {
		signIn();
		StudentActList list = open(new Intent(main, StudentActList.class));
		await(() -> rows(list).size() == 2);
		assertEquals(List.of("张小明(student1)\n参观自然博物馆", "李小红(student2)\n参观自然博物馆\n社区清洁日"), rows(list));
		list.findViewById(R.id.ll_condition_3).performClick();// 按姓名
		((EditText) popup().findViewById(R.id.et_keyworlds)).setText("李");
		popup().findViewById(R.id.tv_ok).performClick();
		await(() -> rows(list).size() == 1);
		ListView rows = list.findViewById(R.id.xListView);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.ll_s2).performClick();
		Intent opened = nextStarted(list);
		assertEquals(CreateActivty.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("o_id"));
		assertEquals("3", opened.getStringExtra("od_id"));
		list.findViewById(R.id.ll_condition_1).performClick();// 状态：已结束，只留已评价的记录
		popup().findViewById(R.id.ll_2).performClick();
		await(() -> rows(list).equals(List.of("李小红(student2)\n参观自然博物馆")));
	}

	@Test
	public void aStudentWithoutRecordsKeepsNoneOfTheReusedRow() throws Exception {
		signIn();
		api("OrderDetail.removeSociety", "od_id", "1");// 张小明本学年唯一的记录
		StudentActList list = open(new Intent(main, StudentActList.class));
		await(() -> rows(list).size() == 2);
		ListView rows = list.findViewById(R.id.xListView);
		View reused = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);// 李小红的两条
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), reused, rows);// 列表拿它来显示张小明
		assertEquals("张小明(student1)", texts(row));
		assertFalse(row.findViewById(R.id.ll_s1).isEnabled());
	}

	@Test
	public void classStatisticsListEveryGradesClasses() throws Exception {
		signIn();
		((android.view.ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		await(() -> main.findViewById(R.id.tea_newK) != null);
		main.findViewById(R.id.tea_newK).performClick();
		TechsActivity techs = open(nextStarted(main));
		ListView classes = techs.findViewById(R.id.content);
		waitFor(() -> shown(classes, R.id.ban).size() == 3);
		List<String> labels = shown(classes, R.id.ban);
		labels.sort(null);// 各年级的回复先后不定
		assertEquals(List.of("7年级1班", "7年级2班", "8年级1班"), labels);
		click(classes, classes.getHeaderViewsCount());// 点班级这一行
		assertFalse(techs.isFinishing());
	}

	@Test
	public void moreTabShowsTheProfileAndOpensFeedback() throws Exception {
		signIn();
		((android.view.ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		await(() -> main.findViewById(R.id.username) != null);
		assertEquals("王老师", texts(main.findViewById(R.id.username)));
		assertTrue(texts(main.findViewById(R.id.tv_accout)).matches("teacher1\\W+第一中学"));
		main.findViewById(R.id.rel_feedback).performClick();
		assertEquals(FeedlistActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	// ---- 界面上的步骤 ----

	/** 等到条件成立（最多 10 秒），不成立即失败 */
	private static void await(Condition condition) {
		waitFor(condition);
		assertTrue(condition.holds());
	}

	/** Guide → SocailLogin，以 teacher1 登录，进 SocailMain */
	private void signIn() throws Exception {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		guide.findViewById(R.id.rl_theam_1).performClick();
		SocailLogin login = open(nextStarted(guide));
		((EditText) login.findViewById(R.id.edit_login_username)).setText("teacher1");
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		main = open(nextStarted(login));
		await(() -> main.findViewById(R.id.xListView) != null);
	}

	/** 学年筛选选本学年（列表默认 2015 年） */
	private void chooseThisYear() {
		main.findViewById(R.id.ll_condition_4).performClick();
		View years = popup();
		await(() -> ((AdapterView<?>) years.findViewById(R.id.lv_content)).getCount() > 0);
		click(years.findViewById(R.id.lv_content), 0);
		await(() -> !rows().isEmpty());
	}

	/** SelectTheam 里选“劳动实践”下的“社区服务”，把它的结果交回 */
	private static void chooseTheme(CreateActivty create) throws Exception {
		create.findViewById(R.id.et_theam_content).performClick();
		Intent request = nextStarted(create);
		SelectTheam theam = open(request);
		View categories = theam.findViewById(R.id.lv_theam_category);
		await(() -> ((AdapterView<?>) categories).getCount() == 2);
		click(categories, 1);
		await(() -> texts(theam.findViewById(R.id.lv_theam)).contains("社区服务"));
		click(theam.findViewById(R.id.lv_theam), 0);
		shadowOf(create).receiveResult(request, Activity.RESULT_OK, shadowOf(theam).getResultIntent());
	}

	/** 点日期框打开 CaldroidActivity，交回它选出的时间（毫秒） */
	private static void pickDate(CreateActivty create, int field, long millis) {
		create.findViewById(field).performClick();
		Intent request = nextStarted(create);
		assertEquals(CaldroidActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("datetime", "" + millis));
	}

	private static View addStudentButton(CreateActivty create) {
		AdapterView<ListAdapter> grid = create.findViewById(R.id.gv_img);
		ListAdapter adapter = grid.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, grid).findViewById(R.id.add_image);
	}

	/** 列表第 position 条（不算表头）打开的活动详情 */
	private CreateActivty openRow(int position) throws Exception {
		ListView list = main.findViewById(R.id.xListView);
		click(list, list.getHeaderViewsCount() + position);
		return open(nextStarted(main));
	}

	/** 格子里显示给定姓名的那一格 */
	private static View cell(View grid, String name) {
		AdapterView<ListAdapter> g = (AdapterView<ListAdapter>) grid;
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View cell = g.getAdapter().getView(i, null, g);
			if (texts(cell).contains(name)) {
				return cell;
			}
		}
		throw new AssertionError(name + " not in the grid");
	}

	/** 不在列表、网格条目里的那个视图（条目的布局里也有同名的） */
	private static View outsideLists(View root, int id) {
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof android.view.ViewGroup && !(root instanceof AdapterView)) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = outsideLists(((android.view.ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(View list, int position) {
		AdapterView<?> view = (AdapterView<?>) list;
		view.performItemClick(null, position, view.getItemIdAtPosition(position));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View popup() {
		return latestPopup().getContentView();
	}

	private List<String> rows() {
		return rows(main);
	}

	/** 列表各条（不算表头表尾）显示的文字 */
	private static List<String> rows(Activity screen) {
		ListView list = screen.findViewById(R.id.xListView);
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** 列表各条（不算表头表尾）里 id 那个视图显示的文字 */
	private static List<String> shown(ListView list, int id) {
		List<String> shown = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			shown.add(texts(adapter.getView(i, null, list).findViewById(id)));
		}
		return shown;
	}

	// ---- 直接问替身服务器（备数据、核对结果），用登录后的 skey ----

	private static JSONObject api(String method, String... args) throws Exception {
		StringBuilder body = new StringBuilder("method=" + method + "&skey=" + Appl.getAppIns().getSkey());
		for (int i = 0; i < args.length; i += 2) {
			body.append("&args[").append(args[i]).append("]=").append(URLEncoder.encode(args[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Api").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** 建一个有学生 student3 的活动，evaluated 时他的记录已评价 */
	private static void seed(String title, long start, boolean evaluated) throws Exception {
		String oId = api("Order.insertSociety", "o_title", title, "o_start_time", "" + start, "o_address", "学校",
				"et_id", "11", "et_pid", "1", "students", "3").getString("o_id");
		if (evaluated) {
			String odId = api("Order.detailSociety", "o_id", oId).getJSONObject("students").getJSONObject("3")
					.getString("od_id");
			api("OrderDetail.evaluationSociety", "od_id", odId, "complete_status", "1", "od_scores", "5");
		}
	}
}
