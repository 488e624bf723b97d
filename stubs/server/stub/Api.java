package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 接口方法的登记和分派，以及各方法共用的小工具（过滤、分页、按主键成对象、错误答复）。
 * 各方法按业务分在 SignApi、SocialApi、ScienceApi、SuperviseApi、StatApi 里。
 */
final class Api {
	interface Method {
		JsonElement call(Req r);
	}

	final Store db;
	private final Map<String, Method> methods = new HashMap<>();
	private final Map<String, Method> managerMethods = new HashMap<>();

	Api(Store db) {
		this.db = db;
		new SignApi(this);
		new SocialApi(this);
		new ScienceApi(this);
		new SuperviseApi(this);
		new StatApi(this);
		new UnitApi(this);
	}

	void on(String name, Method m) {
		methods.put(name, m);
	}

	void onManager(String name, Method m) {
		managerMethods.put(name, m);
	}

	/** POST /Api：按 method 分派；带了 skey 而 skey 不认识的请求答错误 */
	JsonElement call(Form form) {
		String method = form.fields.get("method");
		Req r = new Req(method, form);
		String skey = form.fields.get("skey");
		if (skey != null && !skey.isEmpty()) {
			String aid = db.sessions.get(skey);
			if (aid == null) {
				return err("401", "登录已失效,请重新登录");
			}
			r.me = db.find("auth", aid);
		}
		Method m = methods.get(method);
		if (m == null) {
			return err("404", "没有该接口:" + method);
		}
		return m.call(r);
	}

	/** POST /api/appmanager/&lt;name&gt; */
	JsonElement manager(String name, Form form) {
		Method m = managerMethods.get(name);
		if (m == null) {
			return err("404", "没有该接口:" + name);
		}
		return m.call(new Req(name, form));
	}

	// ---- 答复 ----

	static JsonObject err(String code, String message) {
		return obj("errCode", code, "errMessage", message);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JsonObject o, String key, Object v) {
		if (v instanceof JsonElement) {
			o.add(key, (JsonElement) v);
		} else if (v instanceof Number) {
			o.addProperty(key, (Number) v);
		} else if (v instanceof Boolean) {
			o.addProperty(key, (Boolean) v);
		} else {
			o.addProperty(key, v == null ? "" : v.toString());
		}
	}

	/** 一行的副本，去掉给定字段 */
	static JsonObject copy(JsonObject row, String... without) {
		JsonObject c = row.deepCopy();
		for (String f : without) {
			c.remove(f);
		}
		return c;
	}

	/** 列表成为按主键（idField）为键的对象，保持顺序 */
	static JsonObject keyed(List<JsonObject> rows, String idField) {
		JsonObject o = new JsonObject();
		for (JsonObject row : rows) {
			o.add(Store.str(row, idField), row);
		}
		return o;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** 按 args[p]、args[every_page_num] 取一页；没给每页条数时全部 */
	static List<JsonObject> page(List<JsonObject> rows, Req r) {
		int per = r.num("every_page_num", 0);
		if (per <= 0) {
			return rows;
		}
		int p = Math.max(1, r.num("p", 1));
		int from = Math.min(rows.size(), (p - 1) * per);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + per)));
	}

	static int totalPage(int count, Req r) {
		int per = r.num("every_page_num", 0);
		return per <= 0 ? 1 : Math.max(1, (count + per - 1) / per);
	}

	/** 分页的列表答复：{key: 按主键的对象, count, total_page, p} */
	static JsonObject pageKeyed(String key, List<JsonObject> rows, String idField, Req r) {
		return obj(key, keyed(page(rows, r), idField), "count", rows.size(), "total_page", totalPage(rows.size(), r),
				"p", Math.max(1, r.num("p", 1)));
	}

	static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject row : rows) {
			if (keep.test(row)) {
				list.add(row);
			}
		}
		return list;
	}

	/** 请求里给了值的每个字段，行的同名字段须相等 */
	static List<JsonObject> match(List<JsonObject> rows, Req r, String... fields) {
		return filter(rows, row -> {
			for (String f : fields) {
				if (r.has(f) && !Store.str(row, f).equals(r.arg(f))) {
					return false;
				}
			}
			return true;
		});
	}

	/** 关键字出现在任一给定字段里 */
	static List<JsonObject> like(List<JsonObject> rows, String keyword, String... fields) {
		if (keyword == null || keyword.isEmpty()) {
			return rows;
		}
		return filter(rows, row -> {
			for (String f : fields) {
				if (Store.str(row, f).contains(keyword)) {
					return true;
				}
			}
			return false;
		});
	}

	/** 按字段排序（数字按数值），desc 为倒序 */
	static List<JsonObject> sort(List<JsonObject> rows, String field, boolean desc) {
		Comparator<JsonObject> c = (a, b) -> {
			String x = Store.str(a, field), y = Store.str(b, field);
			try {
				return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
			} catch (NumberFormatException e) {
				return x.compareTo(y);
			}
		};
		List<JsonObject> list = new ArrayList<>(rows);
		list.sort(desc ? c.reversed() : c);
		return list;
	}

	/** 请求里 args[name] 开头的字段（如 o_ 开头）复制进行 */
	static void copyArgs(JsonObject row, Req r, String... prefixes) {
		for (Map.Entry<String, String> e : r.args.entrySet()) {
			for (String p : prefixes) {
				if (e.getKey().startsWith(p) && !e.getKey().contains("[")) {
					row.addProperty(e.getKey(), e.getValue());
				}
			}
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
