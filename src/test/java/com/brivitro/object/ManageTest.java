package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivitro.object.activity.CategoryActivity;
import com.brivitro.object.activity.ClassDetailsActivity;
import com.brivitro.object.activity.MSpecifyTech;
import com.brivitro.object.activity.SocialTecherStat;
import com.brivitro.object.activity.TechZizhuActivity;
import com.brivitro.tech.fragment.StuSocialMainByT;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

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
		ListView kids = rows(classes).get(0).findViewById(R.id.lv_content);
		waitFor(() -> kids.getAdapter() != null);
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

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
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
