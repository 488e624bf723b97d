package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import static stub.Api.*;

/** 启动和登录一路的方法：Public.*、Auth.detail/editPassword/lists、Notice.lists、feedback.lists、School.getCurrentYear。 */
final class SignApi {
	private final Store db;

	SignApi(Api api) {
		db = api.db;
		api.on("Public.init", r -> obj("config", db.single("config"), "mtime", db.data.has("mtime") ? db.data.get("mtime") : 0));
		api.on("Public.version", r -> db.single("version"));
		api.on("Public.checkjsqlogin", this::login);
		api.on("Auth.detail", this::authDetail);
		api.on("Auth.editPassword", this::editPassword);
		api.on("Notice.lists", r -> pageKeyed("list", sort(db.rows("notice"), "no_created", true), "no_id", r));
		api.on("feedback.lists", r -> {
			List<JsonObject> rows = sort(match(db.rows("feedback"), r, "fe_user"), "fe_created", true);
			return obj("list", array(page(rows, r)), "count", rows.size(), "total_page", totalPage(rows.size(), r));
		});
		api.on("School.getCurrentYear", r -> {
			JsonObject school = db.find("school", r.my("s_id"));
			String semester = Store.str(school, "semester");
			return obj("semester", semester.isEmpty() ? Store.str(db.data, "semester") : semester);
		});
	}

	/**
	 * 登录。两种形式：带 args[type] 的（SocailLogin、LoginActivity、Login.loginSocial）拒绝时答 status=0 和 info，
	 * 不带的（Login.LoginSiense，经 PostThread）拒绝时答 errCode/errMessage，成功时另给 name 和 edu_id。
	 * 账号没有 year 时答当前学年。
	 */
	private JsonObject login(Req r) {
		JsonObject auth = db.first("auth", "a_account", r.arg("username"));
		boolean typed = r.has("type");
		if (auth == null || !Store.str(auth, "password").equals(r.arg("password"))) {
			String info = auth == null ? "用户名不存在" : "用户名或密码错误";
			return typed ? obj("status", 0, "info", info) : err("1001", info);
		}
		JsonObject answer = copy(auth, "password");
		answer.addProperty("skey", db.login(auth));
		List<JsonObject> logs = db.where("class_log", "a_id", Store.str(auth, "a_id"));
		answer.add("is_has_class_log", logs.isEmpty() ? new JsonPrimitive("0") : keyed(logs, "cl_id"));
		if (!answer.has("year")) {
			answer.addProperty("year", SocialApi.currentYear(db, auth));
		}
		if (!typed) {
			if (!answer.has("name")) {
				answer.addProperty("name", Store.str(auth, "a_realname"));
			}
			if (!answer.has("edu_id")) {
				answer.addProperty("edu_id", Store.str(auth, "a_account"));
			}
		}
		return answer;
	}

	/** 账号详情，另算出学分：本学年和全部的 od_scores 之和 */
	private JsonObject authDetail(Req r) {
		String aid = r.has("a_id") ? r.arg("a_id") : r.my("a_id");
		JsonObject auth = db.find("auth", aid);
		if (auth == null) {
			return err("404", "没有该用户");
		}
		JsonObject answer = copy(auth, "password");
		String year = SocialApi.currentYear(db, auth);
		long total = 0, thisYear = 0;
		for (JsonObject od : db.where("order_detail", "a_id", aid)) {
			total += Store.num(od, "od_scores");
			if (SocialApi.yearOf(db, od).equals(year)) {
				thisYear += Store.num(od, "od_scores");
			}
		}
		answer.addProperty("a_societys_scores", String.valueOf(thisYear));
		answer.addProperty("a_societys_total_scores", String.valueOf(total));
		return answer;
	}

	private JsonObject editPassword(Req r) {
		JsonObject auth = db.find("auth", r.has("a_id") ? r.arg("a_id") : r.my("a_id"));
		if (auth == null) {
			return obj("status", 0, "info", "没有该用户");
		}
		if (!Store.str(auth, "password").equals(r.arg("opassword"))) {
			return obj("status", 0, "info", "原密码错误");
		}
		if (!r.has("password") || !r.arg("password").equals(r.arg("repassword"))) {
			return obj("status", 0, "info", "两次输入的新密码不一致");
		}
		auth.addProperty("password", r.arg("password"));
		return obj("status", 1, "info", "修改成功");
	}
}
