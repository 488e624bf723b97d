package com.brivitro.object.utils;

import java.security.MessageDigest;

/**
 * 请求签名用的 MD5。
 */
public class CipherUtil {
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff drops the sign, so each byte becomes two lowercase hex digits,
				// 32 characters in all.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
