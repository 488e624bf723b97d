package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stub.Api.*;

/**
 * 社会实践：实践活动（表 order，o_type 2 教师安排、1 学生自建）、学生的实践记录（表 order_detail，每个学生一条）、
 * 往年的（OrderLog.*：同两张表按 od_year 取，ol_id 即 o_id 或 od_id）、学校的年级班级学生和分类。
 * od_complete_status：5 学生已提交，6 审核通过，7 未通过，10 其他评价。
 */
final class SocialApi {
	private final Store db;

	SocialApi(Api api) {
		db = api.db;
		api.on("Order.listsSociety", r -> {
			// 本学年的活动；往年的由 OrderLog.societyList 给
			r.args.putIfAbsent("od_year", currentYear(db, r.me));
			return pageKeyed("list", listView(filterOrders(myOrders(r), r)), "o_id", r);
		});
		api.on("Order.detailSociety", r -> orderAnswer(db.find("order", r.arg("o_id"))));
		api.on("Order.insertSociety", this::insertOrder);
		api.on("Order.updateSociety", this::updateOrder);
		api.on("Order.removeSociety", this::removeOrder);
		api.on("Order.classSociety", this::classSociety);
		api.on("Order.updateStudent", this::updateStudent);
		api.on("OrderDetail.listsSociety", r -> {
			// 本学年的记录；往年的由 OrderLog.orderList 给
			r.args.putIfAbsent("od_year", currentYear(db, r.me));
			return pageKeyed("list", detailList(r), "od_id", r);
		});
		api.on("OrderDetail.detailSociety", r -> detailAnswer(db.find("order_detail", r.arg("od_id"))));
		api.on("OrderDetail.teacherDetailSociety", r -> detailAnswer(db.find("order_detail", r.arg("od_id"))));
		api.on("OrderDetail.classmate", r -> {
			// 同学的成果：他这条记录的文件
			JsonObject od = db.find("order_detail", r.arg("od_id"));
			JsonObject v = detailAnswer(od);
			if (od != null) {
				v.add("resourceFile", files(ids(Store.str(od, "rf_id"))));
			}
			return v;
		});
		api.on("OrderDetail.insertSociety", this::insertDetail);
		api.on("OrderDetail.myEvaluationSociety", this::myEvaluation);
		api.on("OrderDetail.evaluationSociety", this::evaluation);
		api.on("OrderDetail.removeSociety", this::removeDetail);
		api.on("OrderDetail.deleteResource", this::deleteResource);
		api.on("OrderLog.societyList", r -> {
			List<JsonObject> rows = listView(filterOrders(myOrders(r), r));
			rows.forEach(o -> o.addProperty("ol_id", Store.str(o, "o_id")));
			return pageKeyed("list", rows, "o_id", r);
		});
		api.on("OrderLog.societyDetail", r -> orderAnswer(db.find("order", r.arg("ol_id"))));
		api.on("OrderLog.orderList", r -> {
			List<JsonObject> rows = detailList(r);
			rows.forEach(od -> od.addProperty("ol_id", Store.str(od, "od_id")));
			return pageKeyed("list", rows, "od_id", r);
		});
		api.on("OrderLog.orderDetail", r -> detailAnswer(db.find("order_detail", r.arg("ol_id"))));
		api.on("Auth.lists", this::authLists);
		api.on("Class.grades", r -> {
			JsonArray grades = new JsonArray();
			for (String g : distinct(schoolClasses(r), "c_grade")) {
				grades.add(obj("c_grade", g));
			}
			return grades;
		});
		api.on("Class.lists", r -> keyed(sort(match(schoolClasses(r), r, "c_grade"), "c_title", false), "c_id"));
		api.on("ClassLog.classLists", this::classLogs);
		api.on("ClassStudent.lists", this::classStudents);
		api.on("ExamineType.lists", this::examineTypes);
		api.on("School.setExamineType", this::setExamineType);
		api.on("SchoolExamineType.societysTeacher", this::societysTeacher);
		api.on("SchoolExamineType.listSocietys", r -> {
			List<JsonObject> classes = match(schoolClasses(r), r, "c_grade");
			Set<String> cids = new LinkedHashSet<>();
			classes.forEach(c -> cids.add(Store.str(c, "c_id")));
			List<JsonObject> assigned = filter(db.rows("school_examine_type"), t -> Store.str(t, "s_id").equals(r.my("s_id"))
					&& cids.contains(Store.str(t, "c_id")));
			List<JsonObject> teachers = strip(filter(db.rows("auth"), a -> Store.str(a, "a_type").equals("2")
					&& Store.str(a, "s_id").equals(r.my("s_id"))));
			return obj("lists", keyed(assigned, "set_id"), "class", keyed(classes, "c_id"), "teacher", keyed(teachers, "a_id"));
		});
	}

	// ---- 学年 ----

	/** 当前学年：账号所属学校的 semester（没有时取数据的 semester）的前四位 */
	static String currentYear(Store db, JsonObject auth) {
		String semester = Store.str(db.find("school", Store.str(auth, "s_id")), "semester");
		if (semester.isEmpty()) {
			semester = Store.str(db.data, "semester");
		}
		return semester.length() >= 4 ? semester.substring(0, 4) : semester;
	}

	/** 实践记录的学年：自己的 od_year，没有时取活动的 */
	static String yearOf(Store db, JsonObject od) {
		String y = Store.str(od, "od_year");
		return y.isEmpty() ? Store.str(db.find("order", Store.str(od, "o_id")), "od_year") : y;
	}

	// ---- 视图 ----

	private JsonObject withTheme(JsonObject o) {
		JsonObject v = o.deepCopy();
		v.addProperty("et_title", Store.str(db.find("examine_type", Store.str(o, "et_id")), "et_title"));
		v.addProperty("et_ptitle", Store.str(db.find("examine_type", Store.str(o, "et_pid")), "et_title"));
		JsonObject creator = db.find("auth", Store.str(o, "a_id"));
		v.addProperty("o_society_realname", Store.str(creator, "a_realname"));
		return v;
	}

	private List<JsonObject> listView(List<JsonObject> orders) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : sort(orders, "o_start_time", true)) {
			list.add(withTheme(o));
		}
		return list;
	}

	/** 活动详情：活动 + 主题 + students（按 a_id，带各自的实践记录）+ resourceFile（按 rf_id） */
	private JsonObject orderAnswer(JsonObject o) {
		if (o == null) {
			return err("404", "活动不存在");
		}
		JsonObject v = withTheme(o);
		JsonObject students = new JsonObject();
		Set<String> rf = ids(Store.str(o, "rf_id"));
		for (JsonObject od : db.where("order_detail", "o_id", Store.str(o, "o_id"))) {
			JsonObject s = studentView(od);
			students.add(Store.str(s, "a_id"), s);
			rf.addAll(ids(Store.str(od, "rf_id")));
		}
		v.add("students", students);
		v.add("resourceFile", files(rf));
		return v;
	}

	/** 学生 + 他的实践记录字段 */
	private JsonObject studentView(JsonObject od) {
		JsonObject s = copy(db.find("auth", Store.str(od, "a_id")) == null ? new JsonObject()
				: db.find("auth", Store.str(od, "a_id")), "password");
		for (String k : od.keySet()) {
			s.add(k, od.get(k));
		}
		JsonObject cls = db.find("class", Store.str(s, "c_id"));
		if (cls != null) {
			s.addProperty("c_title", Store.str(cls, "c_title"));
			s.addProperty("c_grade", Store.str(cls, "c_grade"));
		}
		return s;
	}

	/** 实践记录（列表里的一行）：活动字段 + 记录字段，o_complete_status 即记录的状态 */
	private JsonObject detailView(JsonObject od) {
		JsonObject o = db.find("order", Store.str(od, "o_id"));
		JsonObject v = o == null ? new JsonObject() : withTheme(o);
		JsonObject s = studentView(od);
		for (String k : s.keySet()) {
			if (!v.has(k) || k.startsWith("od_") || k.equals("a_id") || k.equals("rf_id")) {
				v.add(k, s.get(k));
			}
		}
		v.addProperty("o_complete_status", Store.str(od, "od_complete_status"));
		v.addProperty("od_title", Store.str(o, "o_title"));
		v.addProperty("od_year", yearOf(db, od));
		return v;
	}

	/** 记录详情：记录视图 + 同一活动的 students + resourceFile */
	private JsonObject detailAnswer(JsonObject od) {
		if (od == null) {
			return err("404", "记录不存在");
		}
		JsonObject v = detailView(od);
		JsonObject whole = orderAnswer(db.find("order", Store.str(od, "o_id")));
		if (!whole.has("errCode")) {
			v.add("students", whole.get("students"));
			v.add("resourceFile", whole.get("resourceFile"));
		} else {
			v.add("students", new JsonObject());
			v.add("resourceFile", files(ids(Store.str(od, "rf_id"))));
		}
		return v;
	}

	private JsonObject files(Set<String> rfIds) {
		JsonObject o = new JsonObject();
		for (String id : rfIds) {
			JsonObject f = db.find("resource_file", id);
			if (f != null) {
				o.add(id, f);
			}
		}
		return o;
	}

	static Set<String> ids(String csv) {
		Set<String> set = new LinkedHashSet<>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				set.add(s.trim());
			}
		}
		return set;
	}

	static List<JsonObject> strip(List<JsonObject> auths) {
		List<JsonObject> list = new ArrayList<>();
		auths.forEach(a -> list.add(copy(a, "password")));
		return list;
	}

	private static List<String> distinct(List<JsonObject> rows, String field) {
		Set<String> set = new java.util.TreeSet<>();
		rows.forEach(r -> {
			if (!Store.str(r, field).isEmpty()) {
				set.add(Store.str(r, field));
			}
		});
		return new ArrayList<>(set);
	}

	// ---- 列表 ----

	private boolean isManager(Req r) {
		String t = r.my("a_type");
		return "12".equals(r.arg("a_type")) || t.equals("12") || t.equals("21") || t.equals("99") || t.equals("4");
	}

	/** 能看到的活动：管理者看学校的（args[s_id] 或自己的学校），班主任（type 1）看本班学生自建的，其余看自己建的 */
	private List<JsonObject> myOrders(Req r) {
		String me = r.my("a_id");
		if (isManager(r)) {
			String sid = r.has("s_id") ? r.arg("s_id") : r.my("s_id");
			if (sid.isEmpty()) {
				return db.rows("order");
			}
			return filter(db.rows("order"), o -> Store.str(o, "s_id").equals(sid));
		}
		if ("1".equals(r.arg("type"))) {
			Set<String> classes = new LinkedHashSet<>();
			db.where("class", "a_id", me).forEach(c -> classes.add(Store.str(c, "c_id")));
			return filter(db.rows("order"), o -> Store.str(o, "o_type").equals("1") && studentsOf(o).stream()
					.anyMatch(a -> classes.contains(Store.str(a, "c_id"))));
		}
		return filter(db.rows("order"), o -> Store.str(o, "a_id").equals(me));
	}

	private List<JsonObject> studentsOf(JsonObject o) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject od : db.where("order_detail", "o_id", Store.str(o, "o_id"))) {
			JsonObject a = db.find("auth", Store.str(od, "a_id"));
			if (a != null) {
				list.add(a);
			}
		}
		return list;
	}

	private List<JsonObject> filterOrders(List<JsonObject> orders, Req r) {
		String year = r.has("od_year") ? r.arg("od_year") : "";
		long from = time(r.has("o_start") ? r.arg("o_start") : r.arg("od_start"));
		long to = time(r.has("o_end") ? r.arg("o_end") : r.arg("od_end"));
		String start = r.has("o_start_status") ? r.arg("o_start_status") : r.arg("od_start_status");
		return filter(orders, o -> (year.isEmpty() || Store.str(o, "od_year").equals(year))
				&& (!r.has("o_type") || Store.str(o, "o_type").equals(r.arg("o_type")))
				&& (!r.has("et_pid") || Store.str(o, "et_pid").equals(r.arg("et_pid")))
				&& (!r.has("keywords") || Store.str(o, "o_title").contains(r.arg("keywords")))
				&& (!r.has("o_region") || Store.str(o, "o_region").equals(r.arg("o_region")))
				&& (!r.has("od_region") || Store.str(o, "o_region").equals(r.arg("od_region")))
				&& (!r.has("s_title") || Store.str(db.find("school", Store.str(o, "s_id")), "s_title").contains(r.arg("s_title")))
				&& inRange(o, from, to) && startStatus(o, start)
				&& orderCompletes(o, r.arg("complete_status"))
				&& (!r.has("c_id") || studentsOf(o).stream().anyMatch(a -> Store.str(a, "c_id").equals(r.arg("c_id")))));
	}

	/** 学生的实践记录（args[stu_id] 或自己）；不是学生时按班级、学校取 */
	private List<JsonObject> detailList(Req r) {
		String stu = r.has("stu_id") ? r.arg("stu_id") : r.my("a_type").equals("1") ? r.my("a_id") : "";
		List<JsonObject> ods = filter(db.rows("order_detail"), od -> {
			if (!stu.isEmpty()) {
				return Store.str(od, "a_id").equals(stu);
			}
			JsonObject a = db.find("auth", Store.str(od, "a_id"));
			return (!r.has("c_id") || Store.str(a, "c_id").equals(r.arg("c_id")))
					&& (!r.has("s_id") || Store.str(a, "s_id").equals(r.arg("s_id")));
		});
		String year = r.arg("od_year");
		long from = time(r.has("od_start") ? r.arg("od_start") : r.arg("o_start"));
		long to = time(r.has("od_end") ? r.arg("od_end") : r.arg("o_end"));
		String start = r.has("od_start_status") ? r.arg("od_start_status") : r.arg("o_start_status");
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject od : ods) {
			JsonObject v = detailView(od);
			if ((year.isEmpty() || Store.str(v, "od_year").equals(year))
					&& (!r.has("o_type") || Store.str(v, "o_type").equals(r.arg("o_type")))
					&& (!r.has("keywords") || Store.str(v, "o_title").contains(r.arg("keywords")))
					&& inRange(v, from, to) && startStatus(v, start)
					&& recordCompletes(od, r.arg("complete_status"))) {
				views.add(v);
			}
		}
		return sort(views, "o_start_time", true);
	}

	/** 筛选的完成状态：1 通过(6)、9 未通过(7)，其余原样 */
	private static String completeStatus(String s) {
		return "1".equals(s) ? "6" : "9".equals(s) ? "7" : s;
	}

	/** 记录已经教师评价（6 通过、7 未通过、10 其他评价） */
	private static boolean evaluated(JsonObject od) {
		return Set.of("6", "7", "10").contains(Store.str(od, "od_complete_status"));
	}

	/** 记录合乎完成状态的筛选：10 已结束（已评价），11 未结束（未评价），其余按 completeStatus */
	private static boolean recordCompletes(JsonObject od, String filter) {
		return filter.isEmpty() || ("10".equals(filter) ? evaluated(od) : "11".equals(filter) ? !evaluated(od)
				: Store.str(od, "od_complete_status").equals(completeStatus(filter)));
	}

	/** 活动合乎完成状态的筛选：10 已结束（记录都已评价），11 未结束（有记录未评价），其余为有记录合乎 */
	private boolean orderCompletes(JsonObject o, String filter) {
		List<JsonObject> ods = db.where("order_detail", "o_id", Store.str(o, "o_id"));
		if ("10".equals(filter)) {
			return !ods.isEmpty() && ods.stream().allMatch(SocialApi::evaluated);
		}
		return filter.isEmpty() || ods.stream().anyMatch(od -> recordCompletes(od, filter));
	}

	/** 开始状态：1 未开始，2 进行中，4 已结束，3 或空为全部 */
	private static boolean startStatus(JsonObject o, String status) {
		if (status.isEmpty() || status.equals("3")) {
			return true;
		}
		long start = Store.num(o, "o_start_time"), end = Store.num(o, "o_end_time"), now = now();
		if (end <= 0) {
			end = start + 86400;
		}
		String s = now < start ? "1" : now > end ? "4" : "2";
		return s.equals(status);
	}

	private static boolean inRange(JsonObject o, long from, long to) {
		long t = Store.num(o, "o_start_time");
		return (from <= 0 || t >= from) && (to <= 0 || t <= to + 86399);
	}

	/** 时间参数：秒、毫秒或 yyyy-MM-dd */
	static long time(String s) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		try {
			long v = Long.parseLong(s);
			return v > 100000000000L ? v / 1000 : v;
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime() / 1000;
			} catch (ParseException pe) {
				return 0;
			}
		}
	}

	// ---- 活动的增删改 ----

	private JsonObject insertOrder(Req r) {
		if (!r.has("o_title")) {
			return obj("status", 0, "info", "请填写活动名称");
		}
		Set<String> students = ids(r.arg("students"));
		if (students.isEmpty()) {
			return obj("status", 0, "info", "请添加学生");
		}
		JsonObject o = new JsonObject();
		copyArgs(o, r, "o_", "et_", "rf_id", "c_grade");
		o.addProperty("o_type", "2");
		o.addProperty("a_id", r.my("a_id"));
		o.addProperty("s_id", r.my("s_id"));
		o.addProperty("od_year", currentYear(db, r.me));
		o.addProperty("o_created", String.valueOf(now()));
		db.insert("order", o);
		for (String sid : students) {
			addDetail(o, sid);
		}
		return obj("status", 1, "info", "创建成功", "o_id", Store.str(o, "o_id"));
	}

	private JsonObject addDetail(JsonObject o, String studentId) {
		JsonObject od = obj("o_id", Store.str(o, "o_id"), "a_id", studentId, "od_year", Store.str(o, "od_year"),
				"od_complete_status", "0", "od_scores", "0", "od_my_scores", "0", "od_created", String.valueOf(now()));
		return db.insert("order_detail", od);
	}

	private JsonObject updateOrder(Req r) {
		JsonObject o = db.find("order", r.arg("o_id"));
		if (o == null) {
			return obj("status", 0, "info", "活动不存在");
		}
		String rf = Store.str(o, "rf_id");
		copyArgs(o, r, "o_", "et_", "c_grade");
		Set<String> all = ids(rf);
		all.addAll(ids(r.arg("rf_id")));
		o.addProperty("rf_id", String.join(",", all));
		return obj("status", 1, "info", "修改成功");
	}

	private JsonObject removeOrder(Req r) {
		JsonObject o = db.find("order", r.arg("o_id"));
		if (o == null) {
			return obj("status", 0, "info", "活动不存在");
		}
		if (!Store.str(o, "a_id").equals(r.my("a_id")) && !isManager(r)) {
			return obj("status", 0, "info", "只能删除自己创建的活动");
		}
		db.where("order_detail", "o_id", Store.str(o, "o_id")).forEach(od -> db.remove("order_detail", od));
		db.remove("order", o);
		return obj("status", 1, "info", "删除成功");
	}

	/** 班级学生和他们各自的活动（order 数组） */
	private JsonObject classSociety(Req r) {
		String cid = r.has("c_id") ? r.arg("c_id") : r.my("c_id");
		String year = r.has("od_year") ? r.arg("od_year") : currentYear(db, r.me);
		List<JsonObject> list = new ArrayList<>();
		// 区县的学生（可再按班级），没有区县时是一个班的
		List<JsonObject> roster = r.has("a_region") ? match(db.rows("auth"), r, "a_region", "c_id")
				: filter(db.rows("auth"), a -> Store.str(a, "c_id").equals(cid));
		for (JsonObject a : students(roster)) {
			JsonArray orders = new JsonArray();
			for (JsonObject od : db.where("order_detail", "a_id", Store.str(a, "a_id"))) {
				if (yearOf(db, od).equals(year) && recordCompletes(od, r.arg("complete_status"))) {
					JsonObject o = db.find("order", Store.str(od, "o_id"));
					orders.add(obj("od_title", Store.str(o, "o_title"), "od_complete_status",
							Store.str(od, "od_complete_status"), "o_id", Store.str(od, "o_id"), "od_id", Store.str(od, "od_id")));
				}
			}
			JsonObject s = copy(a, "password");
			s.add("order", orders);
			list.add(s);
		}
		return pageKeyed("list", like(like(list, r.arg("a_realname"), "a_realname"), r.arg("a_account"), "a_account"), "a_id", r);
	}

	private static List<JsonObject> students(List<JsonObject> auths) {
		return filter(auths, a -> Store.str(a, "a_type").equals("1"));
	}

	/** 活动的学生名单改动：args[students] 是 [{学生 id, 状态}]，1 加入、9 移出 */
	private JsonObject updateStudent(Req r) {
		JsonObject o = db.find("order", r.arg("o_id"));
		if (o == null) {
			return obj("status", 0, "info", "活动不存在");
		}
		for (JsonElement e : JsonParser.parseString(r.arg("students")).getAsJsonArray()) {
			List<String> values = new ArrayList<>();
			for (String k : e.getAsJsonObject().keySet()) {
				values.add(e.getAsJsonObject().get(k).getAsString());
			}
			String aid = e.getAsJsonObject().has("a_id") ? Store.str(e.getAsJsonObject(), "a_id") : values.get(0);
			String status = e.getAsJsonObject().has("status") ? Store.str(e.getAsJsonObject(), "status") : values.get(1);
			JsonObject od = null;
			for (JsonObject d : db.where("order_detail", "o_id", Store.str(o, "o_id"))) {
				if (Store.str(d, "a_id").equals(aid)) {
					od = d;
				}
			}
			if ("1".equals(status) && od == null) {
				addDetail(o, aid);
			} else if ("9".equals(status) && od != null) {
				db.remove("order_detail", od);
			}
		}
		return obj("status", 1, "info", "修改成功");
	}

	// ---- 实践记录 ----

	/** 学生记录实践：带 o_id 时写进该活动里自己的记录（自建的活动连活动一起改），否则新建一个自己的活动（o_type 1） */
	private JsonObject insertDetail(Req r) {
		if (!r.has("o_title") && !r.has("o_id")) {
			return obj("status", 0, "info", "请填写活动名称");
		}
		String me = r.my("a_id");
		JsonObject o = r.has("o_id") ? db.find("order", r.arg("o_id")) : null;
		if (r.has("o_id") && o == null) {
			return obj("status", 0, "info", "活动不存在");
		}
		if (o == null) {
			o = new JsonObject();
			copyArgs(o, r, "o_", "et_");
			o.addProperty("o_type", "1");
			o.addProperty("a_id", me);
			o.addProperty("s_id", r.my("s_id"));
			o.addProperty("od_year", currentYear(db, r.me));
			o.addProperty("o_created", String.valueOf(now()));
			db.insert("order", o);
		} else if (Store.str(o, "a_id").equals(me)) {
			copyArgs(o, r, "o_", "et_");
		}
		JsonObject od = null;
		for (JsonObject d : db.where("order_detail", "o_id", Store.str(o, "o_id"))) {
			if (Store.str(d, "a_id").equals(me)) {
				od = d;
			}
		}
		if (od == null) {
			od = addDetail(o, me);
		}
		od.addProperty("od_my_comment", r.arg("od_my_comment"));
		od.addProperty("od_my_scores", r.arg("od_my_scores"));
		Set<String> rf = ids(Store.str(od, "rf_id"));
		rf.addAll(ids(r.arg("rf_id")));
		od.addProperty("rf_id", String.join(",", rf));
		od.addProperty("od_complete_status", "5");
		return obj("status", 1, "info", "提交成功", "od_id", Store.str(od, "od_id"), "o_id", Store.str(o, "o_id"));
	}

	/** 已通过的记录上学生补交自评和成果（StuCreateActivty.commitTongGuo）：审核状态不变 */
	private JsonObject myEvaluation(Req r) {
		JsonObject od = db.find("order_detail", r.arg("od_id"));
		if (od == null) {
			return obj("status", 0, "info", "记录不存在");
		}
		od.addProperty("od_my_scores", r.arg("od_my_scores"));
		Set<String> rf = ids(Store.str(od, "rf_id"));
		rf.addAll(ids(r.arg("rf_id")));
		od.addProperty("rf_id", String.join(",", rf));
		return obj("status", 1, "info", "提交成功");
	}

	/** 教师评价：complete_status 1 通过(6)，9 未通过(7)，其余 10 */
	private JsonObject evaluation(Req r) {
		JsonObject od = db.find("order_detail", r.arg("od_id"));
		if (od == null) {
			return obj("status", 0, "info", "记录不存在");
		}
		String c = r.arg("complete_status");
		od.addProperty("od_scores", r.arg("od_scores"));
		od.addProperty("od_complete_status", "1".equals(c) ? "6" : "9".equals(c) ? "7" : "10");
		Set<String> rf = ids(Store.str(od, "rf_id"));
		rf.addAll(ids(r.arg("rf_id")));
		od.addProperty("rf_id", String.join(",", rf));
		return obj("status", 1, "info", "评价成功");
	}

	/** 删除记录；学生自建活动的最后一条记录删掉时活动也删掉 */
	private JsonObject removeDetail(Req r) {
		JsonObject od = db.find("order_detail", r.arg("od_id"));
		if (od == null) {
			return obj("status", 0, "info", "记录不存在");
		}
		db.remove("order_detail", od);
		JsonObject o = db.find("order", Store.str(od, "o_id"));
		if (o != null && Store.str(o, "o_type").equals("1") && db.where("order_detail", "o_id", Store.str(o, "o_id")).isEmpty()) {
			db.remove("order", o);
		}
		return obj("status", 1, "info", "删除成功");
	}

	private JsonObject deleteResource(Req r) {
		JsonObject od = db.find("order_detail", r.arg("od_id"));
		JsonObject holder = od;
		if (od == null || !ids(Store.str(od, "rf_id")).contains(r.arg("rf_del"))) {
			holder = od == null ? null : db.find("order", Store.str(od, "o_id"));
		}
		if (holder == null) {
			return obj("status", 0, "info", "记录不存在");
		}
		Set<String> rf = ids(Store.str(holder, "rf_id"));
		rf.remove(r.arg("rf_del"));
		holder.addProperty("rf_id", String.join(",", rf));
		return obj("status", 1, "info", "删除成功");
	}

	// ---- 学校、班级、学生、分类 ----

	private List<JsonObject> schoolClasses(Req r) {
		String sid = r.has("s_id") ? r.arg("s_id") : r.my("s_id");
		return filter(db.rows("class"), c -> Store.str(c, "s_id").equals(sid));
	}

	/** 账号列表：按学校、班级、类型、姓名筛选，学生带本学年的次数和学分；给了 et_pid 时标出本学年已做过该分类活动的学生（a_has_et_id） */
	private JsonObject authLists(Req r) {
		String sid = r.has("s_id") ? r.arg("s_id") : r.my("s_id");
		String year = currentYear(db, r.me);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : db.rows("auth")) {
			if ((!sid.isEmpty() && !Store.str(a, "s_id").equals(sid))
					|| (r.has("c_id") && !Store.str(a, "c_id").equals(r.arg("c_id")))
					|| (r.has("a_type") && !Store.str(a, "a_type").equals(r.arg("a_type")))
					|| (r.arg("students").equals("1") && !Store.str(a, "a_type").equals("1"))
					|| (r.has("a_realname") && !Store.str(a, "a_realname").contains(r.arg("a_realname")))) {
				continue;
			}
			JsonObject v = copy(a, "password");
			if (Store.str(a, "a_type").equals("1")) {
				addFigures(db, v, year);
			}
			if (r.has("et_pid")) {
				boolean done = false;
				for (JsonObject od : db.where("order_detail", "a_id", Store.str(a, "a_id"))) {
					JsonObject o = db.find("order", Store.str(od, "o_id"));
					done |= Store.str(o, "et_pid").equals(r.arg("et_pid")) && yearOf(db, od).equals(year)
							&& !Store.str(o, "o_id").equals(r.arg("o_id"));
				}
				v.addProperty("a_has_et_id", done ? "1" : "0");
			}
			list.add(v);
		}
		return pageKeyed("list", list, "a_id", r);
	}

	/** 学生在某学年的次数和学分：a_societys_times1/2（自主/团体的记录数）、a_societys_scores1/2、a_societys_scores（合计），a_societys_total_scores 为历年合计 */
	static void addFigures(Store db, JsonObject v, String year) {
		long[] times = new long[3], scores = new long[3];
		long total = 0;
		for (JsonObject od : db.where("order_detail", "a_id", Store.str(v, "a_id"))) {
			total += Store.num(od, "od_scores");
			if (yearOf(db, od).equals(year)) {
				int t = Store.str(db.find("order", Store.str(od, "o_id")), "o_type").equals("1") ? 1 : 2;
				times[t]++;
				scores[t] += Store.num(od, "od_scores");
			}
		}
		for (int t = 1; t <= 2; t++) {
			v.addProperty("a_societys_times" + t, String.valueOf(times[t]));
			v.addProperty("a_societys_scores" + t, String.valueOf(scores[t]));
		}
		v.addProperty("a_societys_scores", String.valueOf(scores[1] + scores[2]));
		v.addProperty("a_societys_total_scores", String.valueOf(total));
	}

	/** 往年的班级（表 class_log）：is_page 9 给年级，其余给班级 */
	private JsonArray classLogs(Req r) {
		List<JsonObject> logs = filter(db.rows("class_log"), c -> (!r.has("year") || Store.str(c, "c_year").equals(r.arg("year")))
				&& (!r.has("c_grade") || Store.str(c, "c_grade").equals(r.arg("c_grade")))
				&& (!r.my("a_type").equals("2") || Store.str(c, "a_id").equals(r.my("a_id")))
				&& (r.my("s_id").isEmpty() || Store.str(c, "s_id").equals(r.my("s_id"))));
		if ("9".equals(r.arg("is_page"))) {
			JsonArray grades = new JsonArray();
			for (String g : distinct(logs, "c_grade")) {
				grades.add(obj("c_grade", g));
			}
			return grades;
		}
		return array(sort(logs, "c_title", false));
	}

	/** 班级的学生；c_id 为 0 或没给时：学生取自己班的，其他人取学校的 */
	private JsonObject classStudents(Req r) {
		String cid = r.arg("c_id");
		List<JsonObject> list;
		if (!cid.isEmpty() && !cid.equals("0")) {
			list = filter(db.rows("auth"), a -> Store.str(a, "c_id").equals(cid));
		} else if (r.my("a_type").equals("1") && !r.has("s_id")) {
			list = filter(db.rows("auth"), a -> Store.str(a, "c_id").equals(r.my("c_id")));
		} else {
			String sid = r.has("s_id") ? r.arg("s_id") : r.my("s_id");
			list = filter(db.rows("auth"), a -> Store.str(a, "s_id").equals(sid));
		}
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject a : students(list)) {
			JsonObject v = copy(a, "password");
			JsonObject cls = db.find("class", Store.str(a, "c_id"));
			v.addProperty("c_title", Store.str(cls, "c_title"));
			v.addProperty("c_grade", Store.str(cls, "c_grade"));
			views.add(v);
		}
		return obj("list", keyed(views, "a_id"));
	}

	/**
	 * 分类（主题）。带 is_show_grade 时答学校管理员选分类用的：school 为学校各年级已选的分类（学校的 s_examine_type，
	 * 按年级），choosed 为各年级本学年已有活动用着的分类（不能取消）；否则按 et_pid 列出分类。
	 */
	private JsonObject examineTypes(Req r) {
		if (r.has("is_show_grade") || r.has("is_show_grade_classify")) {
			JsonObject school = schoolTypes(db.find("school", r.my("s_id")));
			String year = currentYear(db, r.me);
			JsonObject used = new JsonObject();
			for (JsonObject o : db.where("order", "s_id", r.my("s_id"))) {
				String g = Store.str(o, "c_grade");
				Set<String> ets = ids(Store.str(used, g));
				if (Store.str(o, "od_year").equals(year) && !g.isEmpty() && ets.add(Store.str(o, "et_pid"))) {
					used.addProperty(g, String.join(",", ets));
				}
			}
			return obj("school", school, "choosed", used);
		}
		List<JsonObject> types = match(db.rows("examine_type"), r, "et_pid");
		return pageKeyed("list", types, "et_id", r);
	}

	/** 学校各年级已选的分类：s_examine_type 为按年级的 JSON，或不分年级的 "1,2"（各年级相同） */
	private JsonObject schoolTypes(JsonObject school) {
		String chosen = Store.str(school, "s_examine_type");
		if (chosen.startsWith("{")) {
			return JsonParser.parseString(chosen).getAsJsonObject();
		}
		JsonObject byGrade = new JsonObject();
		for (String g : ids(Store.str(db.single("config"), "ACTIVE_GRADE_LISTS"))) {
			byGrade.addProperty(g, chosen);
		}
		return byGrade;
	}

	/** 学校选分类：按年级的 JSON 只改给出的年级，其余原样 */
	private JsonObject setExamineType(Req r) {
		JsonObject school = db.find("school", r.my("s_id"));
		if (school == null) {
			return obj("status", 0, "info", "没有所属学校");
		}
		String chosen = r.arg("s_examine_type");
		if (chosen.startsWith("{")) {
			JsonObject byGrade = schoolTypes(school);
			JsonObject given = JsonParser.parseString(chosen).getAsJsonObject();
			given.keySet().forEach(g -> byGrade.add(g, given.get(g)));
			chosen = byGrade.toString();
		}
		school.addProperty("s_examine_type", chosen);
		return obj("status", 1, "info", "保存成功");
	}

	/** 给教师指定某分类下的班级（args[c_id] 逗号分隔，只动 args[c_grade] 年级的班级）：表 school_examine_type */
	private JsonObject societysTeacher(Req r) {
		String sid = r.my("s_id"), et = r.arg("et_id"), teacher = r.arg("teacher_id");
		if (teacher.isEmpty() || et.isEmpty()) {
			return obj("status", 0, "info", "请选择教师和分类");
		}
		for (JsonObject t : db.rows("school_examine_type")) {
			JsonObject c = db.find("class", Store.str(t, "c_id"));
			if (Store.str(t, "s_id").equals(sid) && Store.str(t, "et_id").equals(et) && Store.str(t, "a_id").equals(teacher)
					&& (!r.has("c_grade") || Store.str(c, "c_grade").equals(r.arg("c_grade")))) {
				db.remove("school_examine_type", t);
			}
		}
		for (String cid : ids(r.arg("c_id"))) {
			db.insert("school_examine_type", obj("s_id", sid, "et_id", et, "a_id", teacher, "c_id", cid));
		}
		return obj("status", 1, "info", "指定成功");
	}
}
