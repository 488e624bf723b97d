package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 替身服务器的数据：启动时从 JSON 文件读入，之后只在内存里改。
 * 文件顶层的数组是表（每行一个对象，主键见 {@link #ID}），顶层的对象和数值是单项（config、version、mtime…）。
 * 另存登录发出的 skey 和上传的文件。
 */
final class Store {
	/** 表名 → 主键字段 */
	static final Map<String, String> ID = new HashMap<>();

	static {
		String[] pairs = {
				"auth", "a_id", "school", "s_id", "class", "c_id", "class_log", "cl_id", "notice", "no_id",
				"feedback", "fe_id", "examine_type", "et_id", "order", "o_id", "order_detail", "od_id",
				"resource_file", "rf_id", "activity", "ac_id", "activity_student", "as_id",
				"activity_student_answer", "asa_id", "activity_teacher", "at_id", "advert", "ad_id",
				"collection", "col_id", "praise", "p_id", "trend", "tr_id", "classhour", "hourId",
				"classhour_student", "chs_id", "face_count", "fc_id", "sxcz_course", "c_id", "sxcz_project", "p_id",
				"sxcz_institution", "i_id", "supervisor_record", "sr_id", "supervisor_record_log", "srl_id",
				"region", "r_id", "classhour_content", "cc_id",
				"school_examine_type", "set_id", "course_task", "ct_id"};
		for (int i = 0; i < pairs.length; i += 2) {
			ID.put(pairs[i], pairs[i + 1]);
		}
	}

	final JsonObject data;
	/** skey → a_id */
	final Map<String, String> sessions = new HashMap<>();
	/** 上传文件的路径（/Uploads/ 之后）→ 文件 */
	final Map<String, Form.Part> uploads = new HashMap<>();

	Store(String dataFile) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		data = JsonParser.parseString(text).getAsJsonObject();
		// 预置的文件（如学生的人脸照片）："uploads": {"/Uploads/ 之后的路径": "Base64 内容"}
		JsonObject files = data.getAsJsonObject("uploads");
		if (files != null) {
			files.entrySet().forEach(e -> uploads.put(e.getKey(), new Form.Part(e.getKey().replaceAll(".*/", ""),
					Base64.getDecoder().decode(e.getValue().getAsString()))));
		}
	}

	/** 表的所有行（原对象，改动即改数据） */
	List<JsonObject> rows(String table) {
		JsonArray arr = data.getAsJsonArray(table);
		if (arr == null) {
			arr = new JsonArray();
			data.add(table, arr);
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : arr) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** 单项（如 config、version） */
	JsonObject single(String key) {
		JsonObject o = data.getAsJsonObject(key);
		return o == null ? new JsonObject() : o;
	}

	/** 表的主键字段（没登记的表为 id） */
	static String idField(String table) {
		return ID.getOrDefault(table, "id");
	}

	JsonObject find(String table, String id) {
		return first(table, idField(table), id);
	}

	JsonObject first(String table, String field, String value) {
		for (JsonObject row : rows(table)) {
			if (str(row, field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject row : rows(table)) {
			if (str(row, field).equals(value)) {
				list.add(row);
			}
		}
		return list;
	}

	/** 插入一行；没有主键时取表中最大主键 + 1 */
	JsonObject insert(String table, JsonObject row) {
		String idField = idField(table);
		if (!row.has(idField) || str(row, idField).isEmpty()) {
			long max = 0;
			for (JsonObject r : rows(table)) {
				try {
					max = Math.max(max, Long.parseLong(str(r, idField)));
				} catch (NumberFormatException e) {
					// 非数字主键不参与
				}
			}
			row.addProperty(idField, String.valueOf(max + 1));
		}
		rows(table);
		data.getAsJsonArray(table).add(row);
		return row;
	}

	boolean remove(String table, JsonObject row) {
		return row != null && data.getAsJsonArray(table).remove(row);
	}

	/** 登录：发一个新的 skey */
	String login(JsonObject auth) {
		String skey = UUID.randomUUID().toString().replace("-", "");
		sessions.put(skey, str(auth, "a_id"));
		return skey;
	}

	/** 保存上传的文件，返回它在 /Uploads/ 下的路径 */
	String upload(String dir, Form.Part part) {
		String name = part.filename == null ? "file" : part.filename.replaceAll(".*[/\\\\]", "");
		String path = dir + "/" + (uploads.size() + 1) + "_" + name;
		uploads.put(path, part);
		return path;
	}

	static String str(JsonObject o, String field) {
		if (o == null || field == null) {
			return "";
		}
		JsonElement e = o.get(field);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long num(JsonObject o, String field) {
		try {
			return (long) Double.parseDouble(str(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
