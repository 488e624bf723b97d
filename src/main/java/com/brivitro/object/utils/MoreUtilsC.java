package com.brivitro.object.utils;

import android.text.TextUtils;

import com.brivitro.object.Appl;

/**
 * 社会实践端的杂项工具：头像和资源地址（社会实践服务器的 Uploads/ 下）、
 * 按登录会话判断当前用户的身份、把接口文字里的 HTML 实体转回字符。
 */
public class MoreUtilsC {
	/** 社会实践上传文件服务器 */
	private static final String UPLOADS = "http://social.example/Uploads/";

	/**
	 * 用户头像：Uploads/Avatar/<用户id>.jpg
	 */
	public static String getAvatar(String a_id) {
		return MoreUtils.uploadsUrl(UPLOADS, "Avatar/" + a_id + ".jpg");
	}

	/**
	 * 资源文件（活动资源、学生成果）：Uploads/<rf_savename>，rf_savename 即上传时服务器回的 savename
	 */
	public static String getSourcePath(String rf_transform, String rt_id, String rf_created, String rf_savename) {
		return MoreUtils.uploadsUrl(UPLOADS, rf_savename);
	}

	/** 会话里的身份标记：有值且不是 "0" 即是 */
	private static boolean marked(String value) {
		// Null, empty and "0" mean not marked. Any other value, even "false", counts as marked.
		return !TextUtils.isEmpty(value) && !"0".equals(value);
	}

	/**
	 * 管理员（a_type 为 12）
	 */
	public static boolean isManager() {
		// Exact string match. " 12" or a null type is not a manager.
		return "12".equals(Appl.getAppIns().getA_type());
	}

	/**
	 * 班主任
	 */
	public static boolean isClass_teacher() {
		return marked(Appl.getAppIns().getClass_teacher());
	}

	/**
	 * 社团老师
	 */
	public static boolean isSocietys_teacher() {
		return marked(Appl.getAppIns().getSocietys_teacher());
	}

	/**
	 * 既是班主任又是社团老师
	 */
	public static boolean isMaAndSocietys() {
		return isClass_teacher() && isSocietys_teacher();
	}

	/**
	 * 是班主任、不是社团老师
	 */
	public static boolean isMaAndNoSocietys() {
		return isClass_teacher() && !isSocietys_teacher();
	}

	/**
	 * 接口文字里的 HTML 实体转回字符
	 */
	public static String transtHtml(String text) {
		// A null text throws. &amp; is replaced last, so "&amp;lt;" ends as "&lt;" instead of
		// being decoded twice into "<".
		return text.replace("&ldquo;", "“").replace("&rdquo;", "”")
				.replace("&lsquo;", "‘").replace("&rsquo;", "’")
				.replace("&mdash;", "—").replace("&hellip;", "…")
				.replace("&middot;", "·").replace("&nbsp;", " ")
				.replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}
}
