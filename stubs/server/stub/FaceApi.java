package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stub.Api.obj;

/**
 * 人脸服务的替身（应用经 utils.AuthService、utils.HttpUtil 调的授权和人脸比对接口）：
 * GET /oauth/2.0/token 发 access_token；POST /rest/2.0/face/v2/match?access_token=… 比对表单 images 里逗号分开的
 * 两张图（Base64）：同一张图（字节相同）得 100 分，不同的图得 0 分；有一张不是图（空或解不开）时 result_num 为 0（没有人脸）。
 */
final class FaceApi {
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	JsonObject token(Form form) {
		if (!"client_credentials".equals(form.fields.get("grant_type")) || isEmpty(form.fields.get("client_id"))
				|| isEmpty(form.fields.get("client_secret"))) {
			return obj("error", "invalid_client", "error_description", "unknown client id");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		return obj("access_token", token, "expires_in", 2592000);
	}

	JsonObject match(Form form) {
		if (!tokens.contains(form.fields.get("access_token"))) {
			return obj("error_code", 110, "error_msg", "Access token invalid or no longer valid");
		}
		String[] images = String.valueOf(form.fields.get("images")).split(",", -1);
		if (images.length != 2) {
			return obj("error_code", 216101, "error_msg", "param images not enough");
		}
		byte[] a = image(images[0]), b = image(images[1]);
		long logId = System.nanoTime();
		if (a == null || b == null) {
			return obj("log_id", logId, "result_num", 0, "result", new JsonArray());
		}
		JsonArray result = new JsonArray();
		result.add(obj("index_i", 0, "index_j", 1, "score", Arrays.equals(a, b) ? 100 : 0));
		return obj("log_id", logId, "result_num", 1, "result", result);
	}

	private static byte[] image(String base64) {
		try {
			byte[] data = Base64.getDecoder().decode(base64.trim());
			return data.length == 0 ? null : data;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
