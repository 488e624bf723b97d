package com.brivitro.object.utils;

import com.brivitro.object.Appl;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 百度人脸服务的 access_token：用应用的 API Key 和 Secret Key 向授权接口取。
 */
public class AuthService {
	private static final String TAG = "AuthService";
	private static final String API_KEY = "YOUR_API_KEY";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/** 取不到时为 null。 */
	public static String getAuth() {
		// The key and secret go into the query string, and the URL is passed through Appl.url.
		String authUrl = Appl.url("https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials"
				+ "&client_id=" + API_KEY + "&client_secret=" + SECRET_KEY);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(authUrl).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			String result = HttpUtil.read(connection);
			LogUtils.i(TAG, result);
			// An error response without access_token gives null, because HttpUtil.read returns
			// error bodies as text instead of throwing.
			return new JSONObject(result).optString("access_token", null);
		} catch (Exception e) {
			LogUtils.e(TAG, "获取 access_token 失败：" + e);
			return null;
		}
	}
}
