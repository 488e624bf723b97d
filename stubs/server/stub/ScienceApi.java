package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.Api.*;

/**
 * 科学活动：活动（表 activity）、学生报名（activity_student）、任务答题（activity_student_answer）、
 * 任课老师（activity_teacher）、广告、收藏、点赞、消息，以及第二个服务器 /api/appmanager/ 的课时（表 classhour，
 * 学生预约在 classhour_student）。
 */
final class ScienceApi {
	private final Store db;

	ScienceApi(Api api) {
		db = api.db;
		api.on("Activity.lists", this::activityLists);
		api.on("Activity.detail", this::activityDetail);
		api.on("Activity.apply", this::apply);
		api.on("Activity.cancel", r -> {
			JsonObject as = enrolment(r.arg("ac_id"), r.has("stu_id") ? r.arg("stu_id") : r.my("a_id"));
			if (as == null) {
				return obj("status", 0, "info", "没有报名");
			}
			db.remove("activity_student", as);
			return obj("status", 1, "info", "已取消");
		});
		api.on("ActivityStudent.lists", r -> pageKeyed("list", joined(filter(db.rows("activity_student"),
				as -> Store.str(as, "a_id").equals(r.my("a_id")) || Store.str(as, "s_id").equals(r.arg("s_id")) && r.has("s_id")), r), "as_id", r));
		api.on("ActivityStudent.detail", this::studentDetail);
		api.on("ActivityStudent.insert", this::studentInsert);
		api.on("ActivityStudent.delete", r -> {
			JsonObject as = db.find("activity_student", r.arg("as_id"));
			if (as == null) {
				return obj("status", 0, "info", "记录不存在");
			}
			db.remove("activity_student", as);
			return obj("status", 1, "info", "删除成功");
		});
		api.on("ActivityStudentAnswer.detail", r -> {
			JsonObject as = db.find("activity_student", r.arg("as_id"));
			List<JsonObject> answers = db.where("activity_student_answer", "as_id", r.arg("as_id"));
			JsonArray files = new JsonArray();
			List<String> rf = new ArrayList<>();
			answers.forEach(a -> rf.addAll(SocialApi.ids(Store.str(a, "rf_id"))));
			rf.forEach(id -> {
				JsonObject f = db.find("resource_file", id);
				if (f != null) {
					files.add(f);
				}
			});
			return obj("courseTask", array(answers), "resourceFile", files, "rf_id", String.join(",", rf),
					"as_status", Store.str(as, "as_status"));
		});
		api.on("ActivityStudentAnswer.insert", r -> {
			JsonObject a = new JsonObject();
			copyArgs(a, r, "as", "ac_id", "ct_id", "courseTask");
			a.addProperty("a_id", r.my("a_id"));
			a.addProperty("rf_id", r.arg("files"));
			a.addProperty("asa_created", String.valueOf(now()));
			db.insert("activity_student_answer", a);
			return obj("status", 1, "info", "提交成功", "asa_id", Store.str(a, "asa_id"));
		});
		api.on("ActivityTeacher.lists", r -> pageKeyed("list", joined(match(db.rows("activity_teacher"), r, "s_id", "at_type"), r), "at_id", r));
		api.on("Advert.lists", r -> pageKeyed("list", match(db.rows("advert"), r, "ap_id"), "ad_id", r));
		api.on("Collection.lists", r -> pageKeyed("list", joined(db.where("collection", "a_id", r.my("a_id")), r), "col_id", r));
		api.on("Collection.insert", r -> mark("collection", r));
		api.on("Collection.delete", r -> unmark("collection", "col_id", r));
		api.on("Praise.insert", r -> mark("praise", r));
		api.on("Praise.delete", r -> unmark("praise", "p_id", r));
		api.on("Trend.lists", r -> array(page(sort(match(db.rows("trend"), r, "tr_to_id"), "tr_created", true), r)));
		api.on("School.teacher", r -> keyed(SocialApi.strip(filter(db.rows("auth"), a -> Store.str(a, "a_type").equals("2")
				&& Store.str(a, "s_id").equals(r.has("s_id") ? r.arg("s_id") : r.my("s_id")))), "a_id"));
		api.onManager("classhour_list_toapp", this::classhours);
		api.onManager("classhour_detail_list_toapp", r -> {
			JsonObject h = db.find("classhour", r.arg("hourId"));
			if (h == null) {
				return err("404", "课时不存在");
			}
			JsonObject students = new JsonObject();
			db.where("classhour_student", "hourId", r.arg("hourId")).forEach(s -> students.add(Store.str(s, "chs_id"), UnitApi.roster(db, s)));
			return obj("content", h, "students", students);
		});
		api.onManager("upload_content_toapp", r -> {
			JsonObject saved = new JsonObject();
			r.files.forEach((k, part) -> saved.addProperty(k, db.upload("content", part)));
			JsonObject content = obj("teacher", r.arg("teacher"), "content_a", r.arg("content_a"), "content_b", r.arg("content_b"));
			saved.entrySet().forEach(e -> content.add(e.getKey(), e.getValue()));
			db.insert("classhour_content", content);
			return obj("status", 1, "info", "上传成功", "content", content);
		});
	}

	private JsonObject enrolment(String acId, String aid) {
		for (JsonObject as : db.where("activity_student", "ac_id", acId)) {
			if (Store.str(as, "a_id").equals(aid)) {
				return as;
			}
		}
		return null;
	}

	/** 记录连上它的活动字段（及当前账号的收藏、点赞 id） */
	private List<JsonObject> joined(List<JsonObject> rows, Req r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject row : rows) {
			JsonObject v = activityView(db.find("activity", Store.str(row, "ac_id")), r);
			for (String k : row.keySet()) {
				v.add(k, row.get(k));
			}
			list.add(v);
		}
		return list;
	}

	private JsonObject activityView(JsonObject ac, Req r) {
		JsonObject v = ac == null ? new JsonObject() : ac.deepCopy();
		String acId = Store.str(ac, "ac_id");
		v.addProperty("col_id", idOf("collection", "col_id", acId, r.my("a_id")));
		v.addProperty("p_id", idOf("praise", "p_id", acId, r.my("a_id")));
		v.addProperty("count", String.valueOf(db.where("activity_student", "ac_id", acId).size()));
		return v;
	}

	private String idOf(String table, String idField, String acId, String aid) {
		for (JsonObject row : db.where(table, "ac_id", acId)) {
			if (Store.str(row, "a_id").equals(aid)) {
				return Store.str(row, idField);
			}
		}
		return "0";
	}

	/**
	 * 活动列表 {list: 按 ac_id}；带 edu_id（学生首页）时答该学生报名的活动数组；
	 * 搜索页（SearchActivity：按 co_id 分组而不给 order）读的是数组，也答数组。
	 */
	private JsonElement activityLists(Req r) {
		if (r.has("edu_id")) {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject as : db.where("activity_student", "a_id", r.my("a_id"))) {
				mine.add(activityView(db.find("activity", Store.str(as, "ac_id")), r));
			}
			return array(page(mine, r));
		}
		boolean search = r.has("group") && !r.has("order");
		List<JsonObject> rows = match(db.rows("activity"), r, "ac_type", "ac_teach_type", "su_id", "com_type", "i_type", "ap_id");
		rows = like(rows, r.arg("keywords"), "ac_title", "courseName");
		if (r.has("region")) {
			rows = filter(rows, a -> Store.str(a, "ac_region").equals(r.arg("region")));
		}
		long from = SocialApi.time(r.arg("start_time")), to = SocialApi.time(r.arg("end_time"));
		rows = filter(rows, a -> (from <= 0 || Store.num(a, "ac_start_time") >= from) && (to <= 0 || Store.num(a, "ac_start_time") <= to + 86399));
		if ("1".equals(r.arg("ac_start_status"))) {
			rows = filter(rows, a -> Store.num(a, "ac_start_time") > now());
		}
		String order = r.arg("order");
		if (!order.isEmpty()) {
			String[] o = order.split(" ");
			rows = sort(rows, o[0], o.length > 1 && o[1].equalsIgnoreCase("desc"));
		}
		if (r.has("group")) {
			List<String> seen = new ArrayList<>();
			rows = filter(rows, a -> {
				String g = Store.str(a, r.arg("group"));
				if (seen.contains(g)) {
					return false;
				}
				seen.add(g);
				return true;
			});
		}
		List<JsonObject> views = new ArrayList<>();
		rows.forEach(a -> views.add(activityView(a, r)));
		return search ? array(page(views, r)) : pageKeyed("list", views, "ac_id", r);
	}

	/** 活动详情：content 为活动，另有收藏、点赞、我的报名 as_id、报名的学生、任课老师和同一课程的其他场次 */
	private JsonObject activityDetail(Req r) {
		String acId = r.has("ac_id") ? r.arg("ac_id") : r.arg("k_id");
		JsonObject ac = db.find("activity", acId);
		if (ac == null) {
			return err("404", "活动不存在");
		}
		JsonObject answer = activityView(ac, r);
		answer.add("content", ac.deepCopy());
		JsonObject mine = enrolment(acId, r.my("a_id"));
		answer.addProperty("as_id", Store.str(mine, "as_id"));
		JsonObject students = new JsonObject();
		for (JsonObject as : db.where("activity_student", "ac_id", acId)) {
			JsonObject s = SocialApi.strip(List.of(db.find("auth", Store.str(as, "a_id")) == null ? new JsonObject()
					: db.find("auth", Store.str(as, "a_id")))).get(0);
			for (String k : as.keySet()) {
				s.add(k, as.get(k));
			}
			students.add(Store.str(as, "a_id"), s);
		}
		answer.add("students", students);
		answer.add("allReadyStudents", new JsonArray());
		JsonObject teachers = new JsonObject();
		for (JsonObject at : db.where("activity_teacher", "ac_id", acId)) {
			JsonObject t = copy(db.find("auth", Store.str(at, "a_id")) == null ? new JsonObject() : db.find("auth", Store.str(at, "a_id")), "password");
			teachers.add(Store.str(at, "a_id"), t);
		}
		answer.add("ac_teachers", teachers);
		List<JsonObject> others = filter(db.rows("activity"), a -> !Store.str(a, "co_id").isEmpty()
				&& Store.str(a, "co_id").equals(Store.str(ac, "co_id")));
		answer.add("others", array(sort(others, "ac_start_time", false)));
		return answer;
	}

	private JsonObject apply(Req r) {
		JsonObject ac = db.find("activity", r.arg("ac_id"));
		if (ac == null) {
			return obj("status", 0, "info", "活动不存在");
		}
		String aid = r.has("stu_id") ? r.arg("stu_id") : r.my("a_id");
		if (aid.isEmpty()) {
			return obj("status", 0, "info", "请先登录");
		}
		if (enrolment(r.arg("ac_id"), aid) != null) {
			return obj("status", 0, "info", "已经报名");
		}
		long max = Store.num(ac, "ac_peoples");
		if (max > 0 && db.where("activity_student", "ac_id", r.arg("ac_id")).size() >= max) {
			return obj("status", 0, "info", "名额已满");
		}
		JsonObject as = obj("ac_id", r.arg("ac_id"), "a_id", aid, "teacher_id", r.arg("teacher_id"), "s_id", r.arg("s_id"),
				"as_status", "1", "as_sign_status", "7", "as_created", String.valueOf(now()));
		db.insert("activity_student", as);
		ac.addProperty("ac_choosed_peoples", String.valueOf(db.where("activity_student", "ac_id", r.arg("ac_id")).size()));
		return obj("status", 1, "info", "报名成功", "as_id", Store.str(as, "as_id"));
	}

	/** 学生在活动里的记录：评分、点评、两张附件（as_a_ext、as_b_ext）和任务答题（answer，按 asa_id） */
	private JsonObject studentDetail(Req r) {
		String aid = r.has("stu_id") ? r.arg("stu_id") : r.my("a_id");
		JsonObject as = enrolment(r.arg("ac_id"), aid);
		if (as == null) {
			return err("404", "没有报名记录");
		}
		JsonObject v = as.deepCopy();
		v.add("as_a_ext", file(Store.str(as, "as_a_ext")));
		v.add("as_b_ext", file(Store.str(as, "as_b_ext")));
		JsonObject answers = new JsonObject();
		for (JsonObject a : db.where("activity_student_answer", "as_id", Store.str(as, "as_id"))) {
			for (String id : SocialApi.ids(Store.str(a, "rf_id"))) {
				JsonObject f = db.find("resource_file", id);
				if (f != null) {
					answers.add(id, f);
				}
			}
		}
		v.add("answer", answers);
		return v;
	}

	private JsonObject file(String rfId) {
		JsonObject f = db.find("resource_file", rfId);
		return f == null ? new JsonObject() : f;
	}

	/** 机构老师给学生的评分和点评（没有报名记录时建一条） */
	private JsonObject studentInsert(Req r) {
		JsonObject as = enrolment(r.arg("ac_id"), r.arg("stu_id"));
		if (as == null) {
			as = db.insert("activity_student", obj("ac_id", r.arg("ac_id"), "a_id", r.arg("stu_id"), "as_status", "1"));
		}
		copyArgs(as, r, "as_");
		as.addProperty("as_status", "2");
		return obj("status", 1, "info", "提交成功", "as_id", Store.str(as, "as_id"));
	}

	/** 收藏或点赞：答复的 status 即新记录的 id */
	private JsonObject mark(String table, Req r) {
		if (r.my("a_id").isEmpty()) {
			return obj("status", 0, "info", "请先登录");
		}
		String idField = Store.idField(table);
		String existing = idOf(table, idField, r.arg("ac_id"), r.my("a_id"));
		if (!existing.equals("0")) {
			return obj("status", existing);
		}
		JsonObject row = db.insert(table, obj("ac_id", r.arg("ac_id"), "co_id", r.arg("co_id"), "a_id", r.my("a_id"),
				"created", String.valueOf(now())));
		return obj("status", Store.str(row, idField));
	}

	private JsonObject unmark(String table, String idField, Req r) {
		JsonObject row = db.find(table, r.arg(idField));
		if (row == null) {
			String id = idOf(table, idField, r.arg("ac_id"), r.my("a_id"));
			row = db.find(table, id);
		}
		if (row == null) {
			return obj("status", 0, "info", "记录不存在");
		}
		db.remove(table, row);
		return obj("status", 1);
	}

	/** 课时列表（第二个服务器）：按类型、学生、老师、课名和日期，page_num/page_size 分页，答 {content: [...]} */
	private JsonObject classhours(Req r) {
		List<JsonObject> rows = filter(db.rows("classhour"), h -> (!r.has("type") || Store.str(h, "type").equals(r.arg("type")))
				&& (!r.has("teacher") || Store.str(h, "teacher").equals(r.arg("teacher")))
				&& (!r.has("courseName") || Store.str(h, "courseName").contains(r.arg("courseName")))
				&& (!r.has("courseStart") || Store.str(h, "date").compareTo(UnitApi.day(r.arg("courseStart"))) >= 0)
				&& (!r.has("courseEnd") || Store.str(h, "date").compareTo(UnitApi.day(r.arg("courseEnd"))) <= 0)
				&& (!r.has("eduId") || db.where("classhour_student", "hourId", Store.str(h, "hourId")).stream()
						.anyMatch(s -> Store.str(s, "eduId").equals(r.arg("eduId")))));
		rows = sort(rows, "date", true);
		int total = rows.size();
		int size = r.num("page_size", 0), p = Math.max(1, r.num("page_num", 1));
		if (size > 0) {
			int from = Math.min(rows.size(), (p - 1) * size);
			rows = rows.subList(from, Math.min(rows.size(), from + size));
		}
		return obj("content", array(rows), "total", total);
	}
}
