package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stub.Api.*;

/**
 * 统计：全部从数据算出（学校、班级、学生、活动和实践记录）。SocietyStat.* 为本学年，OrderLog.* 为 args[od_year] 那一学年。
 * 区县的一组数（block）：schoolTotal、hasSchoolTotal、studentTotal、choosedTotal、orderDetailTotal(1/2)、
 * orderDetailPassTotal(1/2)、orderTotal2、studentTotal(1/2)、studentTotals。
 */
final class StatApi {
	private final Store db;

	StatApi(Api api) {
		db = api.db;
		api.on("SocietyStat.county", r -> block(region(r), year(r, false), r.arg("grade")));
		api.on("OrderLog.county", r -> block(region(r), year(r, true), r.arg("grade")));
		api.on("SocietyStat.total", r -> allRegions(year(r, false), r.arg("grade")));
		api.on("OrderLog.total", r -> allRegions(year(r, true), r.arg("grade")));
		api.on("SocietyStat.school", r -> schools(r, year(r, false)));
		api.on("OrderLog.school", r -> schools(r, year(r, true)));
		api.on("SocietyStat.schoolManagerStat", r -> classStats(r, year(r, false), false));
		api.on("OrderLog.schoolManagerStat", r -> classStats(r, year(r, true), false));
		api.on("SocietyStat.teacherStat", r -> classStats(r, year(r, false), true));
		api.on("OrderLog.teacherStat", r -> {
			JsonObject flat = classStats(r, year(r, true), true);
			JsonObject nested = new JsonObject();
			for (String k : flat.keySet()) {
				String et = Store.str(flat.getAsJsonObject(k), "et_id");
				if (!nested.has(et)) {
					nested.add(et, new JsonObject());
				}
				nested.getAsJsonObject(et).add(k, flat.get(k));
			}
			return nested;
		});
		api.on("SocietyStat.teacherStatDetail", r -> studentsOfClass(r, year(r, false), false));
		api.on("OrderLog.teacherStatDetail", r -> studentsOfClass(r, year(r, true), true));
		api.on("OrderLog.schoolStudentStat", r -> studentsOfClass(r, year(r, true), false));
		api.onManager("statistics_log_toapp", r -> obj("content", classhourStats()));
	}

	/**
	 * 课时的统计（TongJiRBActivity）：课程数、有任务单的课程数，自主选课和送课到校（type 送课到校、3、4）的课时数、
	 * 可接待人次（max）和预约人次（名单），预约人数、签到人次、任务单数和机构评价过的报名数
	 */
	private JsonObject classhourStats() {
		Set<String> courses = new HashSet<>(), taskCourses = new HashSet<>(), students = new HashSet<>();
		long[] self = new long[3], send = new long[3];
		int signs = 0;
		for (JsonObject h : db.rows("classhour")) {
			String type = Store.str(h, "type"), course = Store.str(h, "courseId");
			long[] n = type.equals("送课到校") || type.equals("3") || type.equals("4") ? send : self;
			List<JsonObject> roster = db.where("classhour_student", "hourId", Store.str(h, "hourId"));
			n[0]++;
			n[1] += Store.num(h, "max");
			n[2] += roster.size();
			courses.add(course);
			if (!db.where("classhour_content", "class_hour_id", Store.str(h, "hourId")).isEmpty()) {
				taskCourses.add(course);
			}
			for (JsonObject s : roster) {
				students.add(Store.str(s, "eduId"));
				signs += "1".equals(Store.str(s, "state")) ? 1 : 0;
			}
		}
		int evaluated = filter(db.rows("activity_student"), as -> db.find("classhour", Store.str(as, "ac_id")) != null
				&& !Store.str(as, "as_company_scores").isEmpty()).size();
		return obj("course_num", courses.size(), "send_course_num", taskCourses.size(), "self_reception_num", self[0],
				"self_reception_man_time", self[1], "send_reception_num", send[0], "send_reception_man_time", send[1],
				"total_reception_man_times", self[1] + send[1], "rder_total_man_times", self[2] + send[2],
				"order_total_num", students.size(), "self_order_man_time", self[2], "send_order_man_time", send[2],
				"sign_total_num", signs, "task_total_num", db.rows("classhour_content").size(), "evaluate_total_num", evaluated);
	}

	private String year(Req r, boolean log) {
		return log && r.has("od_year") ? r.arg("od_year") : SocialApi.currentYear(db, r.me);
	}

	/** 所看的区县：args[a_sort] 为区县的 sort 或 code，没有时为账号的 a_region */
	private JsonObject region(Req r) {
		String key = r.has("a_sort") ? r.arg("a_sort") : r.my("a_region");
		for (JsonObject g : db.rows("region")) {
			if (Store.str(g, "sort").equals(key) || Store.str(g, "code").equals(key)) {
				return g;
			}
		}
		JsonObject g = db.first("region", "code", r.my("a_region"));
		return g == null ? obj("code", r.my("a_region"), "region", "", "sort", "") : g;
	}

	private JsonArray allRegions(String year, String grade) {
		JsonArray arr = new JsonArray();
		db.rows("region").forEach(g -> arr.add(block(g, year, grade)));
		return arr;
	}

	private JsonObject block(JsonObject region, String year, String grade) {
		List<JsonObject> schools = db.where("school", "a_region", Store.str(region, "code"));
		JsonObject b = obj("region", Store.str(region, "region"), "code", Store.str(region, "code"), "sort", Store.str(region, "sort"));
		Counts c = new Counts();
		int hasSchool = 0;
		for (JsonObject s : schools) {
			Counts one = count(filter(students(s), a -> grade.isEmpty() || Store.str(a, "c_grade").equals(grade)), year);
			c.add(one);
			if (one.details > 0) {
				hasSchool++;
			}
		}
		put(b, "schoolTotal", schools.size());
		put(b, "hasSchoolTotal", hasSchool);
		c.into(b);
		return b;
	}

	private List<JsonObject> students(JsonObject school) {
		return filter(db.rows("auth"), a -> Store.str(a, "a_type").equals("1") && Store.str(a, "s_id").equals(Store.str(school, "s_id")));
	}

	/** 一群学生在某学年的数 */
	private final class Counts {
		int students, choosed, details, details1, details2, pass1, pass2, students1, students2, totals;
		Set<String> orders2 = new HashSet<>();

		void add(Counts o) {
			students += o.students;
			choosed += o.choosed;
			details += o.details;
			details1 += o.details1;
			details2 += o.details2;
			pass1 += o.pass1;
			pass2 += o.pass2;
			students1 += o.students1;
			students2 += o.students2;
			totals += o.totals;
			orders2.addAll(o.orders2);
		}

		void into(JsonObject b) {
			put(b, "studentTotal", String.valueOf(students));
			put(b, "choosedTotal", String.valueOf(choosed));
			put(b, "studentTotals", String.valueOf(totals));
			put(b, "orderDetailTotal", String.valueOf(details));
			put(b, "orderDetailTotal1", String.valueOf(details1));
			put(b, "orderDetailTotal2", String.valueOf(details2));
			put(b, "orderDetailPassTotal1", String.valueOf(pass1));
			put(b, "orderDetailPassTotal2", String.valueOf(pass2));
			put(b, "orderTotal2", String.valueOf(orders2.size()));
			put(b, "studentTotal1", String.valueOf(students1));
			put(b, "studentTotal2", String.valueOf(students2));
		}
	}

	private Counts count(List<JsonObject> students, String year) {
		Counts c = new Counts();
		c.students = students.size();
		for (JsonObject a : students) {
			boolean any = false;
			int t1 = 0, t2 = 0;
			for (JsonObject od : db.where("order_detail", "a_id", Store.str(a, "a_id"))) {
				if (!SocialApi.yearOf(db, od).equals(year)) {
					continue;
				}
				JsonObject o = db.find("order", Store.str(od, "o_id"));
				boolean pass = Store.str(od, "od_complete_status").equals("6");
				any = true;
				c.details++;
				if (Store.str(o, "o_type").equals("1")) {
					t1++;
					c.details1++;
					c.pass1 += pass ? 1 : 0;
				} else {
					t2++;
					c.details2++;
					c.pass2 += pass ? 1 : 0;
					c.orders2.add(Store.str(o, "o_id"));
				}
			}
			c.choosed += any ? 1 : 0;
			// 个人满2次、团体满8次、总次数满10次的学生
			c.students1 += t1 >= 2 ? 1 : 0;
			c.students2 += t2 >= 8 ? 1 : 0;
			c.totals += t1 + t2 >= 10 ? 1 : 0;
		}
		return c;
	}

	/** 区县里各学校的数：{list: [...], total_page}，按关键字、区县筛选（市级账号没给区县时全部学校），按 sort 字段排序 */
	private JsonObject schools(Req r, String year) {
		List<JsonObject> rows = new ArrayList<>();
		JsonObject g = region(r);
		String code = r.has("region") ? r.arg("region") : g.has("r_id") || !r.my("a_type").equals("99") ? Store.str(g, "code") : "";
		for (JsonObject s : db.rows("school")) {
			if ((!code.isEmpty() && !Store.str(s, "a_region").equals(code))
					|| (r.has("keywords") && !Store.str(s, "s_title").contains(r.arg("keywords")))) {
				continue;
			}
			JsonObject b = obj("s_id", Store.str(s, "s_id"), "s_title", Store.str(s, "s_title"), "s_code", Store.str(s, "s_code"));
			count(students(s), year).into(b);
			rows.add(b);
		}
		if (r.has("sort")) {
			rows = sort(rows, r.arg("sort"), !"asc".equalsIgnoreCase(r.arg("sortStatus")) && !"1".equals(r.arg("sortStatus")));
		}
		return obj("list", array(page(rows, r)), "count", rows.size(), "total_page", totalPage(rows.size(), r));
	}

	/** 分类 × 班级的数（按 "et_id_c_id" 为键）：学校全部班级，或 teacher 为真时老师的（args[c_id] 或他任班主任的）班级 */
	private JsonObject classStats(Req r, String year, boolean teacher) {
		String sid = r.has("s_id") ? r.arg("s_id") : r.my("s_id");
		List<JsonObject> classes = filter(db.rows("class"), c -> Store.str(c, "s_id").equals(sid)
				&& (!teacher || (r.has("c_id") ? Store.str(c, "c_id").equals(r.arg("c_id")) : Store.str(c, "a_id").equals(r.my("a_id"))))
				&& (!r.has("c_grade") || Store.str(c, "c_grade").equals(r.arg("c_grade"))));
		List<JsonObject> themes = filter(db.rows("examine_type"), t -> Store.str(t, "et_pid").equals("0"));
		JsonObject answer = new JsonObject();
		for (JsonObject t : themes) {
			for (JsonObject c : classes) {
				List<JsonObject> kids = filter(db.rows("auth"), a -> Store.str(a, "a_type").equals("1")
						&& Store.str(a, "c_id").equals(Store.str(c, "c_id")));
				Set<String> joined = new HashSet<>(), passed = new HashSet<>();
				int type1 = 0, type2 = 0, pass1 = 0, pass2 = 0;
				for (JsonObject a : kids) {
					for (JsonObject od : db.where("order_detail", "a_id", Store.str(a, "a_id"))) {
						JsonObject o = db.find("order", Store.str(od, "o_id"));
						if (!SocialApi.yearOf(db, od).equals(year) || !Store.str(o, "et_pid").equals(Store.str(t, "et_id"))) {
							continue;
						}
						boolean pass = Store.str(od, "od_complete_status").equals("6");
						joined.add(Store.str(a, "a_id"));
						if (pass) {
							passed.add(Store.str(a, "a_id"));
						}
						if (Store.str(o, "o_type").equals("1")) {
							type1++;
							pass1 += pass ? 1 : 0;
						} else {
							type2++;
							pass2 += pass ? 1 : 0;
						}
					}
				}
				answer.add(Store.str(t, "et_id") + "_" + Store.str(c, "c_id"), obj("et_id", Store.str(t, "et_id"),
						"et_title", Store.str(t, "et_title"), "c_id", Store.str(c, "c_id"), "c_title", Store.str(c, "c_title"),
						"c_grade", Store.str(c, "c_grade"), "c_campus", Store.str(c, "c_campus"), "c_code", Store.str(c, "c_id"),
						"c_students", String.valueOf(kids.size()), "c_joins", String.valueOf(joined.size()),
						"c_pass", String.valueOf(passed.size()), "type1", String.valueOf(type1), "type2", String.valueOf(type2),
						"pass1", String.valueOf(pass1), "pass2", String.valueOf(pass2)));
			}
		}
		return answer;
	}

	/** 班级（args[c_id]）学生在某学年、某分类（args[et_id]）的记录：学生连上他的记录（往年的另有 o_complete_status、ol_id），没有记录的 od_id 为 0 */
	private JsonObject studentsOfClass(Req r, String year, boolean log) {
		String cid = r.has("c_id") ? r.arg("c_id") : r.arg("c_code");
		JsonObject answer = new JsonObject();
		for (JsonObject a : filter(db.rows("auth"), a -> Store.str(a, "a_type").equals("1") && Store.str(a, "c_id").equals(cid))) {
			JsonObject v = copy(a, "password");
			SocialApi.addFigures(db, v, year);
			JsonArray orders = new JsonArray();
			for (JsonObject od : db.where("order_detail", "a_id", Store.str(a, "a_id"))) {
				JsonObject o = db.find("order", Store.str(od, "o_id"));
				if (!SocialApi.yearOf(db, od).equals(year) || (r.has("et_id") && !Store.str(o, "et_pid").equals(r.arg("et_id")))) {
					continue;
				}
				JsonObject item = obj("od_id", Store.str(od, "od_id"), "o_id", Store.str(od, "o_id"), "od_title", Store.str(o, "o_title"),
						"o_title", Store.str(o, "o_title"), "od_complete_status", Store.str(od, "od_complete_status"));
				if (log) {
					item.addProperty("o_complete_status", Store.str(od, "od_complete_status"));
					item.addProperty("ol_id", Store.str(od, "od_id"));
				}
				orders.add(item);
				for (String k : item.keySet()) {
					v.add(k, item.get(k));
				}
			}
			if (orders.size() == 0) {
				v.addProperty("od_id", "0");
				v.addProperty("ol_id", "0");
			}
			v.add("order", orders);
			v.addProperty("od_total", String.valueOf(orders.size()));
			answer.add(Store.str(a, "a_id"), v);
		}
		return answer;
	}
}
