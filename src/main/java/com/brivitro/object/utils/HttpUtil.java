package com.brivitro.object.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 百度人脸接口的请求：带 access_token 发表单参数，返回接口回的 JSON 文本。
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/** params 是已编码好的表单参数（如 images=…,…）。 */
	public static String post(String requestUrl, String accessToken, String params) throws Exception {
		// The token goes in the query string. params is sent exactly as given, so any escaping
		// must already be done.
		URL url = new URL(requestUrl + "?access_token=" + accessToken);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(params.getBytes("UTF-8"));
		// The body is written and closed before the response is read.
		out.close();
		String result = read(connection);
		LogUtils.i(TAG, result);
		return result;
	}

	/** 读出回应的全文（出错的回应读错误内容）。 */
	static String read(HttpURLConnection connection) throws Exception {
		// Status 400 or above reads the error stream, so error JSON is returned as text instead of
		// raising an exception. A null stream gives "".
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			byte[] bytes = new byte[4096];
			int n;
			while ((n = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, n);
			}
			in.close();
		}
		// The connection is closed after reading, and the body is decoded as UTF-8.
		connection.disconnect();
		return buffer.toString("UTF-8");
	}
}
