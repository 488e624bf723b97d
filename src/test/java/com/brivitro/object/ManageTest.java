package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivitro.object.activity.CategoryActivity;
import com.brivitro.object.activity.CityDuChaActivity;
import com.brivitro.object.activity.CityHomeActivity;
import com.brivitro.object.activity.StaitcActivity;
import com.brivitro.object.activity.ClassDetailsActivity;
import com.brivitro.object.activity.MSpecifyTech;
import com.brivitro.object.activity.SocialTecherStat;
import com.brivitro.object.activity.TechZizhuActivity;
import com.brivitro.tech.fragment.ControlSocialMain;
import com.brivitro.tech.fragment.StuSocialMainByT;
import com.brivitro.tech.fragment.StudentActList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** School, district and city management against the server stand-in; counts are checked against the data file. */
public class ManageTest extends AppTest {

	// ---- school manager ----

	@Test
	public void schoolManagerChoosesCategoriesPerGradeAndSavesThem() throws Exception {
		Activity home = signIn(true, "manager12");
		assertEquals(CategoryActivity.class, home.getClass());
		Activity choose = go(home, home.findViewById(R.id.rel_1));
		GridView grid = choose.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && checked(grid, 0));
		// 7年级: the school's 1,2 are chosen; both are used by this year's activities, so they stay
		assertTrue(checked(grid, 1) && !checked(grid, 2));
		item(grid, 0).findViewById(R.id.image).performClick();
		assertEquals(choose.getString(R.string.transt_theam), toast());
		item(grid, 2).findViewById(R.id.image).performClick();
		choose.findViewById(R.id.submit).performClick();
		Activity again = open(nextStarted(choose));
		choose = go(again, again.findViewById(R.id.rel_1));
		GridView saved = choose.findViewById(R.id.gridview);
		waitFor(() -> saved.getAdapter() != null && checked(saved, 2));
		assertTrue(checked(saved, 0) && checked(saved, 2));
		// 8年级 kept its own choice (1 only) and nothing is in use there: it can be taken off
		RadioGroup grades = choose.findViewById(R.id.rg_grade_switch);
		((RadioButton) grades.getChildAt(1)).setChecked(true);
		waitFor(() -> !checked(saved, 1) && checked(saved, 0));
		assertTrue(checked(saved, 0) && !checked(saved, 1) && !checked(saved, 2));
		item(saved, 0).findViewById(R.id.image).performClick();
		assertTrue(!checked(saved, 0));
	}

	@Test
	public void schoolManagerSeesThisYearPerCategoryClassAndTeacherDownToOneClass() throws Exception {
		Activity home = signIn(true, "manager12");
		Activity stat = go(home, home.findViewById(R.id.rel_3));
		View row = classRow(stat, "1", "本部7年级1班");
		// 团体 (o_type 2) and 自主 (o_type 1) records of this class's students in category 1 this year
		assertEquals(texts(row), String.join("\n", "本部7年级1班", n(students("1")), n(details("2017", "1", "2", "1", false)),
				n(details("2017", "1", "2", "1", true)), n(details("2017", "1", "1", "1", false)), n(details("2017", "1", "1", "1", true))));

		Activity teacher = go(stat, row.findViewById(R.id.tv_count));
		assertEquals(SocialTecherStat.class, teacher.getClass());
		ListView list = teacher.findViewById(R.id.xlistview);
		waitFor(() -> rows(list).size() > 0);
		View inner = firstRow(rows(list).get(0).findViewById(R.id.lv_content));
		Activity details = go(teacher, inner.findViewById(R.id.tv_join));
		assertEquals(ClassDetailsActivity.class, details.getClass());
		TextView joined = details.findViewById(R.id.tv_join_yes);
		waitFor(() -> joined.getText().length() > 0);
		String et = ((ClassDetailsActivity) details).getIntent().getStringExtra("et_id");
		long in = count("auth", a -> "1".equals(s(a, "c_id")) && "1".equals(s(a, "a_type"))
				&& count("order_detail", od -> s(od, "a_id").equals(s(a, "a_id")) && "2017".equals(s(od, "od_year"))
						&& et.equals(s(order(s(od, "o_id")), "et_pid"))) > 0);
		assertEquals("已参加 (" + in + ")", joined.getText().toString());
		assertEquals("未参加 (" + (students("1") - in) + ")", ((TextView) details.findViewById(R.id.tv_join_no)).getText().toString());
	}

	@Test
	public void schoolManagerSeesPastYearsPerClassAndOneStudentsPractice() throws Exception {
		Activity home = signIn(true, "manager12");
		Activity stat = go(home, home.findViewById(R.id.rel_11));
		View row = classRow(stat, "1", "本部7年级1班");
		assertEquals(n(details("2016", "1", "2", "1", false)), text(row, R.id.tv_tuanti));
		assertEquals(n(details("2016", "1", "2", "1", true)), text(row, R.id.tv_tuanti_pass));

		stat = go(home, home.findViewById(R.id.rel_3));
		Activity zizhu = go(stat, classRow(stat, "2", "本部7年级1班").findViewById(R.id.tv_class));
		assertEquals(TechZizhuActivity.class, zizhu.getClass());
		ListView classes = zizhu.findViewById(R.id.content);
		waitFor(() -> rows(classes).size() > 0);
		classes.performItemClick(rows(classes).get(0), classes.getHeaderViewsCount(), 0);
		assertFalse(zizhu.isFinishing());
		ListView kids = rows(classes).get(0).findViewById(R.id.lv_content);
		waitFor(() -> kids.getAdapter() != null);
		assertEquals(students("1"), rows(kids).size()); // the class's students, not its teacher
		int at = 0;
		while (!text(item(kids, at), R.id.tv_realname).equals("李小红")) {
			at++;
		}
		View student = item(kids, at);
		// 李小红 (a_id 2): this year's own (自主) records and scores, from the data
		assertEquals(n(count("order_detail", od -> "2".equals(s(od, "a_id")) && "2017".equals(s(od, "od_year"))
				&& "1".equals(s(order(s(od, "o_id")), "o_type")))), text(student, R.id.tv_societys_times1));
		kids.performItemClick(student, at, 0);
		Activity practice = open(nextStarted(zizhu));
		assertEquals(StuSocialMainByT.class, practice.getClass());
		assertEquals("2", practice.getIntent().getStringExtra("stu_id"));
		waitFor(() -> texts(practice.getWindow().getDecorView()).contains("社区清洁日"));
		assertTrue(texts(practice.getWindow().getDecorView()).contains("社区清洁日"));
	}

	@Test
	public void schoolManagerPicksAGradeOfThePastYearAndTheTableNarrows() throws Exception {
		Activity home = signIn(true, "manager12");
		Activity stat = go(home, home.findViewById(R.id.rel_11));
		classRow(stat, "1", "本部8年级1班");
		ListView table = stat.findViewById(R.id.xlistview);
		assertTrue(texts(table).contains("本部7年级1班"));
		stat.findViewById(R.id.ll_condition_2).performClick();
		ListView grades = popup().getContentView().findViewById(R.id.list_more);
		waitFor(() -> grades.getChildCount() == 2);
		assertEquals("7年级\n8年级", texts(grades));
		grades.performItemClick(grades.getChildAt(1), 1, 1);
		waitFor(() -> !texts(table).contains("本部7年级1班"));
		assertTrue(texts(table).contains("本部8年级1班"));
		assertFalse(texts(table).contains("本部7年级1班"));
	}

	@Test
	public void schoolManagerSeesTeachersAndTheirClassesPerCategory() throws Exception {
		Activity home = signIn(true, "manager12");
		Activity cats = go(home, home.findViewById(R.id.rel_2));
		GridView grid = cats.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(item(grid, 0), 0, 0);
		Activity tech = open(nextStarted(cats));
		assertEquals(MSpecifyTech.class, tech.getClass());
		ListView list = tech.findViewById(R.id.xlistview);
		waitFor(() -> rows(list).size() > 1);
		View teacher = rows(list).get(0);
		assertEquals("王老师", text(teacher, R.id.tv_tech_name));
		// the classes of the 7th grade that teacher 11 is given for category 1, and the "add" cell
		long given = count("school_examine_type", t -> "1".equals(s(t, "et_id")) && "11".equals(s(t, "a_id"))
				&& "7".equals(s(row("class", "c_id", s(t, "c_id")), "c_grade")));
		AdapterView<?> classes = teacher.findViewById(R.id.lazygridview);
		assertEquals(given + 1, classes.getAdapter().getCount());
	}

	// ---- city and district ----

	@Test
	public void cityManagerSeesCountsPerDistrictAndPerSchool() throws Exception {
		Activity home = signIn(true, "admin99");
		assertEquals(CityHomeActivity.class, home.getClass());
		Activity city = go(home, home.findViewById(R.id.rel_3));
		GridView districts = city.findViewById(R.id.mgv_quxian);
		waitFor(() -> districts.getAdapter() != null);
		assertEquals(count("region", g -> true) + 1, districts.getAdapter().getCount());
		assertEquals("东城区", texts(item(districts, 1)));
		districts.performItemClick(item(districts, 1), 1, 1);
		Activity district = open(nextStarted(city));
		TextView schools = district.findViewById(R.id.tv_sch_num);
		waitFor(() -> schools.getText().length() > 0);
		assertEquals("学校总数:" + count("school", sc -> "110101".equals(s(sc, "a_region"))), schools.getText().toString());
		assertEquals("学生总数:" + pupils("110101", "1"), text(district.findViewById(R.id.tv_student_total), 0));
		assertEquals("活动总人次:" + records("110101", "2017"), text(district.findViewById(R.id.tv_total_person_num), 0));
		assertEquals("个人满2次:" + reaching("110101", "2017", "1", 2), text(district.findViewById(R.id.tv_mine_fill2), 0));
		assertEquals("团体满8次:" + reaching("110101", "2017", "2", 8), text(district.findViewById(R.id.tv_group_fill8), 0));
		assertEquals("总次数满10次:" + reaching("110101", "2017", null, 10), text(district.findViewById(R.id.tv_student_totals), 0));

		Activity perSchool = go(district, district.findViewById(R.id.rlay_sch_num));
		ListView list = perSchool.findViewById(R.id.xListView);
		waitFor(() -> rows(list).size() > 0);
		assertEquals(count("school", sc -> "110101".equals(s(sc, "a_region"))), rows(list).size());
		View first = rows(list).get(0);
		assertEquals("第一中学", text(first, R.id.tv_school_name));
		assertEquals("学生总数:" + pupils("110101", "1") + "　参与学生数:" + joined("1", "2017"), text(first, R.id.tv_line1));
		list.performItemClick(first, 1, 0);
		Activity school = open(nextStarted(perSchool));
		assertEquals(n(students("1")), text(classRow(school, "1", "本部7年级1班"), R.id.tv_count));
	}

	@Test
	public void cityManagerSeesPastYearTotalsOfAllDistricts() throws Exception {
		Activity home = signIn(true, "admin99");
		Activity city = go(home, home.findViewById(R.id.rel_wangniantj));
		GridView districts = city.findViewById(R.id.mgv_quxian);
		waitFor(() -> districts.getAdapter() != null);
		districts.performItemClick(item(districts, 0), 0, 0);
		Activity all = open(nextStarted(city));
		TextView records = all.findViewById(R.id.tv_total_person_num);
		long past = 0, now = 0;
		for (JsonElement g : DATA.getAsJsonArray("region")) {
			past += records(s(g.getAsJsonObject(), "code"), "2016");
			now += records(s(g.getAsJsonObject(), "code"), "2017");
		}
		assertNotEquals(now, past);
		String was = "活动总人次:" + past;
		waitFor(() -> records.getText().toString().equals(was));
		assertEquals(was, records.getText().toString());
	}

	@Test
	public void cityUserFiltersThisYearsPracticeByDistrict() throws Exception {
		Activity home = signIn(true, "admin99");
		Activity now = go(home, home.findViewById(R.id.rel_1));
		ListView list = now.findViewById(R.id.xListView);
		waitFor(() -> rows(list).size() > 0);
		now.findViewById(R.id.ll_condition_6).performClick();
		ListView districts = popup().getContentView().findViewById(R.id.list_school);
		waitFor(() -> rows(districts).size() > 0);
		districts.performItemClick(rows(districts).get(0), 0, 0);
		long orders = count("order", o -> "110101".equals(s(o, "o_region")) && "2017".equals(s(o, "od_year")) && "2".equals(s(o, "o_type")));
		waitFor(() -> rows(list).size() == orders);
		assertEquals(orders, rows(list).size());
	}

	@Test
	public void cityManagerListsTheStudentsOfADistrictChosenInItsDropDown() throws Exception {
		Activity home = signIn(true, "admin99");
		Activity students = go(home, home.findViewById(R.id.rel_zizhu));
		ListView list = students.findViewById(R.id.xListView);
		students.findViewById(R.id.ll_condition_6).performClick();
		ListView districts = popup().getContentView().findViewById(R.id.list_school);
		// the drop-down has room to lay out every district
		waitFor(() -> districts.getChildCount() == count("region", g -> true));
		assertEquals(count("region", g -> true), districts.getChildCount());
		districts.performItemClick(districts.getChildAt(0), 0, 0);
		long pupils = count("auth", a -> "1".equals(s(a, "a_type")) && "110101".equals(s(a, "a_region")));
		waitFor(() -> rows(list).size() == pupils);
		assertEquals(pupils, rows(list).size());
	}

	@Test
	public void cityManagerSearchesASchoolByName() throws Exception {
		Activity home = signIn(true, "city21");
		Activity district = go(home, home.findViewById(R.id.rel_3));
		Activity perSchool = go(district, district.findViewById(R.id.rlay_sch_num));
		Activity search = go(perSchool, perSchool.findViewById(R.id.iv_find));
		EditText box = search.findViewById(R.id.et_search);
		ListView found = search.findViewById(R.id.xListView);
		View empty = search.findViewById(R.id.tv_nodate);
		box.setText("第一");
		search.findViewById(R.id.image_find).performClick();
		waitFor(() -> rows(found).size() > 0);
		assertEquals("第一中学", text(rows(found).get(0), R.id.tv_school_name));
		assertEquals(View.GONE, empty.getVisibility());
		box.setText("没有这所学校");
		search.findViewById(R.id.image_find).performClick();
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, rows(found).size());
		// both searches are kept in the history shown while typing
		box.setText("第");
		ListView history = search.findViewById(R.id.llfl_history);
		waitFor(() -> rows(history).size() == 2);
		assertEquals(2, rows(history).size());
	}

	@Test
	public void cityManagerOpensASchoolsPracticeThisYearAndPastYears() throws Exception {
		Activity home = signIn(true, "city21");
		Activity now = go(home, home.findViewById(R.id.rel_1));
		ListView list = now.findViewById(R.id.xListView);
		waitFor(() -> rows(list).size() > 0);
		now.findViewById(R.id.ll_condition_0).performClick();
		ListView schools = popup().getContentView().findViewById(R.id.list_school);
		waitFor(() -> rows(schools).size() > 0);
		schools.performItemClick(rows(schools).get(0), 1, 0);
		waitFor(() -> rows(list).size() == groupOrders("1", "2017"));
		assertEquals(groupOrders("1", "2017"), rows(list).size());

		Activity past = go(home, home.findViewById(R.id.rel_wangnian));
		ListView old = past.findViewById(R.id.xListView);
		past.findViewById(R.id.ll_condition_3).performClick();
		ListView years = popup().getContentView().findViewById(R.id.list_more);
		waitFor(() -> rows(years).size() > 0);
		assertEquals("2016~2017学年", texts(rows(years).get(0)));
		years.performItemClick(rows(years).get(0), 0, 0);
		waitFor(() -> rows(old).size() > 0);
		assertEquals(count("order", o -> "110101".equals(s(o, "o_region")) && "2016".equals(s(o, "od_year"))), rows(old).size());
		// that year's practice is all evaluated, so none of it is still open
		past.findViewById(R.id.ll_condition_1).performClick();
		popup().getContentView().findViewById(R.id.ll_1).performClick();
		waitFor(() -> rows(old).isEmpty());
		assertEquals(0, rows(old).size());
	}

	@Test
	public void districtHomeTilesTappedBeforeItsDistrictArrivesDoNothing() throws Exception {
		Intent signedIn = signIn(true, "city21").getIntent();
		ActivityController<CityHomeActivity> shown = Robolectric.buildActivity(CityHomeActivity.class, signedIn).create().start().resume();
		Activity home = shown.get();
		for (int id : new int[] { R.id.rel_zizhu, R.id.rel_1, R.id.rel_wangnian }) {
			home.findViewById(id).performClick();
		}
		assertEquals(null, screen(home));
		shown.visible();
		Intent[] next = new Intent[1];
		waitFor(() -> {
			home.findViewById(R.id.rel_zizhu).performClick();
			return (next[0] = screen(home)) != null;
		});
		assertEquals(StudentActList.class.getName(), next[0].getComponent().getClassName());
		assertEquals("110101", next[0].getStringExtra("city"));
	}

	@Test
	public void districtPageScrollsToSignOut() throws Exception {
		Activity home = signIn(true, "city21");
		Activity district = go(home, home.findViewById(R.id.rel_3));
		View exit = district.findViewById(R.id.tv_make_appointment);
		assertTrue(onScreen(exit));
		exit.performClick();
		assertEquals(Guide.class.getName(), nextStarted(district).getComponent().getClassName());
		assertEquals("", Appl.getAppIns().getSkey());
	}

	@Test
	public void districtViewSwitchesYearAndGradeAndCountsANewOrder() throws Exception {
		Activity home = signIn(true, "city21");
		home.findViewById(R.id.rel_3).performClick();
		ActivityController<ControlSocialMain> shown = Robolectric.buildActivity(ControlSocialMain.class, nextStarted(home)).create();
		Activity district = shown.get();
		TextView pupils = district.findViewById(R.id.tv_student_total);
		TextView records = district.findViewById(R.id.tv_total_person_num);
		// the screen's own count and the two that checking the 本学年 tab asks for arrive before a grade is picked,
		// or a late one covers the grade's
		int[] answers = { 0 };
		records.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			public void afterTextChanged(Editable text) {
				answers[0]++;
			}
		});
		shown.start().postCreate(null).resume().visible();
		waitFor(() -> answers[0] == 3);
		assertEquals("活动总人次:" + records("110101", "2017"), records.getText().toString());
		RadioGroup tabs = district.findViewById(R.id.rg_sociamain_time);
		assertEquals("8年级", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		((RadioButton) tabs.getChildAt(2)).setChecked(true);
		String grade8 = "学生总数:" + count("auth", a -> "1".equals(s(a, "a_type")) && "8".equals(s(a, "c_grade")));
		waitFor(() -> pupils.getText().toString().equals(grade8));
		assertEquals(grade8, pupils.getText().toString());

		// an order that teacher1 makes for two students is counted at once
		String skey = JsonParser.parseString(post("Public.checkjsqlogin", "username", "teacher1", "password", "123456", "type", "1"))
				.getAsJsonObject().get("skey").getAsString();
		String made = JsonParser.parseString(post("Order.insertSociety", "skey", skey, "args[o_title]", "植树",
				"args[students]", "1,3", "args[et_pid]", "2", "args[c_grade]", "7")).getAsJsonObject().get("o_id").getAsString();
		try {
			((RadioButton) tabs.getChildAt(0)).setChecked(true);
			String more = "活动总人次:" + (records("110101", "2017") + 2);
			waitFor(() -> records.getText().toString().equals(more));
			assertEquals(more, records.getText().toString());
		} finally {
			post("Order.removeSociety", "skey", skey, "args[o_id]", made);
		}

		Activity past = go(home, home.findViewById(R.id.rel_wangniantj));
		TextView old = past.findViewById(R.id.tv_total_person_num);
		String was = "活动总人次:" + records("110101", "2016");
		waitFor(() -> old.getText().toString().equals(was));
		assertEquals(was, old.getText().toString());
	}

	// ---- statistics (science sign-in) ----

	@Test
	public void statisticsMenuOpensItsEntriesAndSignOutForgetsTheSignIn() throws Exception {
		assertEquals(StaitcActivity.class, signIn(true, "stat4").getClass());
		Activity stat = signIn(false, "admin99");
		assertEquals(StaitcActivity.class, stat.getClass());
		ListView menu = stat.findViewById(R.id.xListView);
		waitFor(() -> rows(menu).size() == 3);
		menu.performItemClick(rows(menu).get(0), 1, 0);
		Intent web = shadowOf(stat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith(System.getProperty(Appl.SERVER) + "/SxczStat/index/key/"));
		menu.performItemClick(rows(menu).get(1), 2, 1);
		assertEquals(SupervisionMainActivity.class.getName(), nextStarted(stat).getComponent().getClassName());
		menu.performItemClick(rows(menu).get(2), 3, 2);
		assertEquals(CityDuChaActivity.class.getName(), nextStarted(stat).getComponent().getClassName());

		stat.findViewById(R.id.tv_exit).performClick();
		assertEquals(Guide.class.getName(), nextStarted(stat).getComponent().getClassName());
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Guide.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	// ---- helpers ----

	/** Signs in from Guide on the social (true) or science side and returns the first screen after the sign-in. */
	static Activity signIn(boolean social, String user) throws Exception {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		guide.findViewById(social ? R.id.rl_theam_1 : R.id.rl_theam_2).performClick();
		Activity login = open(nextStarted(guide));
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		return open(nextStarted(login));
	}

	/** Clicks the view and opens the screen that its activity starts. */
	static <T extends Activity> T go(Activity from, View clicked) throws Exception {
		clicked.performClick();
		return open(nextStarted(from));
	}

	/** SocialManagerStat: the row of a class in a category's block, once the statistics arrived. */
	static View classRow(Activity stat, String et, String title) {
		ListView list = stat.findViewById(R.id.xlistview);
		View[] found = new View[1];
		waitFor(() -> {
			Adapter outer = adapter(list);
			for (int i = 0; outer != null && i < outer.getCount(); i++) {
				if (et.equals(((Map<?, ?>) outer.getItem(i)).get("et_id"))) {
					for (View row : rows(outer.getView(i, null, list).findViewById(R.id.lv_content))) {
						if (text(row, R.id.tv_class).equals(title)) {
							found[0] = row;
						}
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The item views of a list's adapter (headers left out). */
	static List<View> rows(AdapterView<?> list) {
		List<View> views = new ArrayList<>();
		Adapter a = adapter(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			views.add(a.getView(i, null, list));
		}
		return views;
	}

	static View firstRow(AdapterView<?> list) {
		return rows(list).get(0);
	}

	static View item(AdapterView<?> list, int i) {
		return adapter(list).getView(i, null, list);
	}

	static boolean checked(GridView grid, int i) {
		return ((CheckBox) item(grid, i).findViewById(R.id.checkBox)).isChecked();
	}

	/** The text of the row's view with the id, or of the row itself for id 0. */
	static String text(View row, int id) {
		return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Posts a request to the stand-in as the app does and returns the answer. */
	static String post(String method, String... kv) throws Exception {
		StringBuilder body = new StringBuilder("method=" + method);
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(Appl.SERVER) + "/Api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String n(long v) {
		return String.valueOf(v);
	}

	// ---- the data file ----

	static final JsonObject DATA = load();

	private static JsonObject load() {
		try (FileReader in = new FileReader("stubs/server/data.json")) {
			return JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static long count(String table, Predicate<JsonObject> keep) {
		long n = 0;
		for (JsonElement e : DATA.getAsJsonArray(table)) {
			n += keep.test(e.getAsJsonObject()) ? 1 : 0;
		}
		return n;
	}

	static JsonObject row(String table, String field, String value) {
		for (JsonElement e : DATA.getAsJsonArray(table)) {
			if (value.equals(s(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject order(String id) {
		return row("order", "o_id", id);
	}

	static String s(JsonObject o, String field) {
		return o == null || !o.has(field) ? "" : o.get(field).getAsString();
	}

	/** Students (a_type 1) of the schools of a district, or of one school. */
	static long pupils(String region, String sid) {
		return count("auth", a -> "1".equals(s(a, "a_type")) && region.equals(s(row("school", "s_id", s(a, "s_id")), "a_region"))
				&& (sid == null || sid.equals(s(a, "s_id"))));
	}

	/** A year's records of the students of a district's schools. */
	static long records(String region, String year) {
		return count("order_detail", od -> year.equals(s(od, "od_year"))
				&& region.equals(s(row("school", "s_id", s(row("auth", "a_id", s(od, "a_id")), "s_id")), "a_region")));
	}

	/** Students of a school with a record in the year. */
	static long joined(String sid, String year) {
		return count("auth", a -> sid.equals(s(a, "s_id")) && "1".equals(s(a, "a_type"))
				&& count("order_detail", od -> s(od, "a_id").equals(s(a, "a_id")) && year.equals(s(od, "od_year"))) > 0);
	}

	/** Students of a district's schools with at least the given number of records (of an o_type, or of both) in a year. */
	static long reaching(String region, String year, String type, int times) {
		return count("auth", a -> "1".equals(s(a, "a_type")) && region.equals(s(row("school", "s_id", s(a, "s_id")), "a_region"))
				&& count("order_detail", od -> s(od, "a_id").equals(s(a, "a_id")) && year.equals(s(od, "od_year"))
						&& (type == null || type.equals(s(order(s(od, "o_id")), "o_type")))) >= times);
	}

	/** A school's group activities (o_type 2) of a year. */
	static long groupOrders(String sid, String year) {
		return count("order", o -> sid.equals(s(o, "s_id")) && year.equals(s(o, "od_year")) && "2".equals(s(o, "o_type")));
	}

	static long students(String cid) {
		return count("auth", a -> "1".equals(s(a, "a_type")) && cid.equals(s(a, "c_id")));
	}

	/** Records of a year, category (et_pid) and o_type of the students of a class; passed ones (status 6) only if asked. */
	static long details(String year, String et, String type, String cid, boolean passed) {
		return count("order_detail", od -> year.equals(s(od, "od_year")) && et.equals(s(order(s(od, "o_id")), "et_pid"))
				&& type.equals(s(order(s(od, "o_id")), "o_type")) && cid.equals(s(row("auth", "a_id", s(od, "a_id")), "c_id"))
				&& (!passed || "6".equals(s(od, "od_complete_status"))));
	}
}
