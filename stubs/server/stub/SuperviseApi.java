package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.Api.*;

/**
 * 督查：实训课程（表 sxcz_course）、项目（sxcz_project）、单位（sxcz_institution）、督查记录（supervisor_record，
 * 记录的改动留在 supervisor_record_log）、督查员账号（auth 里 add_a_id 为建号人的），以及三种上传。
 */
final class SuperviseApi {
	private final Store db;

	SuperviseApi(Api api) {
		db = api.db;
		api.on("SxczCourse.lists", r -> pageKeyed("list", courses(r), "c_id", r));
		api.on("SxczCourse.detail", r -> {
			JsonObject c = db.find("sxcz_course", r.arg("c_id"));
			return c == null ? err("404", "课程不存在") : courseView(c);
		});
		api.on("Sxcz.project", r -> lists(like(filter(match(db.rows("sxcz_project"), r, "i_id", "p_domain"), p -> !r.has("i_region")
				|| Store.str(db.find("sxcz_institution", Store.str(p, "i_id")), "i_region").equals(r.arg("i_region"))), r.arg("p_title"), "name"), r));
		api.on("Sxcz.course", r -> {
			List<JsonObject> rows = match(db.rows("sxcz_course"), r, "p_id", "i_id", "c_type");
			long from = SocialApi.time(r.arg("c_start_time")), to = SocialApi.time(r.arg("c_end_time"));
			List<JsonObject> views = new ArrayList<>();
			for (JsonObject c : filter(rows, c -> (from <= 0 || Store.num(c, "c_start_time") >= from)
					&& (to <= 0 || Store.num(c, "c_start_time") <= to + 86399))) {
				JsonObject v = courseView(c);
				v.addProperty("id", Store.str(c, "c_id"));
				v.addProperty("address", Store.str(c, "c_address"));
				views.add(v);
			}
			return lists(views, r);
		});
		api.on("Sxcz.institution", r -> lists(like(match(db.rows("sxcz_institution"), r, "i_type", "i_region"), r.arg("i_title"), "name"), r));
		api.on("SupervisorRecord.lists", r -> pageKeyed("list", records(r), "sr_id", r));
		api.on("SupervisorRecordLog.lists", r -> pageKeyed("list", records(r), "sr_id", r));
		api.on("SupervisorRecordLog.detail", r -> {
			JsonObject sr = db.find("supervisor_record", r.arg("sr_id"));
			return sr == null ? err("404", "记录不存在") : recordView(sr);
		});
		api.on("SupervisorRecord.supervisor_log", r -> keyed(sort(db.where("supervisor_record_log", "sr_id", r.arg("sr_id")), "srl_created", true), "srl_id"));
		api.on("SupervisorRecord.insert", this::insertRecord);
		api.on("SupervisorRecord.cancelCourse", r -> {
			List<JsonObject> cancelled = new ArrayList<>();
			for (JsonObject sr : db.where("supervisor_record", "a_id", r.my("a_id"))) {
				if ("1".equals(Store.str(db.find("sxcz_course", Store.str(sr, "c_id")), "c_is_cancel"))) {
					cancelled.add(recordView(sr));
				}
			}
			return cancelled.isEmpty() ? obj("status", 0) : keyed(cancelled, "sr_id");
		});
		api.on("SupervisorRecord.auth", r -> {
			List<JsonObject> list = SocialApi.strip(filter(db.rows("auth"), a -> Store.str(a, "add_a_id").equals(r.my("a_id"))
					|| Store.str(a, "a_id").equals(r.my("a_id"))));
			JsonObject answer = pageKeyed("list", list, "a_id", r);
			answer.addProperty("current_page", Math.max(1, r.num("p", 1)));
			return answer;
		});
		api.on("SupervisorRecord.authDetail", r -> {
			JsonObject a = db.find("auth", r.arg("add_a_id"));
			return a == null ? err("404", "账号不存在") : copy(a, "password");
		});
		api.on("SupervisorRecord.authInsert", this::authInsert);
		api.on("ResourceFile.uploadTmp", r -> upload(r, "resource"));
		api.on("SupervisorFile.uploadsFile", r -> upload(r, "supervisor"));
		api.on("TruthHead.insert", r -> upload(r, "truthhead"));
		api.on("FaceCount.insert", r -> {
			JsonObject fc = new JsonObject();
			copyArgs(fc, r, "a_account", "t_account", "courseid", "hourseid", "fc_");
			fc.addProperty("fc_created", String.valueOf(now()));
			db.insert("face_count", fc);
			return obj("status", 1, "fc_id", Store.str(fc, "fc_id"));
		});
	}

	private static JsonObject lists(List<JsonObject> rows, Req r) {
		return obj("lists", array(page(rows, r)), "count", rows.size(), "total_page", totalPage(rows.size(), r));
	}

	/** 课程连上单位名和项目名 */
	private JsonObject courseView(JsonObject c) {
		JsonObject v = c.deepCopy();
		JsonObject i = db.find("sxcz_institution", Store.str(c, "i_id"));
		JsonObject p = db.find("sxcz_project", Store.str(c, "p_id"));
		v.addProperty("i_title", Store.str(i, "name"));
		v.addProperty("p_title", Store.str(p, "name"));
		return v;
	}

	private List<JsonObject> courses(Req r) {
		long from = SocialApi.time(r.arg("c_start_time")), to = SocialApi.time(r.arg("c_end_time"));
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject c : sort(match(db.rows("sxcz_course"), r, "c_type", "c_region", "p_is_new"), "c_start_time", true)) {
			JsonObject v = courseView(c);
			if ((!r.has("p_area") || "0".equals(r.arg("p_area")) || Store.str(c, "p_area").equals(r.arg("p_area")))
					&& (from <= 0 || Store.num(c, "c_start_time") >= from) && (to <= 0 || Store.num(c, "c_start_time") <= to + 86399)
					&& (!r.has("keyword") || Store.str(v, "c_title").contains(r.arg("keyword")) || Store.str(v, "i_title").contains(r.arg("keyword")))) {
				views.add(v);
			}
		}
		return views;
	}

	private JsonObject recordView(JsonObject sr) {
		JsonObject v = sr.deepCopy();
		JsonObject c = db.find("sxcz_course", Store.str(sr, "c_id"));
		JsonObject p = db.find("sxcz_project", Store.str(sr, "p_id").isEmpty() ? Store.str(c, "p_id") : Store.str(sr, "p_id"));
		JsonObject i = db.find("sxcz_institution", Store.str(sr, "i_id").isEmpty() ? Store.str(c, "i_id") : Store.str(sr, "i_id"));
		if (!v.has("p_title")) {
			v.addProperty("p_title", Store.str(p, "name"));
		}
		v.addProperty("p_cover", Store.str(p, "img"));
		v.addProperty("i_title", Store.str(i, "name"));
		return v;
	}

	/** 督查记录：督查员看自己的和自己建的督查员的，市级账号看全部（show_me 为 1 时只看自己的）；按项目名、时间、类型、地区筛选 */
	private List<JsonObject> records(Req r) {
		String me = r.my("a_id");
		List<String> mine = new ArrayList<>();
		mine.add(me);
		db.where("auth", "add_a_id", me).forEach(a -> mine.add(Store.str(a, "a_id")));
		boolean all = !"23".equals(r.my("a_type")) && !"6".equals(r.my("a_type"));	//市级（统计、市教委）看全部
		long from = when(r.arg("sr_start"), false), to = when(r.arg("sr_end"), true);
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject sr : sort(db.rows("supervisor_record"), "sr_time", true)) {
			JsonObject v = recordView(sr);
			String owner = Store.str(sr, "a_id");
			boolean who = r.has("add_a_id") ? SocialApi.ids(r.arg("add_a_id")).contains(owner)
					: "1".equals(r.arg("show_me")) ? owner.equals(me) : all || mine.contains(owner);
			if (who && (!r.has("p_title") || Store.str(v, "p_title").contains(r.arg("p_title")))
					&& (!r.has("sr_type") || Store.str(sr, "sr_type").equals(r.arg("sr_type")))
					&& (!r.has("sr_status") || Store.str(sr, "sr_status").equals(r.arg("sr_status")))
					&& (!r.has("sr_region") || Store.str(sr, "sr_region").equals(r.arg("sr_region")))
					&& (from <= 0 || Store.num(sr, "sr_time") >= from) && (to <= 0 || Store.num(sr, "sr_time") <= to)) {
				views.add(v);
			}
		}
		return views;
	}

	/** 筛选的时间（秒）：yyyy-MM-dd HH:mm 读到那一分钟（结束的含这一分钟），秒数或只有日期时结束的含当天 */
	private static long when(String s, boolean end) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime() / 1000 + (end ? 59 : 0);
		} catch (ParseException e) {
			long t = SocialApi.time(s);
			return end && t > 0 ? t + 86399 : t;
		}
	}

	/** 新建或改一条督查记录（带 sr_id 为改，旧的存进 supervisor_record_log）；各项图片的 args 原样存下，总分为各项分之和 */
	private JsonObject insertRecord(Req r) {
		if (!r.has("c_id") && !r.has("p_id") && !r.has("sr_id")) {
			return obj("status", 0, "info", "请选择督查的课程");
		}
		JsonObject sr = r.has("sr_id") ? db.find("supervisor_record", r.arg("sr_id")) : null;
		if (sr != null) {
			JsonObject log = sr.deepCopy();
			log.remove("sr_id");
			log.addProperty("sr_id", Store.str(sr, "sr_id"));
			log.addProperty("srl_created", String.valueOf(now()));
			db.insert("supervisor_record_log", log);
		} else {
			sr = new JsonObject();
			sr.addProperty("a_id", r.my("a_id"));
			db.insert("supervisor_record", sr);
		}
		for (Map.Entry<String, String> e : r.args.entrySet()) {
			int b = e.getKey().indexOf('[');
			if (b > 0) {
				sr.remove(e.getKey().substring(0, b));	//带方括号的一组（如 sr_qw）整组换新
			}
		}
		for (Map.Entry<String, String> e : r.args.entrySet()) {
			if (!e.getKey().equals("a_id") && !e.getKey().equals("skey") && !e.getKey().equals("sr_id")) {
				putNested(sr, e.getKey(), e.getValue());
			}
		}
		long stars = 0;
		int n = 0;
		for (String k : sr.keySet()) {
			if (k.startsWith("sr_") && k.endsWith("_score") && !k.equals("sr_total_score") && !k.equals("sr_average_score")) {
				stars += Store.num(sr, k);
				n++;
			}
		}
		// 有检查项（CreateVisto）时总分为各项分之和，否则为各星级分（CreateVistoLog）之和
		long total = sr.entrySet().stream().anyMatch(e -> e.getValue().isJsonObject()) ? itemScores(sr) : stars;
		sr.addProperty("sr_total_score", String.valueOf(total));
		sr.addProperty("sr_average_score", n == 0 ? String.valueOf(total) : String.valueOf(Math.round(stars * 10.0 / n) / 10.0));
		long time = 0;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Store.str(sr, "sr_time")).getTime() / 1000;
		} catch (ParseException e) {
			time = SocialApi.time(Store.str(sr, "sr_time"));
		}
		sr.addProperty("sr_time", String.valueOf(time > 0 ? time : now()));
		sr.addProperty("sr_status", "1");
		return obj("status", 1, "info", "提交成功", "sr_id", Store.str(sr, "sr_id"));
	}

	/** 表单键 sr_qw[1][jpg][2] 按层存进对象：{"sr_qw": {"1": {"jpg": {"2": 值}}}}，如 PHP 收到的 args */
	private static void putNested(JsonObject row, String key, String value) {
		int b = key.indexOf('[');
		if (b < 0) {
			row.addProperty(key, value);
			return;
		}
		String[] path = (key.substring(0, b) + "][" + key.substring(b + 1, key.length() - 1)).split("\\]\\[");
		JsonObject o = row;
		for (int i = 0; i < path.length - 1; i++) {
			if (!o.has(path[i]) || !o.get(path[i]).isJsonObject()) {
				o.add(path[i], new JsonObject());
			}
			o = o.getAsJsonObject(path[i]);
		}
		o.addProperty(path[path.length - 1], value);
	}

	/** 各组检查项（sr_qw、sr_yb…）里每项 score 之和 */
	private static long itemScores(JsonObject sr) {
		long sum = 0;
		for (String group : sr.keySet()) {
			if (sr.get(group).isJsonObject()) {
				for (String item : sr.getAsJsonObject(group).keySet()) {
					JsonElement e = sr.getAsJsonObject(group).get(item);
					sum += e.isJsonObject() ? Store.num(e.getAsJsonObject(), "score") : 0;
				}
			}
		}
		return sum;
	}

	/** 建督查员账号（带 add_a_id 为改） */
	private JsonObject authInsert(Req r) {
		if (!r.has("a_realname")) {
			return obj("status", 0, "info", "请填写姓名");
		}
		JsonObject a = r.has("add_a_id") ? db.find("auth", r.arg("add_a_id")) : null;
		String account = r.has("a_account") || a == null ? r.arg("a_account") : Store.str(a, "a_account");	//编辑时不改账号
		if (account.isEmpty()) {
			return obj("status", 0, "info", "请填写账号");
		}
		JsonObject same = db.first("auth", "a_account", account);
		if (same != null && same != a) {
			return obj("status", 0, "info", "账号已存在");
		}
		if (a == null) {
			a = obj("a_type", r.my("a_type"), "add_a_id", r.my("a_id"), "a_sort", r.my("a_sort"), "a_region", r.my("a_region"));
			db.insert("auth", a);
		}
		a.addProperty("a_account", account);
		a.addProperty("a_realname", r.arg("a_realname"));
		if (r.has("a_password")) {
			a.addProperty("password", r.arg("a_password"));
		}
		return obj("status", 1, "info", "保存成功", "a_id", Store.str(a, "a_id"));
	}

	/** 上传：存下文件，建一条 resource_file，答复带 savename（即 rf_id）和 rf_savename（/Uploads/ 下的路径） */
	private JsonObject upload(Req r, String dir) {
		if (r.files.isEmpty()) {
			return err("400", "没有文件");
		}
		Form.Part part = r.files.values().iterator().next();
		String path = db.upload(dir, part);
		JsonObject rf = obj("rt_id", "1", "a_id", r.my("a_id"), "is_public", "1", "rf_created", String.valueOf(now()),
				"rf_savename", path, "rf_name", part.filename, "rf_transform_status", "1");
		db.insert("resource_file", rf);
		JsonObject answer = rf.deepCopy();
		answer.addProperty("savename", Store.str(rf, "rf_id"));
		answer.addProperty("url", "/Uploads/" + path);
		return answer;
	}
}
