package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stub.Api.*;

/**
 * 科学活动：活动（表 activity）、学生报名（activity_student）、活动任务（course_task）和答题（activity_student_answer）、
 * 任课老师（activity_teacher）、广告、收藏、点赞、消息，以及第二个服务器 /api/appmanager/ 的课时（表 classhour，
 * 课时的 hourId 即活动的 ac_id；机构老师上传的任务单在 classhour_content）。
 * PostThread 的请求不带 skey，请求者由 args[a_id] 认出；第二个服务器的请求由 eduId（账号名）认出。
 */
final class ScienceApi {
	private final Store db;

	ScienceApi(Api api) {
		db = api.db;
		api.on("Activity.lists", this::activityLists);
		api.on("Activity.detail", r -> {
			String acId = r.has("ac_id") ? r.arg("ac_id") : r.arg("k_id");
			return db.find("activity", acId) == null ? err("404", "活动不存在") : detail(acId, who(r));
		});
		api.on("Activity.apply", this::apply);
		api.on("Activity.cancel", r -> {
			JsonObject as = enrolment(r.arg("ac_id"), r.has("stu_id") ? r.arg("stu_id") : who(r));
			if (as == null) {
				return obj("status", 0, "info", "没有报名");
			}
			db.remove("activity_student", as);
			return obj("status", 1, "info", "已取消");
		});
		api.on("ActivityStudent.lists", r -> pageKeyed("list", joined(filter(db.rows("activity_student"),
				as -> Store.str(as, "a_id").equals(r.my("a_id")) || Store.str(as, "s_id").equals(r.arg("s_id")) && r.has("s_id")), who(r)), "as_id", r));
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
		api.on("ActivityStudentAnswer.detail", this::answerDetail);
		api.on("ActivityStudentAnswer.insert", this::answerInsert);
		api.on("ActivityTeacher.lists", r -> {
			List<JsonObject> rows = joined(match(db.rows("activity_teacher"), r, "s_id", "at_type"), who(r));
			rows = like(rows, r.arg("keywords"), "ac_title");
			return pageKeyed("list", within(rows, r.arg("as_start"), r.arg("as_end")), "at_id", r);
		});
		api.on("Advert.lists", r -> pageKeyed("list", match(db.rows("advert"), r, "ap_id"), "ad_id", r));
		api.on("Collection.lists", this::collections);
		api.on("Collection.insert", r -> mark("collection", r));
		api.on("Collection.delete", r -> unmark("collection", "col_id", r));
		api.on("Praise.insert", r -> mark("praise", r));
		api.on("Praise.delete", r -> unmark("praise", "p_id", r));
		api.on("Trend.lists", r -> array(page(sort(match(db.rows("trend"), r, "tr_to_id"), "tr_created", true), r)));
		api.on("School.teacher", r -> keyed(named(filter(db.rows("auth"), a -> Store.str(a, "a_type").equals("2")
				&& Store.str(a, "s_id").equals(r.has("s_id") ? r.arg("s_id") : r.my("s_id")))), "a_id"));
		api.onManager("classhour_list_toapp", this::classhours);
		api.onManager("classhour_detail_list_toapp", r -> {
			JsonObject h = db.find("classhour", r.arg("hourId"));
			if (r.has("teacher")) {
				// 机构老师的课时名单（UnitActivityDetail）：名单上的学生按 chs_id
				if (h == null) {
					return err("404", "课时不存在");
				}
				JsonObject students = new JsonObject();
				db.where("classhour_student", "hourId", r.arg("hourId")).forEach(s -> students.add(Store.str(s, "chs_id"), UnitApi.roster(db, s)));
				return obj("content", h, "students", students);
			}
			// 学生、老师看的活动详情（ActivityDetail）：eduId 是看的人
			return db.find("activity", r.arg("hourId")) == null ? err("404", "课时不存在") : detail(r.arg("hourId"), edu(r.arg("eduId")));
		});
		api.onManager("upload_content_toapp", r -> {
			if (r.files.isEmpty()) {
				return obj("result", "fail", "reason", "没有上传的任务单");
			}
			// 已有的任务单只换上传的那一面，另一面留着
			JsonObject old = contentOf(r.arg("class_hour_id"), r.arg("edu_id"));
			JsonObject content = old != null ? old : db.insert("classhour_content", obj("class_hour_id", r.arg("class_hour_id"), "edu_id", r.arg("edu_id")));
			content.addProperty("teacher", r.arg("teacher"));
			r.files.forEach((k, part) -> content.addProperty(k, db.upload("content", part)));
			return obj("result", "success", "content", content);
		});
	}

	/** PostThread 不带 skey：请求者为 args[a_id] */
	private static String who(Req r) {
		return r.me != null ? r.my("a_id") : r.arg("a_id");
	}

	/** 第二个服务器的 eduId（账号名）→ a_id */
	private String edu(String eduId) {
		return eduId.isEmpty() ? "" : Store.str(db.first("auth", "a_account", eduId), "a_id");
	}

	/** 老师带的活动：他学校的任课记录（activity_teacher，同 ActivityTeacher.lists） */
	private boolean leads(String acId, JsonObject teacher) {
		return !filter(db.where("activity_teacher", "ac_id", acId), t -> Store.str(t, "s_id").equals(Store.str(teacher, "s_id"))).isEmpty();
	}

	private JsonObject enrolment(String acId, String aid) {
		for (JsonObject as : db.where("activity_student", "ac_id", acId)) {
			if (Store.str(as, "a_id").equals(aid)) {
				return as;
			}
		}
		return null;
	}

	/** 账号去掉密码，补上列表显示用的 a_nickname */
	private static List<JsonObject> named(List<JsonObject> auths) {
		List<JsonObject> list = SocialApi.strip(auths);
		list.forEach(a -> {
			if (!a.has("a_nickname")) {
				a.addProperty("a_nickname", Store.str(a, "a_realname"));
			}
		});
		return list;
	}

	/** 记录连上它的活动字段（及请求者的收藏、点赞 id） */
	private List<JsonObject> joined(List<JsonObject> rows, String aid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject row : rows) {
			JsonObject v = activityView(db.find("activity", Store.str(row, "ac_id")), aid);
			for (String k : row.keySet()) {
				v.add(k, row.get(k));
			}
			list.add(v);
		}
		return list;
	}

	/** 活动连同算出的字段：报名人数、剩余名额、课时字段（id、huourId、date、max）、区县名称，以及 aid 的收藏、点赞、报名状态 */
	private JsonObject activityView(JsonObject ac, String aid) {
		JsonObject v = ac == null ? new JsonObject() : ac.deepCopy();
		String acId = Store.str(ac, "ac_id");
		int count = db.where("activity_student", "ac_id", acId).size();
		v.addProperty("id", acId);
		v.addProperty("huourId", acId);
		v.addProperty("date", Store.str(ac, "ac_start_time"));
		v.addProperty("max", Store.str(ac, "ac_peoples"));
		v.addProperty("count", String.valueOf(count));
		v.addProperty("orderNumber", String.valueOf(count));
		v.addProperty("ac_choosed_peoples", String.valueOf(count));
		v.addProperty("ac_surplus_peoples", String.valueOf(Store.num(ac, "ac_peoples") - count));
		v.addProperty("col_id", idOf("collection", "col_id", acId, aid));
		v.addProperty("p_id", idOf("praise", "p_id", acId, aid));
		JsonObject as = enrolment(acId, aid);
		v.addProperty("as_status", Store.str(as, "as_status"));
		// 列表行显示区县名称（ac_region、town_name），数据里存的是代码（town_id）
		String town = Store.str(db.first("region", "code", Store.str(ac, "town_id")), "region");
		v.addProperty("ac_region", town);
		v.addProperty("town_name", town);
		return v;
	}

	private String idOf(String table, String idField, String acId, String aid) {
		for (JsonObject row : db.where(table, "ac_id", acId)) {
			if (!aid.isEmpty() && Store.str(row, "a_id").equals(aid)) {
				return Store.str(row, idField);
			}
		}
		return "0";
	}

	/** 开始时间在 from..to（秒、毫秒或 yyyy-MM-dd，to 含当天）之内的活动 */
	private static List<JsonObject> within(List<JsonObject> rows, String fromArg, String toArg) {
		long from = SocialApi.time(fromArg), to = SocialApi.time(toArg);
		return filter(rows, a -> (from <= 0 || Store.num(a, "ac_start_time") >= from) && (to <= 0 || Store.num(a, "ac_start_time") <= to + 86399));
	}

	/**
	 * 活动列表 {list: 按 ac_id}；带 edu_id（学生首页）时答该学生报名的活动数组；
	 * 搜索页（SearchActivity：按 co_id 分组而不给 order）读的是数组，也答数组。
	 */
	private JsonElement activityLists(Req r) {
		String aid = who(r);
		if (r.has("edu_id")) {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject as : db.where("activity_student", "a_id", edu(r.arg("edu_id")))) {
				mine.add(activityView(db.find("activity", Store.str(as, "ac_id")), aid));
			}
			return array(page(mine, r));
		}
		boolean search = r.has("group") && !r.has("order");
		List<JsonObject> rows = match(db.rows("activity"), r, "ac_type", "ac_teach_type", "su_id", "com_type", "ap_id");
		rows = like(rows, r.arg("keywords"), "ac_title", "courseName");
		if (r.has("region")) {
			rows = filter(rows, a -> Store.str(a, "ac_region").equals(r.arg("region")));
		}
		if (r.has("i_type")) {
			rows = filter(rows, a -> Store.str(a, "ac_domain").equals(r.arg("i_type")));
		}
		rows = within(rows, r.arg("start_time"), r.arg("end_time"));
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
		rows.forEach(a -> views.add(activityView(a, aid)));
		return search ? array(page(views, r)) : pageKeyed("list", views, "ac_id", r);
	}

	/**
	 * 活动详情（Activity.detail 与课时详情共用）：顶层为活动及 aid 的收藏、点赞、报名 as_id，
	 * content / detail 为课时的字段（示例详情读 detail），另有报名的学生（按 a_id）、任课老师、同一课程的各场次。
	 */
	private JsonObject detail(String acId, String aid) {
		JsonObject ac = db.find("activity", acId);
		JsonObject answer = activityView(ac, aid);
		JsonObject h = db.find("classhour", acId);
		JsonObject hour = h == null ? new JsonObject() : h.deepCopy();
		answer.keySet().forEach(k -> hour.add(k, answer.get(k)));
		hour.addProperty("name", Store.str(hour, "courseName"));
		hour.addProperty("keshi_id", acId);
		// 示例详情把 town、kk_time 原样显示：区县名称，和列表行同样写法的开始时间
		hour.addProperty("town", Store.str(answer, "ac_region"));
		hour.addProperty("kk_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Store.num(ac, "ac_start_time") * 1000)));
		hour.addProperty("field", Store.str(ac, "ac_domain"));
		JsonObject content = contentOf(acId, Store.str(db.find("auth", aid), "a_account"));
		hour.addProperty("contenta", Store.str(content, "content_a"));
		hour.addProperty("contentb", Store.str(content, "content_b"));
		answer.add("content", hour);
		answer.add("detail", hour);
		answer.addProperty("as_id", Store.str(enrolment(acId, aid), "as_id"));
		JsonObject students = new JsonObject();
		for (JsonObject as : db.where("activity_student", "ac_id", acId)) {
			JsonObject auth = db.find("auth", Store.str(as, "a_id"));
			JsonObject s = named(List.of(auth == null ? new JsonObject() : auth)).get(0);
			as.keySet().forEach(k -> s.add(k, as.get(k)));
			s.addProperty("edu_id", Store.str(auth, "a_account"));
			students.add(Store.str(as, "a_id"), s);
		}
		answer.add("students", students);
		answer.add("allReadyStudents", new JsonArray());
		JsonObject teachers = new JsonObject();
		for (JsonObject at : db.where("activity_teacher", "ac_id", acId)) {
			JsonObject t = db.find("auth", Store.str(at, "a_id"));
			if (t != null) {
				teachers.add(Store.str(at, "a_id"), named(List.of(t)).get(0));
			}
		}
		answer.add("ac_teachers", teachers);
		List<JsonObject> others = new ArrayList<>();
		for (JsonObject a : sort(filter(db.rows("activity"), a -> Store.str(a, "co_id").equals(Store.str(ac, "co_id"))), "ac_start_time", false)) {
			others.add(activityView(a, aid));
		}
		answer.add("others", array(others));
		return answer;
	}

	/** 机构老师给学生上传的任务单 */
	private JsonObject contentOf(String hourId, String eduId) {
		for (JsonObject c : db.where("classhour_content", "class_hour_id", hourId)) {
			if (Store.str(c, "edu_id").equals(eduId)) {
				return c;
			}
		}
		return null;
	}

	/** 报名：学生为自己（stu_id 即本人），老师为若干学生（stu_id 以逗号分隔）；新报名待确认（as_status 0） */
	private JsonObject apply(Req r) {
		JsonObject ac = db.find("activity", r.arg("ac_id"));
		if (ac == null) {
			return obj("status", 0, "info", "活动不存在");
		}
		if (who(r).isEmpty()) {
			return obj("status", 0, "info", "请先登录");
		}
		List<String> students = new ArrayList<>(SocialApi.ids(r.has("stu_id") ? r.arg("stu_id") : who(r)));
		students.removeIf(aid -> enrolment(r.arg("ac_id"), aid) != null);
		if (students.isEmpty()) {
			return obj("status", 0, "info", "已经报名");
		}
		long max = Store.num(ac, "ac_peoples");
		if (max > 0 && db.where("activity_student", "ac_id", r.arg("ac_id")).size() + students.size() > max) {
			return obj("status", 0, "info", "名额已满");
		}
		for (String aid : students) {
			db.insert("activity_student", obj("ac_id", r.arg("ac_id"), "a_id", aid, "teacher_id", r.arg("teacher_id"),
					"s_id", r.arg("s_id"), "as_status", "0", "as_sign_status", "7", "as_created", String.valueOf(now())));
		}
		return obj("status", 1, "info", "报名成功");
	}

	/**
	 * 学生在活动里的记录：评分、点评、两张附件（as_a_ext、as_b_ext）、提交的图片（answer，按 rf_id），
	 * 以及机构老师上传的任务单（content、content1）。按 ac_id + stu_id，或课时 keshi_id + 学生 edu_id 找。
	 */
	private JsonObject studentDetail(Req r) {
		String acId = r.has("keshi_id") ? r.arg("keshi_id") : r.arg("ac_id");
		String aid = r.has("edu_id") ? edu(r.arg("edu_id")) : r.has("stu_id") ? r.arg("stu_id") : who(r);
		JsonObject as = enrolment(acId, aid);
		// 机构老师名单上的学生（edu_id、keshi_id）不一定报过名：只答任务单
		if (as == null && !r.has("edu_id")) {
			return err("404", "没有报名记录");
		}
		JsonObject v = as == null ? new JsonObject() : as.deepCopy();
		v.add("as_a_ext", file(Store.str(as, "as_a_ext")));
		v.add("as_b_ext", file(Store.str(as, "as_b_ext")));
		v.add("answer", keyed(files(Store.str(as, "as_answer")), "rf_id"));
		JsonObject content = contentOf(acId, Store.str(db.find("auth", aid), "a_account"));
		v.addProperty("content", Store.str(content, "content_a"));
		v.addProperty("content1", Store.str(content, "content_b"));
		return v;
	}

	private JsonObject file(String rfId) {
		JsonObject f = db.find("resource_file", rfId);
		return f == null ? new JsonObject() : f;
	}

	private List<JsonObject> files(String csv) {
		List<JsonObject> list = new ArrayList<>();
		for (String id : SocialApi.ids(csv)) {
			JsonObject f = db.find("resource_file", id);
			if (f != null) {
				list.add(f);
			}
		}
		return list;
	}

	/** 学生提交自己的评分、点评、附件和图片（args[answer]：上传后的 rf_id，逗号分隔） */
	private JsonObject studentInsert(Req r) {
		JsonObject as = enrolment(r.arg("ac_id"), r.has("stu_id") ? r.arg("stu_id") : who(r));
		if (as == null) {
			return obj("status", 0, "info", "没有报名记录");
		}
		copyArgs(as, r, "as_");
		as.addProperty("as_answer", r.arg("answer"));
		return obj("status", 1, "info", "提交成功", "as_id", Store.str(as, "as_id"));
	}

	/** 报名记录的答题：活动的各项任务连同答案（courseTask）、用到的文件（resourceFile）、报名记录外附的图片（rf_id）和评分 */
	private JsonObject answerDetail(Req r) {
		JsonObject as = db.find("activity_student", r.arg("as_id"));
		if (as == null) {
			return err("404", "没有报名记录");
		}
		JsonObject v = as.deepCopy();
		JsonArray tasks = new JsonArray();
		List<String> rf = new ArrayList<>(SocialApi.ids(Store.str(as, "as_files")));
		for (JsonObject ct : db.where("course_task", "ac_id", Store.str(as, "ac_id"))) {
			JsonObject t = ct.deepCopy();
			for (JsonObject a : db.where("activity_student_answer", "as_id", Store.str(as, "as_id"))) {
				if (Store.str(a, "ct_id").equals(Store.str(ct, "ct_id"))) {
					t.addProperty("asa_answer", Store.str(a, "asa_answer"));
					t.addProperty("rf_id", Store.str(a, "rf_id"));
					rf.addAll(SocialApi.ids(Store.str(a, "rf_id")));
				}
			}
			tasks.add(t);
		}
		v.add("courseTask", tasks);
		v.add("resourceFile", array(files(String.join(",", rf))));
		v.addProperty("rf_id", Store.str(as, "as_files"));
		return v;
	}

	/** 提交答题：各任务的答案和图片（args[courseTask] 为 JSON 数组），外附的图片（files）和评分、点评 */
	private JsonObject answerInsert(Req r) {
		JsonObject as = db.find("activity_student", r.arg("as_id"));
		if (as == null) {
			return obj("status", 0, "info", "没有报名记录");
		}
		JsonArray tasks;
		try {
			tasks = r.has("courseTask") ? JsonParser.parseString(r.arg("courseTask")).getAsJsonArray() : new JsonArray();
		} catch (RuntimeException e) {
			return obj("status", 0, "info", "答题格式错误");
		}
		for (JsonObject old : db.where("activity_student_answer", "as_id", Store.str(as, "as_id"))) {
			db.remove("activity_student_answer", old);
		}
		for (JsonElement e : tasks) {
			JsonObject t = e.getAsJsonObject();
			db.insert("activity_student_answer", obj("as_id", Store.str(as, "as_id"), "ac_id", Store.str(as, "ac_id"),
					"ct_id", Store.str(t, "ct_id"), "asa_answer", Store.str(t, "asa_answer"), "rf_id", Store.str(t, "files"),
					"asa_created", String.valueOf(now())));
		}
		copyArgs(as, r, "as_");
		as.addProperty("as_files", r.arg("files"));
		return obj("status", 1, "info", "提交成功");
	}

	/** 收藏的活动：关键字、领域、单位类型（com_type，0 为全部）、区域、开始日期（学生 as_start/as_end，老师 at_start/at_end）、排序、分页 */
	private JsonObject collections(Req r) {
		List<JsonObject> rows = joined(db.where("collection", "a_id", who(r)), who(r));
		rows = like(rows, r.arg("keywords"), "ac_title");
		if (r.has("ac_domain") && !"0".equals(r.arg("ac_domain"))) {
			rows = filter(rows, a -> Store.str(a, "ac_domain").equals(r.arg("ac_domain")));
		}
		if (r.has("com_type") && !"0".equals(r.arg("com_type"))) {
			rows = match(rows, r, "com_type");
		}
		if (r.has("ac_region")) {
			// 应用发的是区县在弹窗列表里的位置，列表按区县的 sort 排
			JsonObject region = db.first("region", "sort", String.valueOf(Integer.parseInt(r.arg("ac_region")) + 1));
			rows = filter(rows, a -> region != null && Store.str(a, "town_id").equals(Store.str(region, "code")));
		}
		rows = within(rows, r.has("as_start") ? r.arg("as_start") : r.arg("at_start"), r.has("as_end") ? r.arg("as_end") : r.arg("at_end"));
		return pageKeyed("list", rows, "col_id", r);
	}

	/** 收藏或点赞：答复的 status 即新记录的 id（应用把 0 当作失败、1 当作已收藏过，所以 id 从 2 起） */
	private JsonObject mark(String table, Req r) {
		String aid = who(r);
		if (aid.isEmpty() || db.find("activity", r.arg("ac_id")) == null) {
			return obj("status", 0, "info", aid.isEmpty() ? "请先登录" : "活动不存在");
		}
		String idField = Store.idField(table);
		if (!idOf(table, idField, r.arg("ac_id"), aid).equals("0")) {
			return obj("status", 1, "info", "已经收藏过");
		}
		long max = 1;
		for (JsonObject row : db.rows(table)) {
			max = Math.max(max, Store.num(row, idField));
		}
		JsonObject row = db.insert(table, obj(idField, String.valueOf(max + 1), "ac_id", r.arg("ac_id"), "co_id", r.arg("co_id"),
				"a_id", aid, "created", String.valueOf(now())));
		return obj("status", Store.str(row, idField));
	}

	private JsonObject unmark(String table, String idField, Req r) {
		JsonObject row = db.find(table, r.arg(idField));
		if (row == null || !Store.str(row, "a_id").equals(who(r))) {
			return obj("status", 0, "info", "记录不存在");
		}
		db.remove(table, row);
		return obj("status", 1);
	}

	/**
	 * 课时列表（第二个服务器）：按类型、老师、课名、日期和学生（eduId：该学生报名的课时），page_num/page_size 分页，
	 * 答 {content: [...]}；每项连上活动的人数和该学生的收藏、点赞、报名状态。
	 */
	private JsonObject classhours(Req r) {
		String aid = edu(r.arg("eduId"));
		JsonObject me = db.find("auth", aid);
		List<JsonObject> rows = filter(db.rows("classhour"), h -> (!r.has("type") || Store.str(h, "type").equals(r.arg("type")))
				&& (!r.has("teacher") || Store.str(h, "teacher").equals(r.arg("teacher")))
				&& (!r.has("courseName") || Store.str(h, "courseName").contains(r.arg("courseName")))
				&& (!r.has("courseStart") || Store.num(h, "date") >= SocialApi.time(UnitApi.day(r.arg("courseStart"))))
				&& (!r.has("courseEnd") || Store.num(h, "date") <= SocialApi.time(UnitApi.day(r.arg("courseEnd"))) + 86399)
				&& (!r.has("eduId") || (Store.str(me, "a_type").equals("2") ? leads(Store.str(h, "hourId"), me) : enrolment(Store.str(h, "hourId"), aid) != null)));
		rows = sort(rows, "date", true);
		int total = rows.size();
		int size = r.num("page_size", 0), p = Math.max(1, r.num("page_num", 1));
		if (size > 0) {
			int from = Math.min(rows.size(), (p - 1) * size);
			rows = rows.subList(from, Math.min(rows.size(), from + size));
		}
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject h : rows) {
			JsonObject v = h.deepCopy();
			JsonObject ac = db.find("activity", Store.str(h, "hourId"));
			if (ac != null) {
				JsonObject view = activityView(ac, aid);
				view.keySet().forEach(k -> v.add(k, view.get(k)));
			}
			views.add(v);
		}
		return obj("content", array(views), "total", total);
	}
}
