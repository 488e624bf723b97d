package stub;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** 应用发来的一次请求：method、args[...]（键去掉 "args[" 和第一个 "]"，如 args[sr_qw][0] 记作 sr_qw[0]）、上传的文件和 skey 对应的账号。 */
final class Req {
	final String method;
	final Map<String, String> args = new HashMap<>();
	final Map<String, Form.Part> files = new HashMap<>();
	/** skey 对应的账号，未带 skey 时为 null（游客） */
	JsonObject me;

	Req(String method, Form form) {
		this.method = method;
		for (Map.Entry<String, String> e : form.fields.entrySet()) {
			args.put(argName(e.getKey()), e.getValue());
		}
		for (Map.Entry<String, Form.Part> e : form.files.entrySet()) {
			files.put(argName(e.getKey()), e.getValue());
		}
	}

	private static String argName(String key) {
		if (key.startsWith("args[")) {
			int end = key.indexOf(']');
			return key.substring(5, end) + key.substring(end + 1);
		}
		return key;
	}

	String arg(String name) {
		String v = args.get(name);
		return v == null ? "" : v.trim();
	}

	boolean has(String name) {
		return !arg(name).isEmpty();
	}

	int num(String name, int def) {
		try {
			return Integer.parseInt(arg(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 当前账号的字段，游客为空串 */
	String my(String field) {
		return me == null ? "" : Store.str(me, field);
	}
}
