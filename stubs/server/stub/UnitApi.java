package stub;

import com.google.gson.JsonObject;

import static stub.Api.*;

/**
 * 机构老师的课时签到（第二个服务器 /api/appmanager/）：课时名单上的学生（classhour_student，签到状态在 state，
 * "1" 已签到），学生信息和签到、取消签到。学生的人脸照片是服务器上的文件 Uploads/Face/&lt;学生账号&gt;.png。
 */
final class UnitApi {
	private final Store db;

	UnitApi(Api api) {
		db = api.db;
		api.onManager("student_detail_toapp", r -> {
			JsonObject a = db.first("auth", "a_account", r.arg("eduId"));
			// 没有账号的学生（未绑定）答空的 content
			return obj("content", a == null ? new JsonObject() : obj("edu_id", r.arg("eduId"), "student_name",
					Store.str(a, "a_realname"), "school_name", Store.str(a, "s_title"), "photo", photo(db, r.arg("eduId"))));
		});
		api.onManager("classhour_sign_toapp", this::sign);
	}

	/** 签到（state "1"）或取消签到（state "0"），只有本课时的老师可以，学生须在本课时名单上 */
	private JsonObject sign(Req r) {
		JsonObject h = db.find("classhour", r.arg("hourId"));
		if (h == null) {
			return obj("result", "fail", "reason", "课时不存在");
		}
		if (!Store.str(h, "teacher").equals(r.arg("teacher"))) {
			return obj("result", "fail", "reason", "不是本课时的老师");
		}
		JsonObject s = null;
		for (JsonObject row : db.where("classhour_student", "hourId", r.arg("hourId"))) {
			if (Store.str(row, "eduId").equals(r.arg("eduId"))) {
				s = row;
			}
		}
		if (s == null) {
			return obj("result", "fail", "reason", "该学生不在本课时名单上");
		}
		boolean signIn = "1".equals(r.arg("state"));
		if (signIn == "1".equals(Store.str(s, "state"))) {
			return obj("result", "fail", "reason", signIn ? "该学生已签到" : "该学生还没有签到");
		}
		s.addProperty("state", signIn ? "1" : "0");
		s.addProperty("sign_time", signIn ? String.valueOf(now()) : "");
		return obj("result", "success", "state", Store.str(s, "state"));
	}

	/** 名单上的一名学生：连上账号的名字和照片，state 签到状态，ls_state 预约是否有效 */
	static JsonObject roster(Store db, JsonObject s) {
		String edu = Store.str(s, "eduId");
		JsonObject a = db.first("auth", "a_account", edu);
		return obj("chs_id", Store.str(s, "chs_id"), "edu_id", edu, "a_id", Store.str(a, "a_id"), "uk_id", Store.str(a, "a_id"),
				"showname", a == null ? edu : Store.str(a, "a_realname"), "photo", photo(db, edu),
				"state", "1".equals(Store.str(s, "state")) ? "1" : "0", "ls_state", Store.str(s, "status"));
	}

	/** 学生人脸照片在 /Uploads/ 下的路径，没有照片时为空 */
	static String photo(Store db, String edu) {
		String path = "Face/" + edu + ".png";
		return db.uploads.containsKey(path) ? path : "";
	}

	/** 日期时间（如 "2017-10-25  00:00"）的日期部分 yyyy-MM-dd */
	static String day(String dateTime) {
		String s = dateTime.trim();
		return s.length() > 10 ? s.substring(0, 10) : s;
	}
}
